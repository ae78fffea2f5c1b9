/*
 * Static helpers for the throttles: minute truncation, plus identifier shortening and date
 * formatting for exception messages.
 */
package com.wellato.mobilefabric.throttle;

import java.text.SimpleDateFormat;
import java.util.Date;

final class ThrottleUtils {

	public static final int MILLISECONDS_PER_MINUTE = 60 * 1000;
	public static final String DATE_TIME_FORMAT = "MMM dd yyyy HH:mm";
	public static final String IDENTIFIER_PATH_SEPARATOR = "/";

	public static long getTimeTruncatedToMinute(long dateTimeInMillis) {
		// Integer division drops the seconds, e.g. 125000 becomes 120000.
		return (dateTimeInMillis / MILLISECONDS_PER_MINUTE) * MILLISECONDS_PER_MINUTE;
	}

	public static String getLastPartOfidentifier(String identifier) {
		if (identifier.indexOf(IDENTIFIER_PATH_SEPARATOR) != -1) {
			// split drops trailing empty parts, so "a/b/" gives "b".
			String[] identifierParts = identifier.split(IDENTIFIER_PATH_SEPARATOR);
			return identifierParts[identifierParts.length - 1];
		} else {
			return identifier;
		}
	}

	public static String getFormattedDateTime(long dateTime) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
		// JVM default zone and locale apply.
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
		return dateFormat.format(new Date(dateTime));
	}

	private ThrottleUtils() {
		// Do nothing
	}
}
