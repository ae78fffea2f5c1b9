/*
 * Inserts each log event as one table row through an INSERT statement that is built once from the
 * column configs, with one placeholder per column. The Log4j base class calls connectAndStart,
 * writeInternal for each event and commitAndClose in that order. They share the connection and
 * statement fields: connectAndStart opens them with auto-commit off, writeInternal binds and
 * executes, and commitAndClose commits, closes and clears both.
 */
package com.wellato.mobilefabric.logger;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AppenderLoggingException;
import org.apache.logging.log4j.core.appender.ManagerFactory;
import org.apache.logging.log4j.core.appender.db.AbstractDatabaseManager;
import org.apache.logging.log4j.core.appender.db.jdbc.ConnectionSource;

/**
 * Writes one row per log event into a table through a parameterised INSERT. Each write, or each
 * flush of the buffer, takes a connection from the ConnectionSource, commits and closes it.
 * Managers are shared by name.
 */
public final class MfJdbcDatabaseManager extends AbstractDatabaseManager {

    /**
     * Creates a manager the first time a name is requested. getManager hands back that same
     * instance for later requests under the name and does not use their data.
     */
    private static final ManagerFactory<MfJdbcDatabaseManager, FactoryData> FACTORY = MfJdbcDatabaseManager::new;

    private final ConnectionSource connectionSource;
    private final MfColumnConfig[] columnConfigs;
    private final String sqlStatement;

    private Connection connection;
    private PreparedStatement statement;

    private MfJdbcDatabaseManager(final String name, final FactoryData data) {
        super(name, data.getBufferSize());
        this.connectionSource = data.connectionSource;
        this.columnConfigs = data.columnConfigs;
        // Example: table LOGS with columns LEVEL and MSG gives INSERT INTO LOGS (LEVEL, MSG)
        // VALUES (?, ?). The order of columnConfigs fixes the parameter indexes that writeInternal
        // binds.
        this.sqlStatement = "INSERT INTO " + data.tableName + " ("
                + Arrays.stream(columnConfigs).map(MfColumnConfig::getColumnName).collect(Collectors.joining(", "))
                + ") VALUES (" + Arrays.stream(columnConfigs).map(c -> "?").collect(Collectors.joining(", ")) + ")";
    }

    public static MfJdbcDatabaseManager getJdbcDatabaseManager(final String name, final int bufferSize,
            final ConnectionSource connectionSource, final String tableName, final MfColumnConfig[] columnConfigs) {
        return getManager(name, new FactoryData(bufferSize, connectionSource, tableName, columnConfigs), FACTORY);
    }

    @Override
    protected void startupInternal() {
        // Connections are taken per write or flush.
    }

    @Override
    protected boolean shutdownInternal() {
        // With no open connection there is nothing pending, so shutdown reports success without
        // committing.
        return connection == null || commitAndClose();
    }

    @Override
    protected void connectAndStart() {
        try {
            connection = connectionSource.getConnection();
            // With auto-commit off, every insert made before commitAndClose lands in one
            // transaction.
            connection.setAutoCommit(false);
            statement = connection.prepareStatement(sqlStatement);
        } catch (final SQLException e) {
            throw new AppenderLoggingException("Cannot write logging event; JDBC manager cannot connect to the database.", e);
        }
    }

    @Override
    protected void writeInternal(final LogEvent event, final Serializable serializable) {
        try {
            // JDBC parameters start at 1 and follow the same columnConfigs order that built the
            // INSERT, so the two must stay in step.
            int index = 1;
            for (final MfColumnConfig column : columnConfigs) {
                if (column.isEventTimestamp()) {
                    statement.setTimestamp(index++, new Timestamp(event.getTimeMillis()));
                } else {
                    // Only non-timestamp columns reach this branch, and the factory always gives
                    // those a layout, so the null layout of a timestamp column is never
                    // dereferenced.
                    statement.setString(index++, column.getLayout().toSerializable(event));
                }
            }
            statement.executeUpdate();
        } catch (final SQLException e) {
            throw new AppenderLoggingException("Failed to insert record for log event in JDBC manager: " + e.getMessage(), e);
        }
    }

    @Override
    protected boolean commitAndClose() {
        // Try-with-resources closes the statement and then the connection even when commit throws.
        // A null resource is skipped when closing.
        try (Connection conn = connection; PreparedStatement stmt = statement) {
            if (conn != null) {
                conn.commit();
            }
            return true;
        } catch (final SQLException e) {
            throw new AppenderLoggingException("Failed to commit transaction logging event or flushing buffer.", e);
        } finally {
            // Clearing the fields marks the manager as disconnected, so shutdownInternal sees no
            // connection and does not commit twice.
            connection = null;
            statement = null;
        }
    }

    private static final class FactoryData extends AbstractDatabaseManager.AbstractFactoryData {
        private final ConnectionSource connectionSource;
        private final String tableName;
        private final MfColumnConfig[] columnConfigs;

        FactoryData(final int bufferSize, final ConnectionSource connectionSource, final String tableName,
                final MfColumnConfig[] columnConfigs) {
            // The null is the base class's layout argument. Each column formats its own value, so
            // no shared layout is needed.
            super(bufferSize, null);
            this.connectionSource = connectionSource;
            this.tableName = tableName;
            this.columnConfigs = columnConfigs;
        }
    }
}
