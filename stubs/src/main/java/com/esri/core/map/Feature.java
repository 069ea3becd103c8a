/*
 * Stand-in for the SDK's feature, written from its uses in this repository: what a row of a local
 * geodatabase table offers (GdbFeature).
 */
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.symbol.Symbol;

import java.util.Map;

public interface Feature {

	Map<String, Object> getAttributes();

	Object getAttributeValue(String name);

	Geometry getGeometry();

	long getId();

	SpatialReference getSpatialReference();

	Symbol getSymbol();
}
