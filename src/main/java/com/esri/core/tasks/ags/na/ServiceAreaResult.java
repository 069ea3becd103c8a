/*
 * Holds the outcome of a service-area solve. fromJson reads a JSON object token by token and fills
 * the three feature sets declared here, plus the barrier sets and message list inherited from
 * NAResult. The getters return a new FeatureSet that carries the stored graphics and spatial
 * reference instead of the stored object. equals and hashCode extend the inherited versions with
 * the three local feature sets.
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.internal.util.JsonUtil;
import com.esri.core.map.FeatureSet;

import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

@Deprecated
public class ServiceAreaResult extends NAResult
{
	/**
	 * Each of these is set only by fromJson and stays null when its key is missing from the
	 * response.
	 */
	private FeatureSet serviceAreaPolygons;
	private FeatureSet serviceAreaPolylines;
	private FeatureSet facilities;

	/**
	 * Returns null when no saPolygons entry was read. Otherwise it returns a new FeatureSet with
	 * only the graphics and spatial reference set on it, so calling setters on that wrapper leaves
	 * this result unchanged.
	 */
	public FeatureSet getServiceAreaPolygons()
	{
		if (this.serviceAreaPolygons == null) {
			return null;
		}
		FeatureSet newFeatureSet = new FeatureSet();
		newFeatureSet.setGraphics(this.serviceAreaPolygons.getGraphics());
		newFeatureSet.setSpatialReference(this.serviceAreaPolygons.getSpatialReference());
		
		return newFeatureSet;
	}

	/**
	 * Same wrapping as getServiceAreaPolygons, applied to the saPolylines data.
	 */
	public FeatureSet getServiceAreaPolylines()
	{
		if (this.serviceAreaPolylines == null) {
			return null;
		}
		FeatureSet newFeatureSet = new FeatureSet();
		newFeatureSet.setGraphics(this.serviceAreaPolylines.getGraphics());
		newFeatureSet.setSpatialReference(this.serviceAreaPolylines.getSpatialReference());
		
		return newFeatureSet;
	}

	public FeatureSet getFacilities()
	{
		if (this.facilities == null) {
			return null;
		}
		FeatureSet newFeatureSet = new FeatureSet();
		newFeatureSet.setGraphics(this.facilities.getGraphics());
		newFeatureSet.setSpatialReference(this.facilities.getSpatialReference());
		
		return newFeatureSet;
	}

	/**
	 * Returns null if the parser is not at an object start. Otherwise it loops until the matching
	 * END_OBJECT, taking each field name, stepping onto its value and dispatching on the name.
	 */
	public static ServiceAreaResult fromJson(JsonParser jp) throws Exception
	{
		ServiceAreaResult result;

		if (!JsonUtil.isObjectStart(jp)) {
			result = null;
		} else {
			result = new ServiceAreaResult();
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String name = jp.getCurrentName();
				// Moves from the field name to its value, so each branch below starts on the
				// value's first token.
				jp.nextToken();
				if ("saPolygons".equals(name)) {
					result.serviceAreaPolygons = FeatureSet.fromJson(jp, false, -1);
				} else if ("saPolylines".equals(name)) {
					result.serviceAreaPolylines = FeatureSet.fromJson(jp, false, -1);
				} else if ("facilities".equals(name)) {
					result.facilities = FeatureSet.fromJson(jp, false, -1);
				} else if ("barriers".equals(name)) {
					// The JSON key barriers fills the inherited pointBarriers field.
					result.pointBarriers = FeatureSet.fromJson(jp, false, -1);
				} else if ("polylineBarriers".equals(name)) {
					result.polylineBarriers = FeatureSet.fromJson(jp, false, -1);
				} else if ("polygonBarriers".equals(name)) {
					result.polygonBarriers = FeatureSet.fromJson(jp, false, -1);
				} else if ("messages".equals(name)) {
					// Messages are read only when the value is an array, and each element is
					// parsed by NAMessage.fromJson starting on that element's first token.
					if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
						result.messages = new ArrayList<NAMessage>();
						while (jp.nextToken() != JsonToken.END_ARRAY) {
							result.messages.add(NAMessage.fromJson(jp));
						}
					}
				} else {
					// Unknown keys are passed over whole, including nested objects or arrays,
					// which keeps the loop aligned on field names.
					jp.skipChildren();
				}
			}
		}
		return result;
	}

	/**
	 * Starts from NAResult's hash and folds in each local feature set with the multiplier 31,
	 * using 0 for null. For example, with all three sets null the result is super.hashCode() times
	 * 29791.
	 */
	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + (this.serviceAreaPolygons == null ? 0 : this.serviceAreaPolygons.hashCode());
		result = 31 * result + (this.serviceAreaPolylines == null ? 0 : this.serviceAreaPolylines.hashCode());
		result = 31 * result + (this.facilities == null ? 0 : this.facilities.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		// obj.getClass() below is reached only after super.equals has accepted obj.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ServiceAreaResult other = (ServiceAreaResult)obj;
		if (this.serviceAreaPolygons == null) {
			if (other.serviceAreaPolygons != null) {
				return false;
			}
		} else if (!this.serviceAreaPolygons.equals(other.serviceAreaPolygons)) {
			return false;
		}
		if (this.serviceAreaPolylines == null) {
			if (other.serviceAreaPolylines != null) {
				return false;
			}
		} else if (!this.serviceAreaPolylines.equals(other.serviceAreaPolylines)) {
			return false;
		}
		if (this.facilities == null) {
			if (other.facilities != null) {
				return false;
			}
		} else if (!this.facilities.equals(other.facilities)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		// Only the facilities appear in the text; polygons, polylines and inherited fields are
		// left out.
		return "ServiceAreaResult [Facilities=" + this.facilities + "]";
	}
}
