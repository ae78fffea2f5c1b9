/*
 * Plugin builder for MfJdbcAppender. Log4j fills the fields from the appender's configuration
 * attributes and child elements, or code sets them through the setters. build then obtains a
 * database manager from these settings and wraps it in the appender. build returns null, so no
 * appender is created, when no column configs are given or no manager is obtained.
 */
package com.wellato.mobilefabric.logger;

import java.util.Arrays;

import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.db.jdbc.ConnectionSource;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.validation.constraints.Required;
import org.apache.logging.log4j.core.util.Assert;
import org.apache.logging.log4j.core.util.Builder;

class JdbcAppenderBuilder<B extends JdbcAppenderBuilder<B>> extends AbstractAppender.Builder<B> implements Builder<MfJdbcAppender> {

    @PluginElement("ConnectionSource")
    @Required(message = "No ConnectionSource provided")
    private ConnectionSource connectionSource;

    @PluginBuilderAttribute
    private int bufferSize;

    @PluginBuilderAttribute
    @Required(message = "No table name provided")
    private String tableName;

    @PluginElement("ColumnConfigs")
    private MfColumnConfig[] columnConfigs;

    public B setConnectionSource(final ConnectionSource inputConnectionSource) {
        this.connectionSource = inputConnectionSource;
        return asBuilder();
    }

    public B setBufferSize(final int inputBufferSize) {
        this.bufferSize = inputBufferSize;
        return asBuilder();
    }

    public B setTableName(final String inputTableName) {
        this.tableName = inputTableName;
        return asBuilder();
    }

    public B setColumnConfigs(final MfColumnConfig... inputColumnConfigs) {
        this.columnConfigs = inputColumnConfigs;
        return asBuilder();
    }

    @Override
    public MfJdbcAppender build() {
        if (Assert.isEmpty(columnConfigs)) {
            return null;
        }

        // The manager name joins every setting, so appenders that differ in name, buffer size or
        // table name request managers under different names.
        final StringBuilder managerName = new StringBuilder().append("JdbcManager{").append("name=").append(getName()).append(", bufferSize=").append(bufferSize)
                .append(", tableName=").append(tableName).append(", columnConfigs=")
                .append(Arrays.toString(columnConfigs)).append('}');
        final MfJdbcDatabaseManager manager = MfJdbcDatabaseManager.getJdbcDatabaseManager(managerName.toString(), bufferSize, connectionSource, tableName, columnConfigs);
        return manager == null ? null : new MfJdbcAppender(getName(), getFilter(), isIgnoreExceptions(), manager);

    }

}
