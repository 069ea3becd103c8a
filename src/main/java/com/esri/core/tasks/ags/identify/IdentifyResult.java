package com.esri.core.tasks.ags.identify;

import com.esri.core.geometry.Geometry;
import com.esri.core.internal.util.JsonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One feature that an identify found: its layer, the value of the layer's display field, its
 * attributes and, when asked for, its geometry.
 */
public class IdentifyResult {

	/**
	 * Stays -1 when the result has no "layerId".
	 */
	private int layerId = -1;
	private String layerName;
	private String displayFieldName;
	private Object value;
	/**
	 * A LinkedHashMap keeps the attributes in the order the response lists them.
	 */
	private Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	private Geometry geometry;

	/**
	 * Reads one result object, the parser on its start, and leaves the parser on its end. Unknown
	 * fields are skipped whole.
	 */
	public IdentifyResult fromJson(JsonParser jp) throws Exception {
		if (!JsonUtil.isObjectStart(jp)) {
			// Consumes an array or object whole (a scalar needs nothing), so the caller's parser
			// stays in step.
			jp.skipChildren();
			return this;
		}
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken();
			if ("layerId".equals(name)) {
				layerId = jp.getIntValue();
			} else if ("layerName".equals(name)) {
				layerName = jp.getText();
			} else if ("displayFieldName".equals(name)) {
				displayFieldName = jp.getText();
			} else if ("value".equals(name)) {
				// A JSON null stays null rather than becoming text. Any other value, numbers
				// included, is kept as its text.
				value = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText();
			} else if ("attributes".equals(name)) {
				JsonUtil.readAttributes(jp, attributes);
			} else if ("geometry".equals(name)) {
				geometry = JsonUtil.parseGeometry(jp);
			} else {
				jp.skipChildren();
			}
		}
		return this;
	}

	public int getLayerId() {
		return layerId;
	}

	public String getLayerName() {
		return layerName;
	}

	public String getDisplayFieldName() {
		return displayFieldName;
	}

	public Object getValue() {
		return value;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public Geometry getGeometry() {
		return geometry;
	}
}
