/*
 * Stand-in for the SDK's feature template, written from its uses in this repository: the
 * attributes a new feature made from it starts with.
 */
package com.esri.core.map;

import java.util.Map;

public class FeatureTemplate {

	private final Map<String, Object> prototype;

	public FeatureTemplate(Map<String, Object> prototype) {
		this.prototype = prototype;
	}

	public Map<String, Object> getPrototype() {
		return prototype;
	}
}
