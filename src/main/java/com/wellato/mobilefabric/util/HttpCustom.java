/*
 * HTTP request that is executed through a RestCallHelper and carries tracing headers from the
 * start. The constructor adds a request-id header, taken from DiagnosticContext or newly
 * generated. When a log level override is set for the thread context, it also adds a header naming
 * that level. The with* methods change this request and return it for chaining: URL and query
 * methods rewrite the URI, header methods append, and the other options are only stored and
 * exposed through getters. execute hands the request to the helper and repeats it while the status
 * is a timeout, up to maxTriesForTimeout attempts.
 */
package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.logger.DiagnosticContext;
import com.wellato.mobilefabric.logger.DynamicLogManager;
import com.wellato.mobilefabric.util.restclient.CredentialsProviderFactory;
import com.wellato.mobilefabric.util.restclient.HttpEntityBuilder;
import com.wellato.mobilefabric.util.restclient.RestCallHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.annotation.NotThreadSafe;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.apache.logging.log4j.Level;

/**
 * Http request for external rest calls that adds the requestId and the log
 * level override headers to the call.
 */

@NotThreadSafe
public class HttpCustom extends HttpEntityEnclosingRequestBase {

	private static final Logger LOGGER = Logger.getLogger(HttpCustom.class);
	/**
	 * One generator, shared by all instances, for the request-id suffix.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * Returned by getMethod, so any non-blank verb can be sent with an entity.
	 */
	private final String method;
	private final RestCallHelper restCallHelper;	
	
	/** Various optional properties */
	private boolean cookiesInResponse;
	private boolean headersInResponse;
	/**
	 * Set by withBasicAuthentication or by the setter; null until then.
	 */
	private CredentialsProvider credentialsProvider;
	private HttpContext httpContext;
	private HttpClientConnectionManager connManager;
	private boolean connectionManagerShared;
	private String userAgent;
	/** By default, no retries */
	private int maxTriesForTimeout = 1;

	/**
	 * 
	 * @param method http method name
	 * @param restCallHelper helper that executes the request
	 */
	protected HttpCustom(String method, RestCallHelper restCallHelper) {
		// Method names made only of whitespace are rejected too.
		if (StringUtils.isBlank(method))
			throw new IllegalArgumentException("method name cannot be null or empty.");

		if (restCallHelper == null)
			throw new IllegalArgumentException("restCallHelper cannot be null.");

		this.method = method;
		this.restCallHelper = restCallHelper;

		// Both headers are added here, before any builder call, so a new instance already carries
		// them.
		addKonyRequestId();
		addKonyLogLevel();
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public String toString() {
		String debugInfo = "";
		// Headers and body are read only when debug logging is on; any failure leaves just the
		// method and URI.
		if (LOGGER.isDebugEnabled()) {
			try {
				debugInfo = String.format("%s, Entity: '%s'", Arrays.toString(getAllHeaders()),
						getEntity() == null ? "" : EntityUtils.toString(getEntity()));
			} catch (Exception e) {
				// any exception can be ignored as it is only for debugging
			}
		}
		return String.format("%s %s %s", getMethod(), getURI(), debugInfo);
	}

	public Response execute() {
		int numTries = 0;
		Response response;
		do {
			// numTries counts attempts, so the log reads e.g. "Retrying (2 of 3)".
			if (++numTries > 1) {
				LOGGER.info("Retrying (" + numTries + " of " + maxTriesForTimeout + ") " + this);
			}
			response = restCallHelper.execute(this);
		} while (numTries < maxTriesForTimeout && isTimeout(response.getStatus()));
		return response;
	}

	public HttpCustom withHttpContext(HttpContext httpContext) {
		this.httpContext = httpContext;
		return this;
	}

	public HttpCustom withURL(String urlString) {
		// URI.create throws IllegalArgumentException on bad syntax, and the whole URI is replaced,
		// which drops earlier query parameters, so set the URL first.
		URI uri = URI.create(urlString);
		setURI(uri);
		return this;
	}
	
	public HttpCustom withEntity(HttpEntity entity) {
	    setEntity(entity);
	    return this;
	}

	public HttpCustom withJsonPayload(String payload) {
		// addHeader appends, so also calling withContentTypeHeader yields two Content-Type
		// headers.
		return this.withEntity(HttpEntityBuilder.stringEntity(payload)).withContentTypeHeader("application/json");
	}
	
	public HttpCustom withQueryParameter(String queryParamName, String queryParamValue) {
		// Appends one pair to the existing query.
		List<NameValuePair> queryParams = Arrays.asList(new BasicNameValuePair(queryParamName, queryParamValue));
		buildUrl(queryParams);
		return this;
	}

	public HttpCustom withQueryParameters(Map<String, String> queryParamsMap) {
		// A null or empty map leaves the URI untouched; parameter order follows the map's
		// iteration order.
		if (queryParamsMap == null || queryParamsMap.size() == 0) {
			return this;
		}
		List<NameValuePair> queryParams = new LinkedList<>();
		for (Map.Entry<String, String> entry : queryParamsMap.entrySet()) {
			queryParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		buildUrl(queryParams);
		return this;
	}

	public HttpCustom withMultipleKeyQueryParameters(Map<String, List<String>> queryParamsMap) {
		if (queryParamsMap == null || queryParamsMap.size() == 0) {
			return this;
		}
		List<NameValuePair> queryParams = new LinkedList<>();
		for (Map.Entry<String, List<String>> entry : queryParamsMap.entrySet()) {
			List<String> values = entry.getValue();
			// Each value becomes its own pair, so {id=[1,2]} adds id=1&id=2.
			for (String val : values) {
				queryParams.add(new BasicNameValuePair(entry.getKey(), val));
			}
		}
		buildUrl(queryParams);
		return this;
	}

	public HttpCustom withAuthorizationHeader(String authTokenHeader) {
		// The same token is sent under both authorization header names.
		addHeader(HttpUtil.AUTHORIZATION_HEADER, authTokenHeader);
		addHeader(HttpUtil.X_KONY_AUTHORIZATION_HEADER, authTokenHeader);
		return this;
	}
	
	public HttpCustom withAcceptHeader(String acceptHeader) {
		addHeader("Accept", acceptHeader);
		return this;
	}
	
	public HttpCustom withContentTypeHeader(String contentTypeHeader) {
		addHeader("Content-Type", contentTypeHeader);
		return this;
	}

	public HttpCustom withAdditionalHeader(String headerName, String headerValue) {
		addHeader(headerName, headerValue);
		return this;
	}
	
	public HttpCustom withAdditionalHeaders(Map<String, String> headersMap) {
		// A null map is ignored; each entry is appended as a header.
		if (headersMap == null) {
			return this;
		}
		for (Map.Entry<String, String> entry : headersMap.entrySet()) {
			addHeader(entry.getKey(), entry.getValue());
		}
		return this;
	}

	/**
	 * Basic credentials replace any Authorization headers added before this call. An empty
	 * username changes nothing. They are kept for the host of the URL set so far, so set the URL
	 * first.
	 */
	public HttpCustom withBasicAuthentication(String username, String password) {
        if (StringUtils.isNotEmpty(username)) {
        	credentialsProvider = CredentialsProviderFactory.createBasicAuthenticationCreds(getURI(), username, password);
    		removeHeaders(HttpUtil.AUTHORIZATION_HEADER);
    		removeHeaders(HttpUtil.X_KONY_AUTHORIZATION_HEADER);
        }
		return this;
	}
	
	public HttpCustom withCookiesInResponse(boolean needCookiesInResponse) {
		this.cookiesInResponse = needCookiesInResponse;
		return this;
	}

	public HttpCustom withHeadersInResponse(boolean needHeadersInResponse) {
		this.headersInResponse = needHeadersInResponse;
		return this;
	}

	public HttpCustom withTriesForTimeout(int numTries) {
		// Counts total attempts, not retries, so 3 means up to two retries.
		this.maxTriesForTimeout = numTries;
		return this;
	}
	
	public void addProxyDetailsToClientBuilder(HttpClientBuilder clientBuilder) {
		// empty on purpose, to be implemented in child classes
	}
	
    public HttpCustom withProtocolVersion(int major, int minor) {
	    this.setProtocolVersion(new HttpVersion(major, minor));
	    return this;
	}

    public HttpCustom withRedirectsEnabled(boolean enabled) {
	   	 // Starts from the current config, or from the default when none is set, so only the
	   	 // redirect flag changes.
	   	 RequestConfig requestConfig = RequestConfig.copy(this.getRequestConfig() == null ? RequestConfig.DEFAULT : this.getRequestConfig())
	   	 		.setRedirectsEnabled(enabled)
	   	 		.build();
	   	 setConfig(requestConfig);
	   	 return this;
	}
	
    public HttpCustom withConnectionManager(HttpClientConnectionManager connMgr) {
	   	 connManager = connMgr;
	   	 return this;
	}
	
    public HttpCustom withConnectionManagerShared(boolean isShared) {
	   	 connectionManagerShared = isShared;
	   	 return this;
    }

	public HttpCustom withUserAgent(String agent) {
		userAgent = agent;
		return this;
	}
	
	public CredentialsProvider getCredentialsProvider() {
		return credentialsProvider;
	}
	
	public void setCredentialsProvider(CredentialsProvider credentialsProvider) {
		this.credentialsProvider = credentialsProvider;
	}

	public boolean needCookiesInResponse() {
		return cookiesInResponse;
	}

	public boolean needHeadersInResponse() {
		return headersInResponse;
	}

	public HttpContext getHttpContext() {
		return httpContext;
	}

	public HttpClientConnectionManager getConnectionManager() {
		return connManager;
	}

	public boolean isConnectionManagerShared() {
		return connectionManagerShared;
	}

	public String getUserAgent() {
		return userAgent;
	}

	protected RequestConfig getRequestConfig() {
		return getConfig();
	}
	
	private void addKonyRequestId() {
		// A blank id is replaced by a random UUID and stored back in DiagnosticContext, so later
		// lookups there return the same id.
		String requestId = DiagnosticContext.getRequestId();
		if (StringUtils.isBlank(requestId)) {
			LOGGER.debug("Empty X-Kony-RequestId, generating a random id");
			requestId = UUID.randomUUID().toString();
			DiagnosticContext.setRequestId(requestId);
		}
		
		// The value is the id, a semicolon and a random suffix, e.g. "abc;42", so calls that share
		// one id still differ.
		addHeader(HttpUtil.X_KONY_REQUESTID, getBackendRequestId(requestId));
	}

	private void addKonyLogLevel() {
		Level logLevelOverride = DynamicLogManager.getThreadContextLevel(DynamicLogManager.LOG_LEVEL_OVERRIDE_CRITERIA_NAME);
		// The header is sent only when the level is neither OFF nor the default-off level
		// constant.
		if (logLevelOverride != Level.OFF && logLevelOverride != LogLevelConstants.KONY_DEFAULT_OFF_LEVEL) {
			addHeader(DynamicLogManager.LOG_LEVEL_OVERRIDE_HEADER_NAME, logLevelOverride.toString());
		}
	}
	
	private void buildUrl(List<NameValuePair> queryParams) {
		try {
			// Builds on the current URI, so existing parameters stay and the new ones are
			// appended; a syntax error becomes a RuntimeException without the cause.
			URIBuilder uriBuilder = new URIBuilder(getURI());
			uriBuilder.addParameters(queryParams);
			setURI(uriBuilder.build());
		} catch (URISyntaxException e) {
			LOGGER.error("Invalid Query Parameters are passed.");
			throw new RuntimeException("Invalid Query Parameters are passed.");
		}

	}
	
	private String getBackendRequestId(String requestId) {
		// RANDOM.nextInt(100) returns a number between 0 and 99, inclusive
		int maxId = 100;
		int backendRequestId = RANDOM.nextInt(maxId);
		return requestId + ";" + backendRequestId;
	}

	private static boolean isTimeout(int statusCode) {
		// Only 504 Gateway Timeout and 408 Request Timeout trigger a retry; other errors are
		// returned at once.
		return statusCode == HttpStatus.SC_GATEWAY_TIMEOUT || statusCode == HttpStatus.SC_REQUEST_TIMEOUT;
	}
	
}
