/*
 * Stand-in for the SDK's feature service description, written from its uses in this repository:
 * what a geodatabase task loads from its feature service's URL.
 */
package com.esri.core.ags;

import com.esri.core.internal.util.JsonUtil;

import org.codehaus.jackson.JsonParser;

public class FeatureServiceInfo {

	/** Reads the service's description; null when the answer is not a JSON object. */
	public static FeatureServiceInfo fromJson(JsonParser parser) throws Exception {
		if (!JsonUtil.isObjectStart(parser)) {
			return null;
		}
		parser.skipChildren();
		return new FeatureServiceInfo();
	}
}
