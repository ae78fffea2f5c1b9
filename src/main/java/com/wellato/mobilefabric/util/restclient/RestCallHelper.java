/*
 * Executes an HttpCustom request with a freshly built Apache HttpClient and returns the outcome as
 * a JAX-RS Response. Each call configures a client from the request's connection manager,
 * credentials, user agent and proxy settings, follows 302 replies by rewriting the request's URL
 * and retrying, then copies the status and fully read body into the response, adding all headers
 * or only cookie headers when the request asks. execute wraps invoke, logging the result and
 * turning exceptions into 504 or 500 responses instead of throwing.
 */
package com.wellato.mobilefabric.util.restclient;

import com.wellato.mobilefabric.util.HttpCustom;
import com.wellato.mobilefabric.util.HttpUtil;

import java.io.IOException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class RestCallHelper {
	private static final Logger LOGGER = Logger.getLogger(RestCallHelper.class);
	private static final String LOCATION = "Location";
	private static final int MAX_REDIRECTS = 50;

	/**
	 * Exceptions come back as responses, not throws: a NoHttpResponseException becomes 504 and
	 * anything else, including the redirect limit's ClientProtocolException, becomes 500, each
	 * with the exception message as body.
	 */
	public Response execute(HttpCustom method) {
		Response apiResponse;
		try {
			apiResponse = invoke(method);
			logResponse(method.getMethod(), method.getURI().toString(), apiResponse);
		} catch (NoHttpResponseException e) {
			apiResponse = toTimeoutResponse(method.getMethod(), method.getURI().toString(), e);
		} catch (Exception e) {
			apiResponse = toResponse(method.getMethod(), method.getURI().toString(), e);
		}
		return apiResponse;
	}

	public Response invoke(HttpCustom method) throws IOException {
		return invoke(method, 0);
	}

	/**
	 * redirects counts hops already taken: with MAX_REDIRECTS at 50, fifty 302 replies are
	 * followed and a fifty-first throws ClientProtocolException.
	 */
	private Response invoke(HttpCustom method, int redirects) throws IOException {
		LOGGER.info(method);
		HttpClientBuilder clientBuilder = createClientBuilder();
		addConnectionManagerToClientBuilder(clientBuilder, method);
		addCredentialsProviderToClientBuilder(clientBuilder, method);
		addUserAgentToClientBuilder(clientBuilder, method);
		method.addProxyDetailsToClientBuilder(clientBuilder);
		CloseableHttpClient httpclient = clientBuilder.build();
		// On a 302, unless the request disables redirects, the method's URL is overwritten and invoke recurses, at most
		// MAX_REDIRECTS times. The caller's method object therefore ends up pointing at the last location. This response
		// and client close only after the recursive call returns.
		try (CloseableHttpResponse response = httpclient.execute(method, method.getHttpContext());){
			// A request with no RequestConfig is treated as allowing redirects; only status 302 is
			// followed here.
			if (redirectionNeeded(response) && (method.getConfig() == null || method.getConfig().isRedirectsEnabled())) {
				if (redirects >= MAX_REDIRECTS) {
					throw new ClientProtocolException("Maximum redirects (" + MAX_REDIRECTS + ") exceeded");
				}
				updateMethodWithRedirectedLocation(method, response);
				return invoke(method, redirects + 1);
			}
			return buildResponse(method, response);
		} finally {
			httpclient.close();
		}
	}

	/**
	 * Protected so a subclass can supply its own builder; useSystemProperties lets JVM proxy and
	 * TLS system properties shape the client.
	 */
	protected HttpClientBuilder createClientBuilder() {
		return HttpClients.custom().useSystemProperties();
	}

	private static Response buildResponse(HttpCustom method, CloseableHttpResponse response) throws IOException {
		// needHeadersInResponse wins: when set, every header is copied and the cookie-only filter
		// is skipped; with neither flag the response carries just status and body.
		ResponseBuilder responseBuilder = getResponseBuilder(response);
		if (method.needHeadersInResponse()) {
			addHeadersToResponseBuilder(responseBuilder, response);
		} else if (method.needCookiesInResponse()) {
			addCookiesToResponseBuilder(responseBuilder, response);
		}
		return responseBuilder.build();
	}

	/**
	 * The body is read fully here because the Apache response closes when invoke's try block
	 * exits. A content type HttpUtil.isDownloadable accepts stays as bytes typed octet-stream;
	 * anything else, including no content type, is decoded to a String.
	 */
	private static ResponseBuilder getResponseBuilder(CloseableHttpResponse response) throws IOException {
		int statusCode = response.getStatusLine().getStatusCode();
		ResponseBuilder builder = Response.status(statusCode);
		HttpEntity entityObj = response.getEntity();
		if (entityObj == null) {
			return builder;
		}
		Header contentHeader = entityObj.getContentType();
		if (contentHeader != null) {
			String contentType = contentHeader.getValue();
			if (HttpUtil.isDownloadable(contentType)) {
				return builder.type(MediaType.APPLICATION_OCTET_STREAM).entity(EntityUtils.toByteArray(entityObj));
			}
		}
		return builder.entity(EntityUtils.toString(entityObj));
	}

	private static boolean redirectionNeeded(HttpResponse response) {
		return response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY;
	}

	private static void updateMethodWithRedirectedLocation(HttpCustom method, HttpResponse response) {
		// For example, a 302 answering .../api/x with Location: login moves the request to
		// .../api/login.
		String redirectLocation = response.getFirstHeader(LOCATION).getValue();
		// A relative location is resolved against the URL that answered.
		method.withURL(method.getURI().resolve(redirectLocation).toString());
	}

	private static void addCredentialsProviderToClientBuilder(HttpClientBuilder clientBuilder, HttpCustom method) {
		if (method.getCredentialsProvider() != null) {
			clientBuilder.setDefaultCredentialsProvider(method.getCredentialsProvider());
		}
	}

	private void addUserAgentToClientBuilder(HttpClientBuilder clientBuilder, HttpCustom method) {
		if (StringUtils.isNotBlank(method.getUserAgent())) {
			clientBuilder.setUserAgent(method.getUserAgent());
		}
	}

	private static void addHeadersToResponseBuilder(ResponseBuilder builder, CloseableHttpResponse response)
			throws IOException {
		Header[] allHeaders = response.getAllHeaders();
		if (allHeaders != null) {
			for (Header eachHeader : allHeaders) {
				builder.header(eachHeader.getName(), eachHeader.getValue());
			}
		}
	}

	private static void addCookiesToResponseBuilder(ResponseBuilder builder, CloseableHttpResponse response)
			throws IOException {
		Header[] allHeaders = response.getAllHeaders();
		if (allHeaders != null) {
			for (Header eachHeader : allHeaders) {
				addCookieOrHeader(builder, eachHeader);
			}
		}
	}

	/**
	 * Set-Cookie, matched ignoring case, is rebuilt as an HttpOnly cookie; any other header whose
	 * name contains "cookie" is copied as is, and all remaining headers are dropped.
	 */
	private static void addCookieOrHeader(ResponseBuilder builder, Header header) {
		if (CookiesUtil.SET_COOKIE.equalsIgnoreCase(header.getName())) {
			CookiesUtil.addCookiesToResponseBuilder(builder, header);
		} else if (header.getName().toLowerCase().contains("cookie")) {
			builder.header(header.getName(), header.getValue());
		}
	}

	/**
	 * When shared is true, closing the per-call client in invoke does not shut down this manager,
	 * so it can serve later calls.
	 */
	private static void addConnectionManagerToClientBuilder(HttpClientBuilder clientBuilder, HttpCustom method) {
		if (method.getConnectionManager() != null) {
			clientBuilder.setConnectionManager(method.getConnectionManager());
			clientBuilder.setConnectionManagerShared(method.isConnectionManagerShared());
		}
	}

	private static void logResponse(String method, String url, Response response) {
		final int familyGroup = 100;
		// Integer division groups by status family: 204 / 100 is 2 and logs at debug, while 302 or
		// 404 gives 3 or 4 and logs an error including the body.
		boolean success = response.getStatus() / familyGroup == 2;
		if (success) {
			LOGGER.debug(String.format("%s call to '%s' was successfull", method, url));
		} else {
			LOGGER.error(String.format("%s call to '%s' failed with status code %d. Details: %s", method, url,
					response.getStatus(), response.getEntity()));
		}
	}

	private static Response toResponse(String method, String url, Exception ex) {
		LOGGER.error(String.format("%s call to '%s' failed with error: %s", method, url, ex.getMessage()), ex);
		return Response.serverError().entity(ex.getMessage()).build();
	}

	private static Response toTimeoutResponse(String method, String url, Exception ex) {
		LOGGER.error(String.format("%s call to '%s' failed with error: %s", method, url, ex.getMessage()), ex);
		return Response.status(HttpStatus.SC_GATEWAY_TIMEOUT).entity(ex.getMessage()).build();
	}
}
