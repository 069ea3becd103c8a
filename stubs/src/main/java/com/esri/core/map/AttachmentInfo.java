/*
 * Stand-in for the SDK's attachment information, written from its uses in this repository: an
 * attachment of a local table's feature, read from the engine's JSON (name, contentType).
 */
package com.esri.core.map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class AttachmentInfo {

	private String name;
	private String contentType;

	/** Reads the object the parser is on. */
	public static AttachmentInfo fromJson(JsonParser p) throws Exception {
		AttachmentInfo info = new AttachmentInfo();
		while (p.nextToken() == JsonToken.FIELD_NAME) {
			String field = p.getCurrentName();
			p.nextToken();
			if ("name".equals(field)) {
				info.name = p.getText();
			} else if ("contentType".equals(field)) {
				info.contentType = p.getText();
			} else {
				p.skipChildren();
			}
		}
		return info;
	}

	public String getName() {
		return name;
	}

	public String getContentType() {
		return contentType;
	}
}
