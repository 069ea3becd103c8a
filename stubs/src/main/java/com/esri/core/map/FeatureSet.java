/*
 * Stand-in for the map SDK's feature set, as the network analysis results use it: graphics in one
 * spatial reference, read from a service's JSON.
 */
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FeatureSet {
	private Graphic[] graphics;
	private SpatialReference spatialReference;

	public Graphic[] getGraphics() {
		return graphics;
	}

	public void setGraphics(Graphic[] graphics) {
		this.graphics = graphics;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	/**
	 * Reads {"spatialReference": ..., "features": [{"geometry": ..., "attributes": ...}]} from its
	 * start; other keys are skipped. The flag and number that the callers pass (false, -1) ask for
	 * the whole set, which is all this stand-in reads. Returns null, the value skipped, for a value
	 * that is no object.
	 */
	public static FeatureSet fromJson(JsonParser jp, boolean flag, int number) throws Exception {
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			jp.skipChildren();
			return null;
		}
		FeatureSet set = new FeatureSet();
		List<Graphic> graphics = new ArrayList<Graphic>();
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken();
			if ("spatialReference".equals(name)) {
				set.spatialReference = SpatialReference.fromJson(jp);
			} else if ("features".equals(name) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					Geometry geometry = null;
					Map<String, Object> attributes = new LinkedHashMap<String, Object>();
					while (jp.nextToken() != JsonToken.END_OBJECT) {
						String key = jp.getCurrentName();
						jp.nextToken();
						if ("geometry".equals(key)) {
							geometry = JsonUtil.parseGeometry(jp);
						} else if ("attributes".equals(key)) {
							JsonUtil.readAttributes(jp, attributes);
						} else {
							jp.skipChildren();
						}
					}
					graphics.add(new Graphic(geometry, attributes));
				}
			} else {
				jp.skipChildren();
			}
		}
		set.graphics = graphics.toArray(new Graphic[0]);
		return set;
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(graphics) + (spatialReference == null ? 0 : spatialReference.getID());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		FeatureSet other = (FeatureSet) obj;
		return Arrays.equals(graphics, other.graphics) && (spatialReference == null ? other.spatialReference == null
				: other.spatialReference != null && spatialReference.getID() == other.spatialReference.getID());
	}
}
