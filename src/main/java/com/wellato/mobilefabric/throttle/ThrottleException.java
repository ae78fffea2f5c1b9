/*
 * Checked exception raised when a throttle rejects a call or finds no limit set.
 */
package com.wellato.mobilefabric.throttle;

public final class ThrottleException extends Exception {

	private static final long serialVersionUID = 1L;

	public ThrottleException(String message) {
		super(message);
	}
}
