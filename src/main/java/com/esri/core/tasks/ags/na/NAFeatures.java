package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.map.Graphic;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;

/**
 * Input features of a network analysis (stops, facilities, incidents, barriers): graphics in one
 * spatial reference. Each graphic's attributes go to the service with its geometry, so a "Name"
 * attribute names the location in the result.
 */
@Deprecated
public class NAFeatures {
	/**
	 * Features are written in the order they were added.
	 */
	private final List<Graphic> features = new ArrayList<Graphic>();
	private SpatialReference spatialReference;

	/**
	 * @param spatialReference
	 *            the spatial reference of the geometries that will be added.
	 */
	public NAFeatures(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	/**
	 * Adds a feature at the end; for a route, the order of the stops is the order they were added.
	 */
	public void addFeature(Graphic feature) {
		features.add(feature);
	}

	public Graphic[] getFeatures() {
		// Returns a new array, so changing it leaves the list unchanged.
		return features.toArray(new Graphic[0]);
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	/**
	 * The JSON form the service takes: the spatial reference and the features, each with its
	 * geometry and attributes. Graphics without geometry are left out.
	 */
	public String toJson() throws Exception {
		StringWriter sw = new StringWriter();
		JsonGenerator jg = JsonUtil.createGenerator(sw);
		jg.writeStartObject();
		// Without a spatial reference the key is left out entirely, and only its wkid is ever
		// written.
		if (spatialReference != null) {
			jg.writeFieldName("spatialReference");
			jg.writeStartObject();
			jg.writeNumberField("wkid", spatialReference.getID());
			jg.writeEndObject();
		}
		jg.writeArrayFieldStart("features");
		for (Graphic feature : features) {
			// Null graphics and graphics without geometry are dropped, so fewer features may be
			// written than getFeatures returns.
			if (feature == null || feature.getGeometry() == null)
				continue;
			jg.writeStartObject();
			jg.writeFieldName("geometry");
			// Each geometry is written without its own spatial reference, because the one at the
			// top applies to all of them. writeRawValue inserts the JSON text as is.
			jg.writeRawValue(GeometryEngine.geometryToJson((SpatialReference) null, feature.getGeometry()));
			Map<String, Object> attributes = feature.getAttributes();
			// The "attributes" key is left out when there are none.
			if (attributes != null && !attributes.isEmpty()) {
				jg.writeObjectFieldStart("attributes");
				for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
					jg.writeFieldName(attribute.getKey());
					jg.writeObject(attribute.getValue());
				}
				jg.writeEndObject();
			}
			jg.writeEndObject();
		}
		jg.writeEndArray();
		jg.writeEndObject();
		// Closing flushes the generator into the writer before its text is read.
		jg.close();
		return sw.toString();
	}
}
