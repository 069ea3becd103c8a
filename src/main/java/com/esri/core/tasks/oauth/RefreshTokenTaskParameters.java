/*
 * Builds the parameters for exchanging a refresh token for a new access token, adding the
 * refresh_token grant to the base client ID and optional secret.
 */
package com.esri.core.tasks.oauth;

import java.util.Map;

public class RefreshTokenTaskParameters extends OAuthTaskParameters {

	private static final long serialVersionUID = 1L;
	// Fields
	private String _refreshToken;

	public RefreshTokenTaskParameters(String secretKey, String clientId, String refreshToken){
		_appSecret = secretKey;
		_appId = clientId;
		_refreshToken = refreshToken;
	}
	
	@Override
	public Map<String, String> generateRequestParams() throws Exception {
		Map<String,String> params = super.generateRequestParams();

		params.put("grant_type", "refresh_token");
		params.put("refresh_token", _refreshToken);

		return params;
	}

	@Override
	public boolean validate() {
		// Valid only when both the app ID and the refresh token are non-empty; the secret may be
		// missing.
		return super.validate() && !stringNullOrEmpty(_refreshToken);
	}

}
