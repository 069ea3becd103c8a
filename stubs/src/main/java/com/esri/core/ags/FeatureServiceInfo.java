/*
 * Stand-in for the SDK's feature service description, written from its uses in this repository:
 * what a geodatabase task loads from its feature service's URL, and what GenerateGeodatabaseParameters
 * takes from it (the layer ids, the full extent and its spatial reference).
 */
package com.esri.core.ags;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtil;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FeatureServiceInfo {

	private int[] layerIds = new int[0];
	private Envelope fullExtent;
	private SpatialReference spatialReference;

	/** Reads the service's description; null when the answer is not a JSON object. */
	public static FeatureServiceInfo fromJson(JsonParser parser) throws Exception {
		if (!JsonUtil.isObjectStart(parser)) {
			return null;
		}
		FeatureServiceInfo info = new FeatureServiceInfo();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("layers".equals(name)) {
				JsonNode layers = parser.readValueAsTree();
				info.layerIds = new int[layers.size()];
				for (int i = 0; i < layers.size(); i++) {
					info.layerIds[i] = layers.get(i).path("id").getIntValue();
				}
			} else if ("fullExtent".equals(name)) {
				MapGeometry extent = JsonUtil.readMapGeometry(parser);
				info.fullExtent = (Envelope) extent.getGeometry();
				info.spatialReference = extent.getSpatialReference();
			} else {
				parser.skipChildren();
			}
		}
		return info;
	}

	/** The ids of the service's layers. */
	public int[] getLayerIds() {
		return layerIds;
	}

	/** The extent of the service's features, in getSpatialReference(). */
	public Envelope getFullExtent() {
		return fullExtent;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}
}
