/*
 * Log4j appender plugin named MFJDBC that writes events through an MfJdbcDatabaseManager.
 * Configurations create instances through the builder returned by newBuilder.
 */
package com.wellato.mobilefabric.logger;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.appender.db.AbstractDatabaseAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderFactory;

/**
 * Log4j 2 Appender that writes to a database using JDBC.
 */
@Plugin(name = "MFJDBC", category = "Core", elementType = "appender", printObject = true)
public final class MfJdbcAppender extends AbstractDatabaseAppender<MfJdbcDatabaseManager> {

    /**
     * Field initializers run after the super constructor returns, so the name and manager are
     * already set when this text is built, once per instance.
     */
    private final String description = this.getName() + "{ manager=" + getManager() + " }";

    MfJdbcAppender(final String name, final Filter filter,
                   final boolean ignoreExceptions, final MfJdbcDatabaseManager manager) {
        super(name, filter, ignoreExceptions, manager);
    }

    @PluginBuilderFactory
    public static <B extends JdbcAppenderBuilder<B>> B newBuilder() {
        return new JdbcAppenderBuilder<B>().asBuilder();
    }

    @Override
    public String toString() {
        return description;
    }


}
