/*
 * Describes one column of a log table as a Log4j plugin: the column name plus either a pattern
 * layout that renders each event to text, or a flag saying the column holds the event time. Log4j
 * builds instances from the MfColumn configuration element through the factory method, and the
 * JDBC manager reads the three getters for each event it writes.
 */
package com.wellato.mobilefabric.logger;

import org.apache.logging.log4j.core.Core;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * One column of the MFJDBC appender's table: its value is the event formatted with a pattern, or
 * the event's timestamp.
 */
@Plugin(name = "MfColumn", category = Core.CATEGORY_NAME, printObject = true)
public final class MfColumnConfig {

    private final String columnName;
    private final PatternLayout layout;
    /**
     * When true, layout is null and the column is written from the event's millisecond time.
     */
    private final boolean eventTimestamp;

    private MfColumnConfig(final String columnName, final PatternLayout layout, final boolean eventTimestamp) {
        this.columnName = columnName;
        this.layout = layout;
        this.eventTimestamp = eventTimestamp;
    }

    /**
     * The pattern attribute is only used when isEventTimestamp is false.
     */
    @PluginFactory
    public static MfColumnConfig createColumnConfig(@PluginConfiguration final Configuration config,
            @PluginAttribute("name") final String name, @PluginAttribute("pattern") final String pattern,
            @PluginAttribute("isEventTimestamp") final boolean isEventTimestamp) {
        // Timestamp columns get no layout, so getLayout returns null for them. Other columns build
        // a layout that leaves exception stack traces out of the rendered text.
        final PatternLayout layout = isEventTimestamp ? null
                : PatternLayout.newBuilder().withPattern(pattern).withConfiguration(config).withAlwaysWriteExceptions(false).build();
        return new MfColumnConfig(name, layout, isEventTimestamp);
    }

    public String getColumnName() {
        return columnName;
    }

    public PatternLayout getLayout() {
        return layout;
    }

    public boolean isEventTimestamp() {
        return eventTimestamp;
    }

    @Override
    public String toString() {
        return "{ name=" + columnName + ", layout=" + layout + ", eventTimestamp=" + eventTimestamp + " }";
    }
}
