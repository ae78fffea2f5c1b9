/*
 * Defines a log4j Core layout plugin that formats each event as timestamp, level, request and
 * session ids from the thread context, custom fields, thread, class/method/line and message. When
 * the configured pattern is absent or equals the default, it is swapped for a variant that puts
 * the product name in brackets after the timestamp; any other pattern is parsed as given.
 * Instances come from the plugin factory, the builder factory or createDefaultLayout, and all
 * three go through Builder, whose buildCore passes the collected settings to the superclass
 * constructor.
 */
package com.wellato.mobilefabric.logger;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderFactory;
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.pattern.PatternFormatter;
import org.apache.logging.log4j.core.pattern.PatternParser;
import org.apache.logging.log4j.core.pattern.RegexReplacement;

@Plugin(name = "FabricDockerPatternLayout", category = "Core", elementType = "layout", printObject = true)
public final class FabricDockerPatternLayout extends MobileFabricPatternLayout {
    
    /**
     * The %X keys are read from the thread context map, and an unset key prints empty inside its
     * brackets. This constant is both the plugin attribute default and the builder default, so an
     * unconfigured layout reaches the product-name branch of setPatternFormatter.
     */
    public static final String DEFAULT_CONVERSION_PATTERN =
            "%d{yyyy-MM-dd'T'HH:mm:ssK}" + "[%5p]:" + "[%X{X-Kony-RequestId}]:" + "[%X{X-Kony-Device-SessionId}]:"
                    + "[%X{CustomFields}]:" + "[%t]:"
                    + "[%c:%M:%L]:" + "%m%n";
    
    private FabricDockerPatternLayout(Configuration config, RegexReplacement replace, String eventPattern, String productName, Charset charset,
            boolean alwaysWriteExceptions, boolean noConsoleNoAnsi, String header, String footer) {
        super(config, replace, eventPattern, productName, charset, alwaysWriteExceptions, noConsoleNoAnsi, header, footer);
    }
    
    @Override
    protected List<PatternFormatter> setPatternFormatter(String pattern, String productName, PatternParser patternParser) {
        String outputPattern = null;
        // The default pattern is replaced by one that carries the product name
        if (pattern == null || pattern.equals(DEFAULT_CONVERSION_PATTERN)) {
            // Example: productName "Fabric" gives "%d{yyyy-MM-dd'T'HH:mm:ssK}
            // [Fabric]:[%5p]:...%m%n"; a null productName is appended by StringBuilder as the text
            // "null".
            StringBuilder sb = new StringBuilder("%d{yyyy-MM-dd'T'HH:mm:ssK} [").append(productName).append("]:")
                    .append("[%5p]:")
                    .append("[%X{X-Kony-RequestId}]:")
                    .append("[%X{X-Kony-Device-SessionId}]:")
                    .append("[%X{CustomFields}]:")
                    .append("[%t]:")
                    .append("[%c:%M:%L]:")
                    .append("%m%n");
            outputPattern = sb.toString();
        } else {
            outputPattern = pattern;
        }
        // The inherited flags are passed through, so exception output and ANSI handling follow the
        // configured alwaysWriteExceptions and noConsoleNoAnsi.
        return patternParser.parse(outputPattern, isAlwaysWriteExceptions(), isNoConsoleNoAnsi());
    }
    
    /**
     * Log4j calls this with attributes from the layout element. An absent pattern, charset or flag
     * takes the default in its annotation, while an absent productName, header or footer arrives
     * as null. Each value is copied onto a fresh builder, which fills in a DefaultConfiguration
     * when config is null.
     */
    @PluginFactory
    public static FabricDockerPatternLayout createLayout(@PluginAttribute(value = "pattern",
            defaultString = DEFAULT_CONVERSION_PATTERN) final String pattern, @PluginAttribute("ProductName") final String productName,
            @PluginConfiguration final Configuration config, @PluginElement("Replace") final RegexReplacement replace,
            @PluginAttribute(value = "charset", defaultString = "UTF-8") final Charset charset,
            @PluginAttribute(value = "alwaysWriteExceptions", defaultBoolean = true) final boolean alwaysWriteExceptions,
            @PluginAttribute(value = "noConsoleNoAnsi", defaultBoolean = false) final boolean noConsoleNoAnsi,
            @PluginAttribute("header") final String header, @PluginAttribute("footer") final String footer) {
        return newFabricDockerPatternLayoutBuilder().withPattern(pattern)
                .withProductName(productName)
                .withConfiguration(config)
                .withRegexReplacement(replace)
                .withCharset(charset)
                .withAlwaysWriteExceptions(alwaysWriteExceptions)
                .withNoConsoleNoAnsi(noConsoleNoAnsi)
                .withHeader(header)
                .withFooter(footer)
                .build();
    }
    
    /**
     * Every builder field keeps its default: the default pattern, UTF-8, exceptions written, no
     * product name, and a DefaultConfiguration supplied at build time.
     */
    public static FabricDockerPatternLayout createDefaultLayout() {
        return newFabricDockerPatternLayoutBuilder().build();
    }
    
    @PluginBuilderFactory
    public static Builder newFabricDockerPatternLayoutBuilder() {
        return new Builder();
    }
    
    /**
     * Supplies only the default pattern and the concrete constructor call; attribute storage and
     * the null-configuration fallback live in the base builder.
     */
    public static final class Builder extends MobileFabricPatternLayoutBuilderCore<FabricDockerPatternLayout> {
        
        @Override
        protected String getDefaultPattern() {
            return DEFAULT_CONVERSION_PATTERN;
        }
        
        /**
         * Runs from build() after setDefaultConfiguration, so getConfiguration() is non-null here.
         */
        @Override
        public FabricDockerPatternLayout buildCore() {
            return new FabricDockerPatternLayout(getConfiguration(), getRegexReplacement(), getPattern(), getProductName(), getCharset(),
                    isAlwaysWriteExceptions(), isNoConsoleNoAnsi(), getHeader(), getFooter());
        }
    }
}
