/*
 * Factory for throttles, plus shared constants: the NO_LIMIT marker, which makes check return
 * before counting, and message formats whose {0} takes the shortened identifier and {1} the minute
 * of the rejection.
 */
package com.wellato.mobilefabric.throttle;

import java.util.function.Function;

public final class Throttles {

	public static final int NO_LIMIT = -1;
	/**
	 * Standard HTTP status for Too Many Requests.
	 */
	public static final int HTTP_ERROR_CODE = 429;
	private static final String CONTACT_ADMIN = " Please contact your administrator for more details.";
	public static final String IP_EXCEPTION_MESSAGE_FORMAT = "Rate Limit per IP has been exceeded by the address {0} at {1}."
			+ CONTACT_ADMIN;
	public static final String SERVICE_EXCEPTION_MESSAGE_FORMAT = "Total Rate Limit has been exceeded for service {0} at {1}."
			+ CONTACT_ADMIN;
	public static final String APP_EXCEPTION_MESSAGE_FORMAT = "Application Limit has been exceeded for application {0} at {1}."
			+ CONTACT_ADMIN;
	public static final String TENANT_EXCEPTION_MESSAGE_FORMAT = "Tenant Limit has been exceeded for tenant {0} at {1}."
			+ CONTACT_ADMIN;

	public static <T> Throttle<T> newNoLimit() {
		// The empty format is never used, because a NO_LIMIT throttle never throws.
		return new FixedLimitThrottle<>("", NO_LIMIT);
	}

	public static <T> Throttle<T> newFixedLimit(String exceptionMessageFormat, int fixedLimitPerMinute) {
		return new FixedLimitThrottle<>(exceptionMessageFormat, fixedLimitPerMinute);
	}

	public static <T> Throttle<T> newVariableLimit(String exceptionMessageFormat,
			Function<T, Integer> limitSupplier) {
		// The supplier is asked on every check, so the limit may differ per identifier and change
		// over time.
		return new VariableLimitThrottle<>(exceptionMessageFormat, limitSupplier);
	}

	private Throttles() {
		// Do nothing
	}
}
