/*
 * Stand-in for the SDK's graphic, written from its uses in this repository: a geometry with its
 * attributes, as the area of interest of a tile cache request is sent.
 */
package com.esri.core.map;

import com.esri.core.geometry.Geometry;

import java.util.Map;

public class Graphic {

	private final Geometry geometry;
	private final Map<String, Object> attributes;

	public Graphic(Geometry geometry, Map<String, Object> attributes) {
		this.geometry = geometry;
		this.attributes = attributes;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
