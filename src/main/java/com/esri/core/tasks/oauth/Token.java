/*
 * Holds an OAuth token response, built either from given values or by parsing the server's JSON
 * object. The parser constructor fills fields from matching keys, hands the nested device object
 * to parseDevice, and skips other keys. The getters return the stored values unchanged.
 */
package com.esri.core.tasks.oauth;

import com.esri.core.internal.util.JsonUtil;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class Token{
	private String _accessToken;
	private String _tokenType;
	private String _refreshToken;
	private String _deviceId; // technically belongs in the device object but is most useful here
	private int _expiresIn;
	private String _username;
	private boolean _allSSL;

	public Token(String accessToken, String tokenType, String refreshToken, int expiresIn) {
		this(accessToken, tokenType, refreshToken, null, expiresIn);
	}
	
	public Token(String accessToken, String tokenType, String refreshToken, String deviceId, int expiresIn) {
		_accessToken = accessToken;
		_tokenType = tokenType;
		_refreshToken = refreshToken;
		_deviceId = deviceId;
		_expiresIn = expiresIn;
	}

	/**
	 * Parse errors are printed and swallowed, so a bad response still yields a Token with the
	 * fields read before the failure and defaults (null, 0, false) for the rest.
	 */
	public Token(JsonParser jp) 
	{
    	try {
    		if (JsonUtil.isObjectStart(jp)) {
    			while (jp.nextToken() != JsonToken.END_OBJECT) {
    			    String fieldname = jp.getCurrentName();

    			    // The device key is handled before advancing to its value because parseDevice
    			    // consumes the nested object's tokens itself.
    			    if ("device".equals(fieldname)) {
    			    	parseDevice(jp);
    			    }
    			    else {
	    			    jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
	    			    if ("deviceToken".equals(fieldname)){
	    			    	// ignored
	    			    }
	    			    else if ("access_token".equals(fieldname)) {
	    			    	_accessToken = jp.getText();
	    			    }
	    			    else if ("token_type".equals(fieldname)) {
	    			    	_tokenType = jp.getText();
	    			    }
	    			    else if ("expires_in".equals(fieldname)) {
	    			    	// expires_in is read as an int; with no such key it stays 0.
	    			    	_expiresIn = jp.getIntValue();
	    			    }
	    			    else if ("refresh_token".equals(fieldname)) {
	    			    	_refreshToken = jp.getText();
	    			    }
	    			    else if ("username".equals(fieldname)) {
	    			    	_username = jp.getText();
	    			    }
	    			    else if ("ssl".equals(fieldname)) {
	    			    	_allSSL = jp.getBooleanValue();
	    			    }
	    			    else {
	    			        jp.skipChildren();
	    			    }
    			    }
    			}
    		}
    	} catch (JsonParseException e1) {
    		e1.printStackTrace();
    	} catch (IOException e1) {
    		e1.printStackTrace();
    	} catch (Exception e1) {
    		e1.printStackTrace();
    	}
    }

	/**
	 * Advances token by token until the first END_OBJECT, setting _deviceId whenever the current
	 * name is deviceId.
	 */
	private void parseDevice(JsonParser jp) throws IOException {
		while (jp.nextToken() != JsonToken.END_OBJECT) {
		    String fieldname = jp.getCurrentName();
		    if ("deviceId".equals(fieldname)) {
		    	_deviceId = jp.getText();
		    }
		}
	}
	
	public String getAccessToken() {
		return _accessToken;
	}
	
	public String getDeviceId(){
		return _deviceId;
	}
	
	public String getTokenType() {
		return _tokenType;
	}
	
	public int getExpiresIn() {
		return _expiresIn;
	}
	
	public String getRefreshToken(){
		return _refreshToken;
	}
	
	public String getUsername(){
		return _username;
	}

	public boolean isAllSSL()
	{
		return _allSSL;
	}
}
