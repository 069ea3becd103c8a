/*
 * Stand-in for the SDK's related query parameters, written from their uses in this repository:
 * the features whose related records are asked for, the relationship, and the spatial reference of
 * the related features returned, as the JSON that the local geodatabase engine reads.
 */
package com.esri.core.tasks.query;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtil;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;

public class RelatedQueryParameters {

	private long[] objectIds = new long[0];
	private int relationshipId = -1;
	private SpatialReference outSpatialReference;

	public void setObjectIds(long[] objectIds) {
		this.objectIds = objectIds;
	}

	public int getRelationshipId() {
		return relationshipId;
	}

	public void setRelationshipId(int relationshipId) {
		this.relationshipId = relationshipId;
	}

	public SpatialReference getOutSpatialReference() {
		return outSpatialReference;
	}

	public void setOutSpatialReference(SpatialReference outSpatialReference) {
		this.outSpatialReference = outSpatialReference;
	}

	public String toJSON() throws Exception {
		StringWriter writer = new StringWriter();
		JsonGenerator g = JsonUtil.createGenerator(writer);
		g.writeStartObject();
		g.writeArrayFieldStart("objectIds");
		for (long id : objectIds) {
			g.writeNumber(id);
		}
		g.writeEndArray();
		g.writeNumberField("relationshipId", relationshipId);
		g.writeEndObject();
		g.close();
		return writer.toString();
	}
}
