package com.wellato.mobilefabric.util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * HTTP Utility class
 */
public final class HttpUtil {

    public static final String AUTHORIZATION_HEADER         = "Authorization";
    public static final String X_KONY_AUTHORIZATION_HEADER  = "X-Kony-Authorization";
    public static final String OAUTH                        = "OAuth";
    public static final String REQUEST_ID                   = "requestID";
    public static final String DEVICE_SESSIONID             = "deviceSessionID";
    public static final String X_KONY_REQUESTID             = "X-Kony-RequestId";
    public static final String X_KONY_DEVICE_SESSIONID      = "X-Kony-Device-SessionId";
    public static final String STAGE                        = "stage";
    public static final String CUSTOM_FIELDS                = "CustomFields";
    /**
     * The %X{...} keys read log4j MDC entries named exactly like these header constants. Renaming
     * X_KONY_REQUESTID or X_KONY_DEVICE_SESSIONID changes which MDC values appear in each log
     * line.
     */
    public static final String STANDARD_LOG_FORMAT          = "[%5p][%d{yyyy-MM-dd'T'HH:mm:ss.SSSXXX}]:[%X{"
                                                                    + X_KONY_REQUESTID
                                                                    + "}]:[%X{"
                                                                    + X_KONY_DEVICE_SESSIONID
                                                                    + "}]:[%X{"
                                                                    + CUSTOM_FIELDS
                                                                    + "}]:[%t]:[%c:%M:%L]:%m%n";
    public static final String LOCATION                     = "Location";
    public static final String NEW_RESOURCE_ID              = "new_resource_id";
    /**
     * Group 1 is the text between oauth_token=" and the closing quote. For example, OAuth
     * oauth_token="abc", oauth_version="1.0" yields abc.
     */
    private static final Pattern OAUTH_PATTERN              =
        Pattern.compile("(?:oauth_token=\")([^,]*)(?:\")");
    public static final String APPLICATION_PDF              = "application/pdf";

    private static final Logger LOGGER = Logger.getLogger(HttpUtil.class);

    /**
     * List of downloadable content types
     */
    private static List<String> downloadableContentTypes = Arrays.asList(
            "application/octet-stream", APPLICATION_PDF, "application/zip");

    private HttpUtil() {
        // Private constructor to prevent instantiation
    }

    /**
     * Checks if the request was successful or not
     * 
     * @param status HTTP status code
     * @param callDescription Call description for use in log messages
     * @return <code>false</code> if successful; <code>true</code> if failed
     */
    public static boolean isError(int status, String callDescription) {
        // Delegates to isSuccess, so every call logs once: at debug on success, at warn on
        // failure.
        return !isSuccess(status, callDescription);
    }

    /**
     * Validate the success of a REST call.
     * 
     * @param status HTTP status code
     * @param callDescription Call description for use in log messages
     * @return <code>true</code> if successful; <code>false</code> if failed
     */
    public static boolean isSuccess(int status, String callDescription) {
        int familyGroup = 100;
        // 2xx status codes are successful
        boolean success = status / familyGroup == 2;
        if (success) {
            LOGGER.debug(String.format("REST call '%s' was successful", callDescription));
        }
        else {
            LOGGER.warn(
                String.format("REST call '%s' has failed with status code %d", callDescription,
                    status));
        }
        return success;
    }

    /**
     * Join URL for after stripping baseUrl of trailing (/) and stripping apiPath of leading (/)
     * 
     * @param baseUrl base path
     * @param apiPath API path
     * @return URL joined of baseUrl and apiPath
     */
    public static String joinUrl(String baseUrl, String apiPath) {
        String seperator = "/";
        String joinTemplate = "%s" + seperator + "%s";
        baseUrl = StringUtils.stripEnd(baseUrl, seperator);
        apiPath = StringUtils.stripStart(apiPath, seperator);
        return String.format(joinTemplate, baseUrl, apiPath);
    }

    /**
     * Gets requestID from the KONY-SDK.
     * 
     * @param headers
     * @return String
     */
    public static String getKonyRequestId(MultivaluedMap<String, String> headers) {
        String requestId = getHeaderValue(headers, X_KONY_REQUESTID);
        // Null and empty values both count as absent.
        if (StringUtils.isEmpty(requestId)) {
            requestId = UUID.randomUUID()
                .toString();
            LOGGER.debug(String.format("No %s found. Generating new - %s", X_KONY_REQUESTID,
                requestId));
            // Writes the generated ID back into the headers, so later reads of the same map see
            // the same ID. The map must therefore be mutable.
            headers.putSingle(X_KONY_REQUESTID, requestId);
        }
        return requestId;
    }

    /**
     * Gets auth token from the header
     * 
     * @param headers
     * @return String
     */
    public static String getAuthToken(MultivaluedMap<String, String> headers) {
        // X-Kony-Authorization takes precedence; Authorization is read only when it is missing or
        // empty.
        String authHeader = getHeaderValue(headers, X_KONY_AUTHORIZATION_HEADER);
        if (StringUtils.isEmpty(authHeader)) {
            LOGGER
                .debug("Using " + AUTHORIZATION_HEADER + " header since no " + X_KONY_AUTHORIZATION_HEADER + " header found.");
            authHeader = getHeaderValue(headers, AUTHORIZATION_HEADER);
        }
        if (StringUtils.isNotEmpty(authHeader)) {
            // The prefix check is case-sensitive. If the pattern does not match, the whole header
            // value, prefix included, is returned unchanged.
            if (authHeader.startsWith(OAUTH)) {
                final Matcher authHeaderMatcher = OAUTH_PATTERN.matcher(authHeader);
                if (authHeaderMatcher.find()) {
                    LOGGER.debug("Authorization header matched OAuth pattern.");
                    return authHeaderMatcher.group(1);
                }
            }
            return authHeader;
        }
        else {
            LOGGER.warn("No matching authentication token");
            // Null, never an empty string, signals that no token was found; the cookie overloads
            // test for null to decide on their fallback.
            return null;
        }
    }

    /**
     * Gets auth token from the header, falling back to the claims token cookie
     * 
     * @param headers
     * @return String
     */
    public static String getAuthToken(MultivaluedMap<String, String> headers,
        MultivaluedMap<String, String> cookieMap) {
        String claimsToken = getAuthToken(headers);
        // The cookie is consulted only when neither header gave a non-empty token.
        if (claimsToken == null && cookieMap != null) {
            // Takes the first value stored under the claims_token key.
            claimsToken = getHeaderValue(cookieMap, MobileFabricConstants.CLAIMS_TOKEN);
        }
        return claimsToken;
    }

    public static String getAuthToken(MultivaluedMap<String, String> headers,
        Map<String, Cookie> cookieMap) {
        String claimsToken = getAuthToken(headers);
        if (claimsToken == null && cookieMap != null) {
            claimsToken = getCookieValue(cookieMap, MobileFabricConstants.CLAIMS_TOKEN);
        }
        return claimsToken;
    }

    /**
     * Checks if the data is downlodable
     * 
     * @param contentType
     * @return boolean value
     **/
    public static boolean isDownloadable(String contentType) {
        for (String type : downloadableContentTypes) {
            // A substring match, so "application/pdf; charset=UTF-8" matches. contentType must not
            // be null.
            if (contentType.contains(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Retrieve the Servlet Request IP address.
     * 
     * @param servletRequest
     * @return {@link HttpServletRequest} IP address
     */
    public static String getRemoteAddress(HttpServletRequest servletRequest) {
        // Headers are checked in this order. The first value that is non-blank and not "unknown"
        // wins; otherwise the socket's remote address is used.
        String[] ipHeaderList =
            { "X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "HTTP_CLIENT_IP",
                "HTTP_X_FORWARDED_FOR" };

        for (String header : ipHeaderList) {
            String value = servletRequest.getHeader(header);
            if (!StringUtils.isBlank(value) && !"unknown".equalsIgnoreCase(value)) {
                // value can be a list so removing from whitespace to get first IP only
                String[] ips = value.split("[\\s,]+");
                return ips[0];
            }
        }

        return servletRequest.getRemoteAddr();
    }

    /**
     * Returns only the first value, or null when the name is absent or maps to an empty list.
     */
    private static String getHeaderValue(MultivaluedMap<String, String> headers, String headerName) {
        List<String> headerValues = headers.get(headerName);
        if (headerValues != null && !headerValues.isEmpty()) {
            return headerValues.get(0);
        }
        return null;
    }

    /**
     * Returns null when no cookie is stored under the name.
     */
    private static String getCookieValue(Map<String, Cookie> headers, String headerName) {
        Cookie cookie = headers.get(headerName);
        if (cookie == null) {
            return null;
        }
        return cookie.getValue();
    }
}
