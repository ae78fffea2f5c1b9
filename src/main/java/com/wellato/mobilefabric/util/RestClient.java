package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.util.restclient.HttpEntityBuilder;
import com.wellato.mobilefabric.util.restclient.RestCallHelper;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.apache.http.HttpEntity;

/**
 * Generic HTTP Rest Client API
 *
 */

public class RestClient {

	/**
	 * Lets a DELETE travel as a POST; see deleteViaPostWithURL.
	 */
	public static final String X_HTTP_METHOD_OVERRIDE = "X-HTTP-Method-Override";
	/**
	 * One helper instance is shared by every request this client builds.
	 */
	private RestCallHelper restCallHelper = new RestCallHelper();

	/**
	 * GET without authorization header
	 */
	public Response getNoAuth(String url, Map<String, String> queryParams, boolean needCookiesInResponse) {
		// Never adds an authorization header.
		return getWithURL(url).withQueryParameters(queryParams).withCookiesInResponse(needCookiesInResponse).execute();
	}

	/**
	 * @param url
	 * @return response - HTTP Response
	 */
	public Response get(String url) {
		// Overloads without a token take it from getIdentityServiceToken, which returns null
		// unless a subclass overrides it.
		return get(url, getIdentityServiceToken());
	}

	/**
	 * @param url
	 * @param authBearerToken
	 * @return response - HTTP Response
	 */
	public Response get(String url, String authBearerToken) {
		return getWithURL(url).withAuthorizationHeader(authBearerToken).execute();
	}

	/**
	 * @param url
	 * @param queryParams
	 * @return response - HTTP Response
	 */
	public Response get(String url, Map<String, String> queryParams, String authBearerToken) {
		return getWithURL(url).withAuthorizationHeader(authBearerToken).withQueryParameters(queryParams).execute();
	}

	/**
	 * @param url
	 * @param queryParams
	 * @return response - HTTP Response
	 */
	public Response get(String url, Map<String, String> queryParams) {
		return get(url, queryParams, getIdentityServiceToken());
	}

	/**
	 * @param url
	 * @param queryParams
	 * @param headers
	 * @return response - HTTP Response
	 */
	public Response getWithQueryParamsAndWithAdditionalHeaders(String url, Map<String, String> queryParams,
			Map<String, String> headers) {
		return getWithURL(url).withQueryParameters(queryParams).withAdditionalHeaders(headers).execute();
	}

	/**
	 * @param url
	 * @param queryParams
	 * @param headers
	 * @return
	 */
	public Response getWithQueryParamsWithMultipleKeysAndWithAdditionalHeaders(String url,
			Map<String, List<String>> queryParams, Map<String, String> headers) {
		// Unlike the other GET variants, this one asks for cookies in the response.
		return getWithURL(url).withMultipleKeyQueryParameters(queryParams).withAdditionalHeaders(headers)
				.withCookiesInResponse(true).execute();
	}

	/**
	 * @param url
	 * @param payload
	 * @return HTTP Response
	 */
	public Response postNoAuth(String url, String payload) {
		return postNoAuth(url, payload, null);
	}

	/**
	 * @param url
	 * @param payload
	 * @return HTTP Response
	 */
	public Response postNoAuth(String url, String payload, Map<String, String> headers) {
		return postWithURL(url).withJsonPayload(payload).withAdditionalHeaders(headers).execute();
	}

	/**
	 * @param url
	 * @param payload
	 * @return HTTP Response
	 */
	public Response postBasicAuth(String url, String payload, String username, String password) {
		return postWithURL(url).withJsonPayload(payload).withBasicAuthentication(username, password).execute();
	}

	/**
	 * @param url
	 * @param payload
	 * @return HTTP Response
	 */
	public Response post(String url, String payload) {
		// Sends the payload as a string entity through postEntity, not through withJsonPayload as
		// the three-argument post does.
		return postEntity(url, HttpEntityBuilder.stringEntity(payload));
	}

	/**
	 * @param url
	 * @param payload
	 * @return HTTP Response
	 */
	public Response post(String url, String payload, String authBearerToken) {
		return postWithURL(url).withJsonPayload(payload).withAuthorizationHeader(authBearerToken).execute();
	}

	/**
	 * @param url
	 * @param postEntity
	 * @return HTTP Response
	 */
	public Response postEntity(String url, HttpEntity postEntity) {
		return postEntity(url, postEntity, getIdentityServiceToken());
	}

	/**
	 * @param url
	 * @param postEntity
	 * @param authbearerToken
	 * @return
	 */
	public Response postEntity(String url, HttpEntity postEntity, String authbearerToken) {
		return postWithURL(url).withEntity(postEntity).withAuthorizationHeader(authbearerToken).execute();
	}

	/**
	 * @param url
	 * @param postEntity
	 * @param headers
	 * @return
	 */
	public Response postEntity(String url, HttpEntity postEntity, Map<String, String> headers, String authbearerToken) {
		// This variant also asks for cookies in the response; the two- and three-argument
		// postEntity do not.
		return postWithURL(url).withEntity(postEntity).withAuthorizationHeader(authbearerToken)
				.withAdditionalHeaders(headers).withCookiesInResponse(true).execute();
	}

	/**
	 * @param url
	 * @param postEntity
	 * @param headers
	 * @return
	 */
	public Response postEntity(String url, HttpEntity postEntity, Map<String, String> headers) {
		return postEntity(url, postEntity, headers, getIdentityServiceToken());
	}

	/**
	 * @param url
	 * @param headers
	 * @return
	 */
	public Response deleteNoAuth(String url, Map<String, String> headers) {
		return deleteWithURL(url).withAdditionalHeaders(headers).execute();
	}

	/**
	 * Sends a POST with the method override header set to DELETE
	 * 
	 * @param url
	 * @param basicAuthUser
	 * @param basicAuthPassword
	 * @return
	 */
	public Response deleteViaPostBasicAuth(String url, String basicAuthUser, String basicAuthPassword) {
		// The server receives a POST carrying X-HTTP-Method-Override: DELETE.
		return deleteViaPostWithURL(url).withBasicAuthentication(basicAuthUser, basicAuthPassword).execute();
	}
	
	/**
	 * @param url
	 * @param basicAuthUser
	 * @param basicAuthPassword
	 * @return
	 */
	public Response deleteBasicAuth(String url, String basicAuthUser, String basicAuthPassword) {
		return deleteWithURL(url).withBasicAuthentication(basicAuthUser, basicAuthPassword).execute();
	}

	/**
	 * @param url
	 * @param payload
	 * @param authToken
	 * @return
	 */
	public Response delete(String url, String payload, String authToken) {
		return deleteWithURL(url).withAuthorizationHeader(authToken).withJsonPayload(payload).execute();
	}

	/**
	 * @param url
	 * @return
	 */
	public Response delete(String url) {
		// No payload. The token still comes from getIdentityServiceToken through delete(url,
		// payload).
		return delete(url, null);
	}

	/**
	 * @param url
	 * @param payload
	 * @return
	 */
	public Response delete(String url, String payload) {
		return delete(url, payload, getIdentityServiceToken());
	}

	/**
	 * @param url
	 * @param payload
	 * @param authToken
	 * @return
	 */
	public Response put(String url, String payload, String authToken) {
		return putWithURL(url).withJsonPayload(payload).withAuthorizationHeader(authToken).execute();
	}

	/**
	 * @param url
	 * @param payload
	 * @return
	 */
	public Response put(String url, String payload) {
		return put(url, payload, getIdentityServiceToken());
	}

	public Response putEntity(String url, HttpEntity postEntity, Map<String, String> headers, String authbearerToken) {
		// Like postEntity with headers, this asks for cookies in the response.
		return putWithURL(url).withEntity(postEntity).withAuthorizationHeader(authbearerToken)
				.withAdditionalHeaders(headers).withCookiesInResponse(true).execute();
	}

	public Response putEntity(String url, HttpEntity postEntity, Map<String, String> headers) {
		return putEntity(url, postEntity, headers, getIdentityServiceToken());
	}

	public HttpCustom createGet() {
		return createHttpMethod("GET");
	}

	public HttpCustom createPost() {
		return createHttpMethod("POST");
	}

	public HttpCustom createDelete() {
		return createHttpMethod("DELETE");
	}

	public HttpCustom createPut() {
		return createHttpMethod("PUT");
	}

	public HttpCustom getWithURL(String url) {
		return createGet().withURL(url);
	}

	public HttpCustom postWithURL(String url) {
		return createPost().withURL(url);
	}

	public HttpCustom deleteWithURL(String url) {
		return createDelete().withURL(url);
	}

	public HttpCustom deleteViaPostWithURL(String url) {
		// The underlying method stays POST; only the override header signals DELETE.
		return postWithURL(url).withAdditionalHeader(X_HTTP_METHOD_OVERRIDE, "DELETE");
	}

	public HttpCustom putWithURL(String url) {
		return createPut().withURL(url);
	}
	
	/**
	 * Returns null by default. Every overload without an explicit token relies on this.
	 */
	public String getIdentityServiceToken() {
        return null;
	}

	protected RestCallHelper getRestCallHelper() {
		return restCallHelper;
	}
	
	/**
	 * Each call returns a new builder, so builders are never shared between requests, while all of
	 * them use the same restCallHelper. Subclasses can override this to customize request
	 * creation.
	 */
	protected HttpCustom createHttpMethod(String method) {
		return new HttpCustom(method, restCallHelper);
	}
}
