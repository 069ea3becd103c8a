/*
 * Stand-in for the SDK's JSON helpers, written from their uses in this
 * repository: Jackson 1.x parsers and generators, the object-start check, and readers for
 * attributes and geometries in the map server's JSON.
 */
package com.esri.core.internal.util;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;

public class JsonUtil {

	private static final JsonFactory FACTORY = new MappingJsonFactory();

	public static JsonParser createParser(String json) throws IOException {
		return FACTORY.createJsonParser(json);
	}

	public static JsonParser createParser(byte[] json) throws IOException {
		return FACTORY.createJsonParser(json);
	}

	/** A parser over the stream; it reads the stream as the caller advances it. */
	public static JsonParser readStream(InputStream in) throws IOException {
		return FACTORY.createJsonParser(in);
	}

	public static JsonGenerator createGenerator(Writer writer) throws IOException {
		return FACTORY.createJsonGenerator(writer);
	}

	/** Moves a new parser onto its first token; true when the current token starts an object. */
	public static boolean isObjectStart(JsonParser parser) throws IOException {
		if (parser.getCurrentToken() == null) {
			parser.nextToken();
		}
		return parser.getCurrentToken() == JsonToken.START_OBJECT;
	}

	/** The ids as a JSON array, e.g. [0,2]; null for null. */
	public static String toJsonArray(int[] values) {
		if (values == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < values.length; i++) {
			sb.append(i > 0 ? "," : "").append(values[i]);
		}
		return sb.append(']').toString();
	}

	/** The map server's name of a geometry type, e.g. esriGeometryPolygon. */
	public static String toGeometryTypeString(Geometry.Type type) {
		switch (type) {
		case Point:
			return "esriGeometryPoint";
		case MultiPoint:
			return "esriGeometryMultipoint";
		case Line:
		case Polyline:
			return "esriGeometryPolyline";
		case Polygon:
			return "esriGeometryPolygon";
		case Envelope:
			return "esriGeometryEnvelope";
		default:
			return null;
		}
	}

	/** Reads the geometry object the parser is on, with its spatial reference. */
	public static MapGeometry readMapGeometry(JsonParser parser) {
		return GeometryEngine.jsonToGeometry(parser);
	}

	/** Reads the geometry object the parser is on; null for a JSON null. */
	public static Geometry parseGeometry(JsonParser parser) {
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			return null;
		}
		MapGeometry mapGeometry = readMapGeometry(parser);
		return mapGeometry == null ? null : mapGeometry.getGeometry();
	}

	/** The attributes of a JSON object text; empty for null or empty text. */
	public static Map<String, Object> parseAttributes(String json) {
		Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		if (json == null || json.isEmpty()) {
			return attributes;
		}
		try {
			JsonParser parser = createParser(json);
			if (isObjectStart(parser)) {
				readAttributes(parser, attributes);
			}
			parser.close();
		} catch (IOException e) {
			throw new IllegalArgumentException("not an attributes object: " + json, e);
		}
		return attributes;
	}

	/**
	 * Reads the attributes object the parser is on into the map: strings, Integer or Long for
	 * whole numbers, Double for others, Boolean, and null.
	 */
	public static void readAttributes(JsonParser parser, Map<String, Object> attributes) throws IOException {
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			parser.skipChildren();
			return;
		}
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			JsonToken token = parser.nextToken();
			Object value;
			switch (token) {
			case VALUE_STRING:
				value = parser.getText();
				break;
			case VALUE_NUMBER_INT:
				value = parser.getNumberValue();
				break;
			case VALUE_NUMBER_FLOAT:
				value = parser.getDoubleValue();
				break;
			case VALUE_TRUE:
			case VALUE_FALSE:
				value = parser.getBooleanValue();
				break;
			case VALUE_NULL:
				value = null;
				break;
			default:
				parser.skipChildren();
				continue;
			}
			attributes.put(name, value);
		}
	}
}
