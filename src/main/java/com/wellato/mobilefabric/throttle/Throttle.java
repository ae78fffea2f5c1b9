/*
 * Counts calls per identifier within the current wall-clock minute and throws ThrottleException
 * once an identifier reaches its per-minute limit. check asks the subclass for the limit outside
 * the lock and returns at once for NO_LIMIT. Otherwise it truncates the time to the minute and
 * runs checkCore under the instance lock. All identifiers share one minute window, which starts at
 * construction and is moved forward by the first call of a later minute.
 */
package com.wellato.mobilefabric.throttle;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public abstract class Throttle<T> {

	private final String exceptionMessageFormat;
	private long startTimeTruncatedToMinute;
	private Map<T, Integer> countsPerMinuteByIdentifier;

	protected Throttle(String exceptionMessageFormat) {
		Objects.requireNonNull(exceptionMessageFormat);

		this.exceptionMessageFormat = exceptionMessageFormat;
		countsPerMinuteByIdentifier = new HashMap<>();
		startTimeTruncatedToMinute = ThrottleUtils.getTimeTruncatedToMinute(getCurrentTimeInMillis());
	}

	protected abstract int getLimitPerMinute(T identifier) throws ThrottleException;

	/**
	 * @return the current time as number of milliseconds
	 */
	protected long getCurrentTimeInMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * The view wraps the map held now; after a new minute replaces that map, an earlier view keeps
	 * showing the old counts.
	 */
	protected synchronized Map<T, Integer> getCountsPerMinuteByIdentifier() {
		return Collections.unmodifiableMap(countsPerMinuteByIdentifier);
	}

	public void check(T identifier) throws ThrottleException {
		Objects.requireNonNull(identifier);

		int limit = getLimitPerMinute(identifier);
		if (limit == Throttles.NO_LIMIT) {
			return;
		} else {
			long currentTimeTruncatedToMinute = ThrottleUtils
					.getTimeTruncatedToMinute(getCurrentTimeInMillis());
			checkCore(identifier, limit, currentTimeTruncatedToMinute);
		}
	}

	private synchronized void checkCore(T identifier, int limit, long currentTimeTruncatedToMinute)
			throws ThrottleException {

		// A new minute drops every identifier's count, so the first call of a minute is always
		// allowed, even with a limit of 0. A call that read an older minute counts in the current one.
		if (startTimeTruncatedToMinute >= currentTimeTruncatedToMinute) {
			checkAndUpdate(identifier, limit);
		} else {
			startTimeTruncatedToMinute = currentTimeTruncatedToMinute;
			clearAndAdd(identifier);
		}
	}

	private void checkAndUpdate(T identifier, int limit) throws ThrottleException {
		Integer count = countsPerMinuteByIdentifier.get(identifier);
		count = count == null ? 0 : count;
		// Example with limit 2: the count goes from 0 to 1, then from 1 to 2, and the third call
		// sees 2 and throws; rejected calls are not counted.
		if (count >= limit) {
			throw new ThrottleException(getExceptionMessage(identifier));
		} else {
			countsPerMinuteByIdentifier.put(identifier, ++count);
		}
	}

	private void clearAndAdd(T identifier) {
		countsPerMinuteByIdentifier = new HashMap<>();
		countsPerMinuteByIdentifier.put(identifier, 1);
	}

	private String getExceptionMessage(T identifier) {
		// {0} gets the text after the last slash of the identifier and {1} the start of the
		// current minute.
		return MessageFormat.format(exceptionMessageFormat,
				ThrottleUtils.getLastPartOfidentifier(String.valueOf(identifier)),
				ThrottleUtils.getFormattedDateTime(startTimeTruncatedToMinute));
	}
}
