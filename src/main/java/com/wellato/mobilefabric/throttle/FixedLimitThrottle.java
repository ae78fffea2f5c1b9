/*
 * Throttle whose limit is one number, fixed at construction and shared by every identifier;
 * Throttles.NO_LIMIT turns counting off.
 */
package com.wellato.mobilefabric.throttle;

class FixedLimitThrottle<T> extends Throttle<T> {

	private int fixedLimitPerMinute;

	FixedLimitThrottle(String exceptionMessageFormat, int fixedLimitPerMinute) {
		super(exceptionMessageFormat);
		this.fixedLimitPerMinute = fixedLimitPerMinute;
	}

	@Override
	protected int getLimitPerMinute(T identifier) {
		return fixedLimitPerMinute;
	}
}
