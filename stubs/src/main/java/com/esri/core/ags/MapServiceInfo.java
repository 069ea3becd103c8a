/*
 * Stand-in for the SDK's map service description, written from its uses in this repository: it
 * reads a map service's JSON for its copyright text and descriptions.
 */
package com.esri.core.ags;

import com.esri.core.internal.util.JsonUtil;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class MapServiceInfo {

	private String copyrightText;
	private String description;
	private String serviceDescription;

	/** Reads the service JSON the parser is at (url: its address, unused here); null when it is not an object. */
	public static MapServiceInfo fromJson(JsonParser parser, String url) throws Exception {
		if (!JsonUtil.isObjectStart(parser)) {
			return null;
		}
		MapServiceInfo info = new MapServiceInfo();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("copyrightText".equals(name)) {
				info.copyrightText = parser.getText();
			} else if ("description".equals(name)) {
				info.description = parser.getText();
			} else if ("serviceDescription".equals(name)) {
				info.serviceDescription = parser.getText();
			} else {
				parser.skipChildren();
			}
		}
		return info;
	}

	public String getCopyrightText() {
		return copyrightText;
	}

	public String getDescription() {
		return description;
	}

	public String getServiceDescription() {
		return serviceDescription;
	}
}
