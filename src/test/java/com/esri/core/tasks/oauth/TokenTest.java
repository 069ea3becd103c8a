/*
 * Checks OAuth token requests and token parsing. Each parameter object is validated and turned
 * into a request map whose grant_type and fields depend on which constructor built it. Token is
 * read from a JSON parser, and the authorization URL is built from a portal address.
 */
package com.esri.core.tasks.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.esri.core.internal.util.JsonUtil;

import java.util.Map;

import org.junit.Test;

public class TokenTest {

	@Test
	public void tokenRequestsAndAnswers() throws Exception {
		// Three arguments make an authorization-code request. The out-of-band redirect URI is
		// expected in the map although it is never passed in.
		GetTokenTaskParameters user = new GetTokenTaskParameters("code-1", "secret", "app");
		assertTrue(user.validate());
		Map<String, String> params = user.generateRequestParams();
		assertEquals("authorization_code", params.get("grant_type"));
		assertEquals("code-1", params.get("code"));
		assertEquals("urn:ietf:wg:oauth:2.0:oob", params.get("redirect_uri"));
		assertEquals("app", params.get("client_id"));
		assertEquals("secret", params.get("client_secret"));

		// An empty client secret still validates for a refresh. The request map then has no
		// client_secret key at all, not an empty one.
		RefreshTokenTaskParameters refresh = new RefreshTokenTaskParameters("", "app", "r-1");
		assertTrue(refresh.validate());
		params = refresh.generateRequestParams();
		assertEquals("refresh_token", params.get("grant_type"));
		assertEquals("r-1", params.get("refresh_token"));
		assertFalse(params.containsKey("client_secret"));

		// A missing app id fails every kind of request.
		assertFalse(new GetTokenTaskParameters("secret", null).validate());
		// A single argument is the device form, as with "app" below, so here it is a device
		// request with an empty app id.
		assertFalse(new GetTokenTaskParameters("").validate());
		assertFalse(new RefreshTokenTaskParameters("secret", "", "r-1").validate());

		// The nested extra object sits between known fields, so this checks that parsing steps
		// over it and still reads refresh_token, username and ssl after it.
		Token token = new Token(JsonUtil.createParser("{\"access_token\":\"a-1\",\"expires_in\":1800,"
				+ "\"extra\":{\"x\":[1]},\"refresh_token\":\"r-2\",\"username\":\"jan\",\"ssl\":true}"));
		assertEquals("a-1", token.getAccessToken());
		assertEquals(1800, token.getExpiresIn());
		assertEquals("r-2", token.getRefreshToken());
		assertEquals("jan", token.getUsername());
		assertTrue(token.isAllSSL());
		// deviceId is read from inside the device object, and fields absent from the JSON come
		// back as null.
		token = new Token(JsonUtil.createParser("{\"device\":{\"deviceId\":\"d-7\",\"client_id\":\"app\"},"
				+ "\"token_type\":\"bearer\"}"));
		assertEquals("d-7", token.getDeviceId());
		assertEquals("bearer", token.getTokenType());
		assertNull(token.getAccessToken());
	}

	@Test
	public void grantKindsNeedTheirOwnParts() throws Exception {
		// Two arguments, secret then app id, make a client-credentials request, and an empty
		// secret makes it invalid.
		GetTokenTaskParameters app = new GetTokenTaskParameters("secret", "app");
		assertEquals("client_credentials", app.generateRequestParams().get("grant_type"));
		assertFalse(new GetTokenTaskParameters("", "app").validate());
		GetTokenTaskParameters device = new GetTokenTaskParameters("app");
		assertTrue(device.validate());
		assertTrue(device.isRegisterDevice());
		assertEquals("device", device.generateRequestParams().get("grant_type"));
		// A refresh without a refresh token is invalid even with a secret and an app id.
		assertFalse(new RefreshTokenTaskParameters("secret", "app", null).validate());
		// The portal's http scheme becomes https, oauth2/authorize is appended, and the query
		// keeps client_id, response_type, redirect_uri in that order.
		assertEquals("https://portal.nl/sharing/oauth2/authorize?client_id=app&response_type=code&redirect_uri=app://cb",
				GetTokenTaskParameters.getAuthorizationUrl("http://portal.nl/sharing", "app", "app://cb"));
	}
}
