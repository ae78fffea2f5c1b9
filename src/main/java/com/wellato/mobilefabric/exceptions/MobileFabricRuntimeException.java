/*
 * Unchecked exception that carries an application error code and an HTTP status alongside the
 * message and cause. Every constructor chains to the four-argument one, which logs the error with
 * its cause at creation time. So each instance writes a log entry even if it is later caught and
 * handled.
 */
package com.wellato.mobilefabric.exceptions;

import org.apache.log4j.Logger;

public class MobileFabricRuntimeException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  private static final Logger LOGGER = Logger.getLogger(MobileFabricRuntimeException.class);

  private final String errorCode;

  private final int httpStatusCode;

  public MobileFabricRuntimeException(final String message, final String errorCode, final int httpStatusCode,
      final Throwable cause) {
    super(message, cause);
    this.errorCode = errorCode;
    this.httpStatusCode = httpStatusCode;
    LOGGER.debug("MobileFabric exception created.");
    LOGGER.error(
        message + " [Error Code: " + errorCode + "HTTP Status Code: " + httpStatusCode + "]", cause);
  }

  public MobileFabricRuntimeException(final String message) {
    // "0" and -1 are the defaults used when no error code or HTTP status is given.
    this(message, "0", -1, null);
  }

  public MobileFabricRuntimeException(final String message, final String errorCode, final Throwable cause) {
    this(message, errorCode, -1, cause);
  }

  public MobileFabricRuntimeException(final String message, final Throwable cause) {
    this(message, "0", -1, cause);
  }

  public MobileFabricRuntimeException(final String message, final String errorCode) {
    this(message, errorCode, -1, null);
  }

  public MobileFabricRuntimeException(final String message, final String errorCode, final int httpStatusCode) {
    this(message, errorCode, httpStatusCode, null);
  }

  public String getErrorCode() {
    return errorCode;
  }

  /**
   * Returns -1 unless a status was passed to the constructor.
   */
  public int getHttpStatusCode() {
    return httpStatusCode;
  }
}
