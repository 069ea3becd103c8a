/*
 * Stand-in for the SDK's geoprocessing feature set parameter, written from its uses in this
 * repository: graphics of one geometry type, given as a request parameter's value
 * {"geometryType":..,"features":[{"geometry":..}]}, without a spatial reference.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.List;

public class GPFeatureRecordSetLayer {

	private Geometry.Type geometryType;
	private final List<Graphic> graphics = new ArrayList<Graphic>();

	public void setGeometryType(Geometry.Type geometryType) {
		this.geometryType = geometryType;
	}

	public void addGraphic(Graphic graphic) {
		graphics.add(graphic);
	}

	public String generateValueParams() {
		StringBuilder sb = new StringBuilder("{\"geometryType\":\"" + JsonUtil.toGeometryTypeString(geometryType)
				+ "\",\"features\":[");
		for (int i = 0; i < graphics.size(); i++) {
			sb.append(i > 0 ? "," : "").append("{\"geometry\":")
					.append(GeometryEngine.geometryToJson((SpatialReference) null, graphics.get(i).getGeometry())).append('}');
		}
		return sb.append("]}").toString();
	}
}
