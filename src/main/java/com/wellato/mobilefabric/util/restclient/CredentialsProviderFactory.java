package com.wellato.mobilefabric.util.restclient;

import java.net.URI;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;

public final class CredentialsProviderFactory {
	/**
	 * These credentials are offered only to the target's host (and its port, when the URI names
	 * one), not to hosts that a redirect leads to. A null target offers them to every host.
	 */
	public static CredentialsProvider createBasicAuthenticationCreds(URI target, String userName, String password) {
		Credentials creds = new UsernamePasswordCredentials(userName, password);
		return createCredentialsProvider(target == null ? AuthScope.ANY : new AuthScope(target.getHost(), target.getPort()), creds);
	}
	
	private static CredentialsProvider createCredentialsProvider(AuthScope authScope, Credentials creds) {
		CredentialsProvider credsProvider = new BasicCredentialsProvider();
		credsProvider.setCredentials(authScope, creds);
		return credsProvider;
	}
	
	private CredentialsProviderFactory() {
	}
}
