package com.wellato.mobilefabric.diagnosis;

/**
 * Constants used by the Diagnosis SDK
 *
 */
public final class DiagConstants {

	public static final String QF = "QF";

	public static final String DEFAULT_PROJECT_NAME = "PROJECT";
	public static final String DEFAULT_MODULE_NAME = "MODULE";
	public static final String DEFAULT_FEATURE_NAME = "FEATURE";

	/**
	 * Placeholder stored in place of a null corr id or node attribute. DEFAULT_STRING_VALUE
	 * aliases it.
	 */
	public static final String NA = "NA";
	public static final String UNDER_SCORE = "_";

	/**
	 * These are the lower bounds of the depth and complexity loops in the engine, and the depth and
	 * complexity that DiagAttributes starts with.
	 */
	public static final int DEFAULT_DEPTH = 1;
	public static final int DEFAULT_COMPLEXITY = 1;

	public static final int DEFAULT_INTEGER_VALUE = 0;
	public static final String DEFAULT_STRING_VALUE = NA;
	public static final double DEFAULT_DOUBLE_VALUE = 0;

	public static final String BASIC = "Basic";
	/**
	 * Number of tokens a Basic auth header splits into: the scheme and the credentials.
	 */
	public static final int BASIC_AUTH_HEADER_TOKEN_COUNT = 2;

	public static final String DIAG_USERNAME = "DIAG_USERNAME";
	public static final String DIAG_PASSWORD = "DIAG_PASSWORD";

	public static final String BASIC_AUTH_HEADER_MISSING = "Basic Auth Header Missing";
	public static final String BASIC_AUTH_CREDS_MISSING = "Basic Auth Credentials Missing";
	public static final String BASIC_AUTH_NOT_CONFIGURED = "Basic Auth Not Configured";
	public static final String BASIC_AUTH_ERROR = "Invalid Basic Auth";

	private DiagConstants() {

	}

}
