package com.esri.core.tasks.oauth;

import java.util.Map;

/**
 * Token request parameters for three grant kinds: user authorization code, application client
 * credentials, or device registration.
 */
public class GetTokenTaskParameters extends OAuthTaskParameters {

	private static final String AUTH_URL_FORMAT = "%s/oauth2/authorize?client_id=%s&response_type=code&redirect_uri=%s";
	private static final long serialVersionUID = 1L;
	
	private enum AuthType {
		USER,
		APPLICATION,
		DEVICE
	}
	
	private String _authorizationCode;
	private String _redirectUri;
	private AuthType _authType;
	
	/**
	 * Requests an application token (client credentials grant).
	 * @param appSecret secret from app registration
	 * @param appId id from app registration
	 */
	public GetTokenTaskParameters( String appSecret, String appId) {
		_appSecret = appSecret;
		_appId = appId;
		_authType = AuthType.APPLICATION;
	}
	
	/**
	 * Requests a user token from an authorization code, using the out-of-band redirect URI.
	 * @param authCode authorization code
	 * @param appSecret secret from app registration
	 * @param appId id from app registration
	 */
	public GetTokenTaskParameters( String authCode, String appSecret, String appId) {
		this(authCode, appSecret, appId, null);
	}
	
	/**
	 * Requests a user token from an authorization code.
	 * @param authCode authorization code
	 * @param appSecret secret from app registration
	 * @param appId id from app registration
	 * @param redirectUri redirect URI; the out-of-band URI is used when null or empty
	 */
	public GetTokenTaskParameters( String authCode, String appSecret, String appId, String redirectUri) {
		_authorizationCode = authCode;
		_appSecret = appSecret;
		_appId = appId;
		// Falls back to the OAuth 2.0 out-of-band redirect URI, which must match the one used in
		// the authorization URL.
		_redirectUri = (redirectUri!=null && !redirectUri.isEmpty())?redirectUri:"urn:ietf:wg:oauth:2.0:oob";
		_authType = AuthType.USER;
	}
	
	/**
	 * Requests a device registration.
	 * @param appId id from app registration
	 */
	public GetTokenTaskParameters( String appId){
		_appId = appId;
		_authType = AuthType.DEVICE;
	}
	
	@Override
	public Map<String, String> generateRequestParams() throws Exception {
		Map<String,String> params = super.generateRequestParams();
		
		// The base class supplies client_id and, only when non-empty, client_secret.
		switch (_authType){
		case USER:
			params.put("grant_type", "authorization_code");
			params.put("code", _authorizationCode);
			params.put("redirect_uri", _redirectUri);
			break;
		case APPLICATION:
			params.put("grant_type", "client_credentials");
			break;
		case DEVICE:
			params.put("grant_type", "device");
			break;
		}
		return params;
	}

	@Override
	public boolean validate() {
		boolean ret = super.validate();
		
		if (ret) {
			switch (_authType){
			case DEVICE:
				ret = true;
				break;
			default:
				ret = true;
				// A user or application request passes if it has either a code or a secret. An
				// application request has no code, so it then needs a secret.
				if (stringNullOrEmpty(_authorizationCode) && stringNullOrEmpty(_appSecret))
					ret = false;
				break;
			}
		}
		
		return ret;
	}
	
	public boolean isRegisterDevice(){
		return (_authType == AuthType.DEVICE);
	}
	
	public static String getAuthorizationUrl(String sharingUrl, String appId){
		return String.format(AUTH_URL_FORMAT, makeHttps(sharingUrl), appId, "urn:ietf:wg:oauth:2.0:oob");
	}
	
	/**
	 * A null or empty redirect URL uses the same out-of-band URI as the user-token constructor,
	 * keeping the two steps matched.
	 */
	public static String getAuthorizationUrl(String sharingUrl, String appId, String redirectUrl){
		return String.format(AUTH_URL_FORMAT, makeHttps(sharingUrl), appId, (redirectUrl!=null && !redirectUrl.isEmpty())?redirectUrl:"urn:ietf:wg:oauth:2.0:oob");
	}
	
	private static String makeHttps(String portalUrl){
		String url = portalUrl;
		
		if (url.contains("http://"))
			url = url.replace("http://", "https://");
		
		return url;
	}
}
