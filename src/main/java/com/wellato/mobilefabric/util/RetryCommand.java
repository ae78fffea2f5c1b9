package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import org.apache.log4j.Logger;

/**
 * Generic retry command
 * 
 *
 * @param <T> The return type of the perform method(i.e the command)
 */
public abstract class RetryCommand<T> {

    /**
     * Five tries in total, including the first. With the 1000 ms default that means at most four
     * waits, about 4 s of sleeping.
     */
    public static final int DEFAULT_MAX_NUMBER_OF_TRIES = 5;
    public static final long DEFAULT_WAIT_TIME_BEFORE_RETRY_IN_MILLISECONDS = 1000;
    
    private static final Logger LOGGER = Logger.getLogger(RetryCommand.class);

    private final String commandName;
    private final int maxNumberOfTries;
    private final long waitTimeBeforeRetryInMilliseconds;

    /**
     * @see #RetryCommand(String, int, long)
     * @param commandName the name of the command, used in logging
     */
    protected RetryCommand(String commandName) {
        this(commandName, DEFAULT_MAX_NUMBER_OF_TRIES, DEFAULT_WAIT_TIME_BEFORE_RETRY_IN_MILLISECONDS);
    }

    /**
     * @see #RetryCommand(String)
     * @param commandName the name of the command, used in logging
     * @param maxNumberOfTries the max number of tries to attempt the command perform before giving up, including the initial try.
     * @param waitTimeBeforeRetryInMilliseconds the wait time between retries
     */
    protected RetryCommand(String commandName, int maxNumberOfTries, long waitTimeBeforeRetryInMilliseconds) {
        this.commandName = commandName;
        this.maxNumberOfTries = maxNumberOfTries;
        this.waitTimeBeforeRetryInMilliseconds = waitTimeBeforeRetryInMilliseconds;
    }

    public final String getCommandName() {
        return commandName;
    }

    public final int getMaxNumberOfTries() {
        return maxNumberOfTries;
    }

    public final long getWaitTimeBeforeRetryInMilliseconds() {
        return waitTimeBeforeRetryInMilliseconds;
    }

    /**
     * Performs the command {@link #perform()} with retry attempts in case of errors
     * @return {@link #perform}'s return
     */
    public T performWithRetry() {
        // Counts total tries, not retries. perform always runs at least once, even when
        // maxNumberOfTries is 0 or negative.
        int numberOfTriesLeft = maxNumberOfTries;
        while (true) {
            try {
                LOGGER.debug("Peforming " + commandName);
                return perform();
            } catch (Exception e) {
            	// Decremented before shouldRetry, which therefore sees the tries left after this
            	// failure. With 5 tries the first failure sees 4 and the fifth sees 0, which stops
            	// the loop.
            	numberOfTriesLeft--;
                if (!shouldRetry(e, numberOfTriesLeft)) {
                    // Also reached when an overridden shouldRetry declines early. Its return value
                    // becomes the result of performWithRetry; the default throws.
                    return handleAllRetryFailed(e);
                }
                // Override getActualWaitTimeBeforeRetryInMilliseconds for backoff; it receives the
                // exception and the tries left.
                long waitTime = getActualWaitTimeBeforeRetryInMilliseconds(e, numberOfTriesLeft);
                LOGGER.debug(commandName + " failed. Retrying after " + waitTime + " ms...", e);
                waitForRetry(waitTime);
            }
        }
    }

    /**
     * Called when {@link #perform()} throws an exception to determine whether to retry or not
     * @param e the exception thrown
     * @param numberOfTriesLeft the number of tries left
     * @return whether to retry
     */
    protected boolean shouldRetry(Exception e, int numberOfTriesLeft) {
        // By default any exception is retried until tries run out.
        return numberOfTriesLeft > 0;
    }
    
    /**
     * Called after all retries has failed
     * @param e the exception by the final attempt
     * @return
     */
    protected T handleAllRetryFailed(Exception e) {
    	String message = "All retries failed for " + commandName;
        LOGGER.error(message, e);
        // The last exception is kept as the cause.
        throw new MobileFabricRuntimeException(message, e);
    }

    /**
     * Gets the actual wait time before performing the next try
     * 
     * Default implementation returns {@link #waitTimeBeforeRetryInMilliseconds}. You can override this if you need a more
     * sophisticated wait time mechanism
     * @param e the exception that was thrown after the previous try
     * @param numberOfTriesLeft
     * @return the actual wait time before performing the next try
     */
    protected long getActualWaitTimeBeforeRetryInMilliseconds(Exception e, int numberOfTriesLeft) {
        return waitTimeBeforeRetryInMilliseconds;
    }

    /**
     * The actual command to perform
     * @return the result of performing the command
     * @throws Exception 
     * @throws RuntimeException
     */
    protected abstract T perform() throws Exception;

    private static void waitForRetry(long waitTimeBetweenRetriesInMilliseconds) {
        try {
            // The wait time must not be negative; Thread.sleep throws IllegalArgumentException for
            // negative values, which is not caught.
            Thread.sleep(waitTimeBetweenRetriesInMilliseconds);
        } catch (InterruptedException e) {
            // The interrupt is logged and the next try proceeds; the thread's interrupt status is
            // restored so callers can see it.
            LOGGER.debug(e, e);
            Thread.currentThread().interrupt();
        }
    }
}
