package com.wellato.mobilefabric.util;

import org.apache.logging.log4j.Level;

/**
 * This class gives the Log Level Constants
 *
 */
public final class LogLevelConstants {

    /**
     * Priority 0 is the same value as Level.OFF, the most severe end of the log4j2 scale.
     */
    public static final Level KONY_DEFAULT_OFF_LEVEL = Level.forName("KONY_DEFAULT_OFF", 0);
    /**
     * Shares DEBUG's priority, so audit events pass only where DEBUG is enabled.
     */
    public static final Level KONY_AUDIT_LEVEL = Level.forName("AUDIT", Level.DEBUG.intLevel());

    private LogLevelConstants() {
        // private constructor to prevent instantiation
    }

}
