/*
 * Holds the settings shared by the MobileFabric pattern layout builders: pattern, product name,
 * configuration, regex replacement, charset, exception and ANSI flags, header and footer. Log4j
 * fills the annotated fields when it builds a layout from XML, or callers chain the with-methods,
 * each of which returns the same builder. build() first substitutes a DefaultConfiguration when
 * none was set, then hands off to the subclass's buildCore, which reads the values back through
 * the protected getters.
 */
package com.wellato.mobilefabric.logger;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.DefaultConfiguration;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.pattern.RegexReplacement;
import org.apache.logging.log4j.core.util.Builder;

public abstract class MobileFabricPatternLayoutBuilderCore<T> implements Builder<T> {

    /**
     * Seeded during construction by calling the subclass's getDefaultPattern, so that method must
     * not rely on subclass fields, which are not yet initialized at that point.
     */
    @PluginBuilderAttribute
    private String                                            pattern              = getDefaultPattern();

    @PluginBuilderAttribute
    private String                                            productName          = null;

    @PluginConfiguration
    private Configuration                                     configuration        = null;

    @PluginElement("Replace")
    private RegexReplacement                                  regexReplacement      = null;

    @PluginBuilderAttribute
    private Charset                                           charset              = StandardCharsets.UTF_8;

    /**
     * These defaults match the annotation defaults in FabricDockerPatternLayout's plugin factory:
     * exceptions are written and ANSI output is not suppressed.
     */
    @PluginBuilderAttribute
    private boolean                                           alwaysWriteExceptions   = true;
    @PluginBuilderAttribute
    private boolean                                           noConsoleNoAnsi         = false;

    @PluginBuilderAttribute
    private String                                            header               = null;
    @PluginBuilderAttribute
    private String                                            footer               = null;

    /**
     * Each setter stores its value as given, including null, and returns this for chaining;
     * withPattern(null) leaves the pattern null, which FabricDockerPatternLayout treats like the
     * default pattern.
     */
    public MobileFabricPatternLayoutBuilderCore<T> withPattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withConfiguration(Configuration configuration) {
        this.configuration = configuration;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withRegexReplacement(RegexReplacement regexReplacement) {
        this.regexReplacement = regexReplacement;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withCharset(Charset charset) {
        this.charset = charset;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withAlwaysWriteExceptions(boolean alwaysWriteExceptions) {
        this.alwaysWriteExceptions = alwaysWriteExceptions;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withNoConsoleNoAnsi(boolean noConsoleNoAnsi) {
        this.noConsoleNoAnsi = noConsoleNoAnsi;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withHeader(String header) {
        this.header = header;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withFooter(String footer) {
        this.footer = footer;
        return this;
    }

    protected String getPattern() {
        return pattern;
    }

    protected String getProductName() {
        return productName;
    }

    protected Configuration getConfiguration() {
        return configuration;
    }

    protected RegexReplacement getRegexReplacement() {
        return regexReplacement;
    }

    protected Charset getCharset() {
        return charset;
    }

    protected boolean isAlwaysWriteExceptions() {
        return alwaysWriteExceptions;
    }

    protected boolean isNoConsoleNoAnsi() {
        return noConsoleNoAnsi;
    }

    protected String getHeader() {
        return header;
    }

    protected String getFooter() {
        return footer;
    }

    /**
     * The configuration fallback has to run before buildCore so that subclasses never receive a
     * null configuration.
     */
    @Override
    public T build() {
        setDefaultConfiguration();
        return buildCore();
    }

    /**
     * Only a null is replaced, and a configuration set by injection or withConfiguration is kept.
     * The fallback is stored in the field, so later builds from the same builder reuse that same
     * DefaultConfiguration.
     */
    protected void setDefaultConfiguration() {
        if (configuration == null) {
            configuration = new DefaultConfiguration();
        }
    }

    /**
     * Creates the concrete layout from the getters; build() calls it once per build.
     */
    protected abstract T buildCore();

    /**
     * Must return without depending on subclass state, because the pattern field initializer calls
     * it before subclass construction finishes.
     */
    protected abstract String getDefaultPattern();
}
