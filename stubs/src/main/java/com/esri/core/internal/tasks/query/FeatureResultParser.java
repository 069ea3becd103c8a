/*
 * Stand-in for the SDK's query result parser, written from its uses in this repository: it reads
 * {"features":[{"attributes":{...},"geometry":{...}}]} (a local table's statistics) into a result.
 */
package com.esri.core.internal.tasks.query;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.symbol.Symbol;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FeatureResultParser {

	public static FeatureResult parse(String json) throws Exception {
		List<Feature> features = new ArrayList<Feature>();
		JsonParser p = JsonUtil.createParser(json);
		if (JsonUtil.isObjectStart(p)) {
			while (p.nextToken() == JsonToken.FIELD_NAME) {
				String name = p.getCurrentName();
				if (p.nextToken() == JsonToken.START_ARRAY && "features".equals(name)) {
					while (p.nextToken() == JsonToken.START_OBJECT) {
						features.add(readFeature(p));
					}
				} else {
					p.skipChildren();
				}
			}
		}
		return new FeatureResult(features);
	}

	private static Feature readFeature(JsonParser p) throws Exception {
		final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		Geometry geometry = null;
		while (p.nextToken() == JsonToken.FIELD_NAME) {
			String name = p.getCurrentName();
			p.nextToken();
			if ("attributes".equals(name)) {
				JsonUtil.readAttributes(p, attributes);
			} else if ("geometry".equals(name)) {
				geometry = JsonUtil.parseGeometry(p);
			} else {
				p.skipChildren();
			}
		}
		final Geometry g = geometry;
		return new Feature() {
			public Map<String, Object> getAttributes() {
				return new LinkedHashMap<String, Object>(attributes);
			}

			public Object getAttributeValue(String name) {
				return attributes.get(name);
			}

			public Geometry getGeometry() {
				return g;
			}

			public long getId() {
				return -1;
			}

			public SpatialReference getSpatialReference() {
				return null;
			}

			public Symbol getSymbol() {
				return null;
			}
		};
	}
}
