/*
 * Formats each log event to a string by running a list of pattern formatters in order into one
 * builder, then applying the regex replacement to the whole text when one is given. Subclasses
 * supply the event formatters through setPatternFormatter, which the constructor calls last.
 * Header and footer patterns get separate serializers built by the same format routine.
 */
package com.wellato.mobilefabric.logger;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.core.pattern.PatternFormatter;
import org.apache.logging.log4j.core.pattern.PatternParser;
import org.apache.logging.log4j.core.pattern.RegexReplacement;

/**
 * Base of the pattern layouts. Subclasses turn the event pattern into formatters in
 * setPatternFormatter; each event is formatted with them and then, when given, the regex
 * replacement is applied. Header and footer are patterns too.
 */
public abstract class MobileFabricPatternLayout extends AbstractStringLayout {

    private final RegexReplacement replace;
    private final boolean alwaysWriteExceptions;
    private final boolean noConsoleNoAnsi;
    private final List<PatternFormatter> formatters;

    protected MobileFabricPatternLayout(Configuration config, RegexReplacement replace, String eventPattern, String productName,
            Charset charset, boolean alwaysWriteExceptions, boolean noConsoleNoAnsi, String header, String footer) {
        // Header and footer are parsed here, before the subclass hook runs, so they never pass
        // through setPatternFormatter and always use the standard pattern parser.
        super(config, charset, newSerializer(config, replace, header, noConsoleNoAnsi),
                newSerializer(config, replace, footer, noConsoleNoAnsi));
        this.replace = replace;
        this.alwaysWriteExceptions = alwaysWriteExceptions;
        this.noConsoleNoAnsi = noConsoleNoAnsi;
        // Called last, so that the subclass can read the flags above.
        this.formatters = setPatternFormatter(eventPattern, productName, PatternLayout.createPatternParser(config));
    }

    /**
     * Builds the formatters for the event pattern.
     */
    protected abstract List<PatternFormatter> setPatternFormatter(String pattern, String productName, PatternParser patternParser);

    public boolean isAlwaysWriteExceptions() {
        return alwaysWriteExceptions;
    }

    public boolean isNoConsoleNoAnsi() {
        return noConsoleNoAnsi;
    }

    @Override
    public boolean requiresLocation() {
        // Log4j uses this answer to decide whether to capture caller location. It is true as soon
        // as any event formatter needs location, for example one for a line number. Header and
        // footer formatters are not counted.
        return formatters.stream().anyMatch(PatternFormatter::requiresLocation);
    }

    @Override
    public String toSerializable(LogEvent event) {
        return format(formatters, replace, event);
    }

    private static String format(List<PatternFormatter> patternFormatters, RegexReplacement replace, LogEvent event) {
        // getStringBuilder hands back a builder that is reused per thread, so the text is copied
        // out with toString before the replacement runs.
        StringBuilder sb = getStringBuilder();
        for (PatternFormatter formatter : patternFormatters) {
            formatter.format(event, sb);
        }
        String text = sb.toString();
        return replace == null ? text : replace.format(text);
    }

    private static Serializer newSerializer(Configuration config, RegexReplacement replace, String pattern, boolean noConsoleNoAnsi) {
        if (pattern == null) {
            return null;
        }
        // The false means exceptions are not appended to header or footer. noConsoleNoAnsi is
        // passed so that colour converters can drop ANSI codes when the output is not a console.
        List<PatternFormatter> patternFormatters = PatternLayout.createPatternParser(config).parse(pattern, false, noConsoleNoAnsi);
        return event -> format(patternFormatters, replace, event);
    }
}
