/*
 * Stand-in for the SDK's query parameters, written from their uses in this repository: a where
 * clause, a geometry that features intersect (in its input spatial reference, else the table's),
 * statistics and the spatial reference of the features returned, as the query JSON that the local
 * geodatabase engine reads.
 */
package com.esri.core.tasks.query;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtil;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;

public class QueryParameters {

	private String where;
	private Geometry geometry;
	private SpatialReference inSpatialReference;
	private SpatialReference outSpatialReference;
	private OutStatistics[] outStatistics;

	public void setWhere(String where) {
		this.where = where;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public void setInSpatialReference(SpatialReference inSpatialReference) {
		this.inSpatialReference = inSpatialReference;
	}

	public SpatialReference getOutSpatialReference() {
		return outSpatialReference;
	}

	public void setOutSpatialReference(SpatialReference outSpatialReference) {
		this.outSpatialReference = outSpatialReference;
	}

	public OutStatistics[] getOutStatistics() {
		return outStatistics;
	}

	public void setOutStatistics(OutStatistics[] outStatistics) {
		this.outStatistics = outStatistics;
	}

	public String toJSON() throws Exception {
		StringWriter writer = new StringWriter();
		JsonGenerator g = JsonUtil.createGenerator(writer);
		g.writeStartObject();
		if (where != null) {
			g.writeStringField("where", where);
		}
		if (geometry != null) {
			g.writeFieldName("geometry");
			g.writeRawValue(GeometryEngine.geometryToJson(inSpatialReference, geometry));
			g.writeStringField("spatialRel", "esriSpatialRelIntersects");
		}
		if (outSpatialReference != null) {
			g.writeNumberField("outSR", outSpatialReference.getID());
		}
		if (outStatistics != null) {
			g.writeArrayFieldStart("outStatistics");
			for (OutStatistics s : outStatistics) {
				g.writeStartObject();
				g.writeStringField("statisticType", s.type.name().toLowerCase());
				g.writeStringField("onStatisticField", s.onStatisticField);
				g.writeStringField("outStatisticFieldName", s.outStatisticFieldName);
				g.writeEndObject();
			}
			g.writeEndArray();
		}
		g.writeEndObject();
		g.close();
		return writer.toString();
	}
}
