/*
 * Stand-in for the SDK's server error, written from its uses in this repository: the error of a
 * failed job, from the server's error object or from an exception, given back as a throwable.
 */
package com.esri.core.map;

import com.esri.core.io.EsriServiceException;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class ServerError {

	private final Throwable throwable;

	public ServerError(Exception e) {
		throwable = e;
	}

	public ServerError(String message) {
		throwable = new EsriServiceException(message);
	}

	/** Reads {"code":..,"message":..,"details":[..]} with the parser on its start. */
	public static ServerError fromJson(JsonParser parser) throws IOException {
		int code = -1;
		StringBuilder message = new StringBuilder();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String field = parser.getCurrentName();
			parser.nextToken();
			if ("code".equals(field)) {
				code = parser.getIntValue();
			} else if ("message".equals(field)) {
				message.insert(0, parser.getText());
			} else if ("details".equals(field) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					message.append(' ').append(parser.getText());
				}
			} else {
				parser.skipChildren();
			}
		}
		return new ServerError(new EsriServiceException(code, message.toString().trim()));
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
