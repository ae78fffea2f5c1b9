/*
 * Loads a log4j XML configuration from a file path, starts the logger context with it and adds a
 * dynamic log filter built from the given key. Progress goes to standard output and failures to
 * standard error. Any exception is caught and printed, so the method returns normally even when
 * initialization fails.
 */
package com.wellato.mobilefabric.logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.xml.XmlConfigurationFactory;

public final class LoggerUtility {
    
    private LoggerUtility() {
    }
    
    public static void initializeLog4j(String log4jXmlConfigFilePath, String dynamicLogFilterKey, final String componentName) {
        try (final InputStream configStream = new FileInputStream(log4jXmlConfigFilePath)) {
            System.out.println(String.format("Initializing log4j for component %s from location: %s", componentName, log4jXmlConfigFilePath));
            final ConfigurationSource configSource = new ConfigurationSource(configStream, new File(log4jXmlConfigFilePath));
            // Configurator initializes a context from the opened stream; the next line then starts
            // that context with a configuration read again from the same file by URI.
            final LoggerContext context = Configurator.initialize(null, configSource);
            context.start(XmlConfigurationFactory.getInstance().getConfiguration(context, ConfigurationSource.fromUri(new File(log4jXmlConfigFilePath).toURI())));
            // The filter is attached only after the configuration has been started.
            context.addFilter(DynamicLogFilter.create(dynamicLogFilterKey));
            System.out.println("Log4j initialization completed.");
        } catch (Exception exception) {
            System.err.println(String.format("Exception while initializing log4j for component %s from: %s", componentName, log4jXmlConfigFilePath));
            exception.printStackTrace();
        }
    }
    
}
