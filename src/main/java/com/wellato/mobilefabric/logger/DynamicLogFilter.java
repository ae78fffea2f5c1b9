/*
 * Log4j filter plugin, set up with a key, that raises logging for a single thread. It reads a
 * level name from the ThreadContext under that key and answers ACCEPT for events at that level or
 * more severe, and NEUTRAL otherwise. Every overload reduces to this level check, so the message,
 * marker and logger play no part. DynamicLogManager puts that level into the context for each
 * thread.
 */
package com.wellato.mobilefabric.logger;

import com.wellato.mobilefabric.util.LogLevelConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;

@Plugin(name = "DynamicLogFilter", category = "Core", elementType = "filter", printObject = true)
public final class DynamicLogFilter extends AbstractFilter {

    private final String key;

    @PluginFactory
    public static DynamicLogFilter create(@PluginAttribute("key") final String inputKey) {
        return new DynamicLogFilter(inputKey);
    }

    private DynamicLogFilter(final String inputKey) {
        // onMatch is ACCEPT and onMismatch is NEUTRAL. NEUTRAL leaves the decision to the rest of
        // the configuration, so a mismatch never blocks an event.
        super(Result.ACCEPT, Result.NEUTRAL);
        if (StringUtils.isBlank(inputKey)) {
            throw new IllegalArgumentException("key cannot be null, empty or blank.");
        }
        key = inputKey;
    }

    public String getKey() {
        return key;
    }

    @Override
    public Result filter(final LogEvent event) {
        return filter(event.getLevel());
    }

    @Override
    public Result filter(final org.apache.logging.log4j.core.Logger logger, final Level level, final Marker marker, final Message msg, final Throwable t) {
        return filter(level);
    }

    @Override
    public Result filter(final org.apache.logging.log4j.core.Logger logger, final Level level, final Marker marker, final Object msg, final Throwable t) {
        return filter(level);
    }

    @Override
    public Result filter(final org.apache.logging.log4j.core.Logger logger, final Level level, final Marker marker, final String msg, final Object... params) {
        return filter(level);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof DynamicLogFilter) {
            final DynamicLogFilter other = (DynamicLogFilter) obj;
            return key.equals(other.key);
        }

        return false;

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // onMatch and onMismatch are fixed by the constructor, so equal keys always give equal
        // hash codes, consistent with equals.
        int result = super.hashCodeImpl();
        result = prime * result + key.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("key=").append(key).toString();
    }

    private Result filter(final Level level) {
        final Level ctxLevel = DynamicLogManager.getThreadContextLevel(getKey());
        // A missing or unparsable entry becomes KONY_DEFAULT_OFF_LEVEL and yields NEUTRAL. With
        // the entry at DEBUG, an INFO event is accepted and a TRACE event gets NEUTRAL.
        return (ctxLevel == Level.OFF || ctxLevel == LogLevelConstants.KONY_DEFAULT_OFF_LEVEL) ? onMismatch :
               level.isMoreSpecificThan(ctxLevel) ? onMatch : onMismatch;
    }

}
