/*
 * Throttle that asks a supplied function for each identifier's limit on every check.
 */
package com.wellato.mobilefabric.throttle;

import java.util.Objects;
import java.util.function.Function;

class VariableLimitThrottle<T> extends Throttle<T> {

	private final Function<T, Integer> limitSupplier;

	VariableLimitThrottle(String exceptionMessageFormat, Function<T, Integer> limitSupplier) {
		super(exceptionMessageFormat);
		Objects.requireNonNull(limitSupplier);
		this.limitSupplier = limitSupplier;
	}

	@Override
	protected synchronized int getLimitPerMinute(T identifier) throws ThrottleException {
		Integer limit = limitSupplier.apply(identifier);
		if(limit != null) {
			return limit;
		} else {
			throw new ThrottleException("Throttle limit not set");
		}
	}
}
