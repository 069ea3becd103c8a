/*
 * Stand-in: RequestHandlerFactory under the short name that part of this repository calls.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.io.UserCredentials;

public class l extends RequestHandlerFactory {

	public static String a(String url, UserCredentials credentials) {
		return create(url, credentials);
	}
}
