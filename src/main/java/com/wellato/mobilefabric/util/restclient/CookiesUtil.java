/*
 * Moves cookies between JAX-RS responses and Apache HTTP headers: it reads Set-Cookie values into
 * a name-to-value map, rebuilds one Apache header as an HttpOnly cookie, or copies raw Set-Cookie
 * values across unchanged.
 */
package com.wellato.mobilefabric.util.restclient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.http.Header;
import org.apache.http.HeaderElement;

public final class CookiesUtil {

	public static final String SET_COOKIE = "Set-Cookie";

	/**
	 * Each value is parsed through its string form; a later cookie with the same name replaces an
	 * earlier one, and no Set-Cookie header yields an empty map.
	 */
	public static Map<String, String> fetchCookiesFromResponse(Response response) {
		MultivaluedMap<String, Object> responseMetadata = response.getMetadata();
		Map<String, String> cookiesMap = new HashMap<>();
		List<Object> allCookies = responseMetadata.get(SET_COOKIE);
		if (allCookies != null) {
			for (Object eachCookie : allCookies) {
				NewCookie newCookie = NewCookie.valueOf(eachCookie.toString());
				cookiesMap.put(newCookie.getName(), newCookie.getValue());
			}
		}
		return cookiesMap;
	}

	public static void addCookiesToResponseBuilder(ResponseBuilder responseBuilder, Header eachHeader) {
		// Only the header's first element is used and only its name and value are kept, so
		// attributes such as path or expiry are not carried into the rebuilt cookie.
		HeaderElement headerElement = eachHeader.getElements()[0];
		NewCookie newCookie = new NewCookie(headerElement.getName(), headerElement.getValue());
		responseBuilder.header(SET_COOKIE, newCookie.toString() + ";HttpOnly");
	}

	public static void copyCookiesToResponseBuilder(ResponseBuilder responseBuilder, Response response) {
		List<Object> headerValues = response.getMetadata().get(SET_COOKIE);
		if (headerValues != null) {
			for (Object headerValue : headerValues) {
				responseBuilder.header(SET_COOKIE, headerValue);
			}
		}
	}
	
	private CookiesUtil() {
	}
	
	
}
