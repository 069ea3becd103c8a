/*
 * Stand-in for the SDK's user credentials, written from their uses in this repository: a token
 * that the request layer sends with each request, and a copy for tasks that keep their own.
 */
package com.esri.core.io;

import java.io.Serializable;

public class UserCredentials implements Serializable {

	private static final long serialVersionUID = 1L;

	private String token;

	public void setUserToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public UserCredentials getCopy() {
		UserCredentials copy = new UserCredentials();
		copy.token = token;
		return copy;
	}
}
