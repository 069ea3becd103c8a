/*
 * Stand-in: JsonUtil under the short names that part of this repository calls.
 */
package com.esri.core.internal.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

public class c extends JsonUtil {

	public static JsonGenerator a(Writer writer) throws IOException {
		return createGenerator(writer);
	}

	public static JsonParser a(InputStream in) throws IOException {
		return readStream(in);
	}

	public static boolean b(JsonParser parser) throws IOException {
		return isObjectStart(parser);
	}

	public static JsonParser c(String json) throws IOException {
		return createParser(json);
	}
}
