/*
 * Holds the application ID and secret shared by the OAuth parameter classes, and supplies the base
 * request map that subclasses extend with their grant fields.
 */
package com.esri.core.tasks.oauth;

import com.esri.core.internal.tasks.TaskParameters;

import java.util.HashMap;
import java.util.Map;

public abstract class OAuthTaskParameters extends TaskParameters {

	private static final long serialVersionUID = 1L;
	protected String _appSecret;
	protected String _appId;

	@Override
	public Map<String, String> generateRequestParams() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_id", _appId);
	    // A null or empty secret is left out of the request rather than sent empty, while
	    // client_id is added in every case.
	    if (!stringNullOrEmpty(_appSecret))
	    	params.put("client_secret", _appSecret);

		return params;
	}

	@Override
	public boolean validate() {
		return !stringNullOrEmpty(_appId);
	}

	protected boolean stringNullOrEmpty(String theStr){
		return (theStr == null || theStr.isEmpty());
	}
	
	public String getAppSecret() {
		return _appSecret;
	}

	public String getAppId() {
		return _appId;
	}
}
