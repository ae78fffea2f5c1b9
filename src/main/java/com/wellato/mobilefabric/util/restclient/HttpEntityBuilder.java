/*
 * Builds Apache request bodies: a JSON string entity, or a URL-encoded form from alternating name
 * and value arguments.
 */
package com.wellato.mobilefabric.util.restclient;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public final class HttpEntityBuilder {
	public static HttpEntity stringEntity(String payload) {
		// A null payload yields null rather than an empty body.
		return payload == null ? null : new StringEntity(payload, ContentType.APPLICATION_JSON);
	}

	public static HttpEntity urlEncodedFormEntity(String... formParametersNamesAndValues) {
		List<NameValuePair> parameters = new ArrayList<>();
		// Arguments are read in pairs, name then value, so ("user", "a", "pass", "b") becomes
		// user=a&pass=b; the count must be even.
		for (int i = 0; i < formParametersNamesAndValues.length; i += 2) {
			parameters.add(new BasicNameValuePair(formParametersNamesAndValues[i], formParametersNamesAndValues[i + 1]));
		}
		try {
			return new UrlEncodedFormEntity(parameters);
		} catch (UnsupportedEncodingException ex) {
			throw new MobileFabricRuntimeException("Error occured while creating entity", ex);
		}
	}

	private HttpEntityBuilder() {
	}
}
