/*
 * Stand-in for the SDK's request setup, written from its uses in this
 * repository: it gives what a request to a URL needs from the credentials, here the token.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.io.UserCredentials;

public class RequestHandlerFactory {

	/** The token to send to url; null without credentials or without a token in them. */
	public static String create(String url, UserCredentials credentials) {
		return credentials == null ? null : credentials.getToken();
	}
}
