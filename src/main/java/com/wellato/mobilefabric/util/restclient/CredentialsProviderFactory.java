package com.wellato.mobilefabric.util.restclient;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;

public final class CredentialsProviderFactory {
	/**
	 * AuthScope.ANY offers these credentials to every host, port and realm that challenges the
	 * client.
	 */
	public static CredentialsProvider createBasicAuthenticationCreds(String userName, String password) {
		Credentials creds = new UsernamePasswordCredentials(userName, password);
		return createCredentialsProvider(AuthScope.ANY, creds);
	}
	
	private static CredentialsProvider createCredentialsProvider(AuthScope authScope, Credentials creds) {
		CredentialsProvider credsProvider = new BasicCredentialsProvider();
		credsProvider.setCredentials(authScope, creds);
		return credsProvider;
	}
	
	private CredentialsProviderFactory() {
	}
}
