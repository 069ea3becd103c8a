/*
 * Stand-in: the request layer (RequestHandler) under the short names that part of this
 * repository calls.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.io.UserCredentials;

import java.util.Map;

import org.codehaus.jackson.JsonParser;

public class h extends RequestHandler {

	public static JsonParser a(String url, Map<String, String> params, UserCredentials credentials) throws Exception {
		return requestJson(url, params, credentials);
	}

	public static JsonParser a(String url, Map<String, String> params, String token) throws Exception {
		return getParser(url, params, token);
	}
}
