/*
 * Reads one network analysis message from a JSON object and compares messages by their type and
 * text. fromJson returns null unless the parser is on an object start. It skips unknown keys
 * whole, so nested values do not derail the loop.
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.internal.util.JsonUtil;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A message of a network analysis solve: its type (0 informative, 50 warning, 100 error...) and
 * its text.
 */
@Deprecated
public class NAMessage {
	private int type;
	private String description;

	public int getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public static NAMessage fromJson(JsonParser jp) throws Exception {
		if (!JsonUtil.isObjectStart(jp))
			return null;
		NAMessage message = new NAMessage();
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken();
			// A message without "type" keeps 0, the same as an informative message.
			if ("type".equals(name)) {
				message.type = jp.getIntValue();
			} else if ("description".equals(name)) {
				message.description = jp.getText();
			} else {
				jp.skipChildren();
			}
		}
		return message;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, a null description counting as 0, so equal messages
		// hash alike.
		return 31 * type + (description == null ? 0 : description.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		NAMessage other = (NAMessage) obj;
		return type == other.type
				&& (description == null ? other.description == null : description.equals(other.description));
	}
}
