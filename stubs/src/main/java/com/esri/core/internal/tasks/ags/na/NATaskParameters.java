/*
 * Stand-in for the map SDK's internal network analysis parameters that NAParameters wraps: the
 * options every solve shares, their request form, and the reading of a network layer's defaults. Routing, closest facility and
 * service area parameters extend it.
 */
package com.esri.core.internal.tasks.ags.na;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.na.AttributeParameterValue;
import com.esri.core.tasks.ags.na.NAFeatures;
import com.esri.core.tasks.ags.na.NAOutputLine;
import com.esri.core.tasks.ags.na.UTurnRestriction;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public abstract class NATaskParameters {
	private NAFeatures pointBarriers, polylineBarriers, polygonBarriers;
	private AttributeParameterValue[] attributeParameterValues;
	private boolean returnPointBarriers, returnPolylineBarriers, returnPolygonBarriers, returnZ;
	private SpatialReference outSR;
	private String[] accumulateAttributeNames, restrictionAttributeNames;
	private NAOutputLine outputLines;
	private String impedanceAttributeName;
	private UTurnRestriction restrictUTurns;
	private Boolean useHierarchy;
	private Double outputGeometryPrecision;
	private Unit.EsriUnit outputGeometryPrecisionUnits;

	public NAFeatures getPointBarriers() { return pointBarriers; }
	public void setPointBarriers(NAFeatures v) { pointBarriers = v; }
	public NAFeatures getPolylineBarriers() { return polylineBarriers; }
	public void setPolylineBarriers(NAFeatures v) { polylineBarriers = v; }
	public NAFeatures getPolygonBarriers() { return polygonBarriers; }
	public void setPolygonBarriers(NAFeatures v) { polygonBarriers = v; }
	public AttributeParameterValue[] getAttributeParameterValues() { return attributeParameterValues; }
	public void setAttributeParameterValues(AttributeParameterValue[] v) { attributeParameterValues = v; }
	public boolean isReturnPointBarriers() { return returnPointBarriers; }
	public void setReturnPointBarriers(boolean v) { returnPointBarriers = v; }
	public boolean isReturnPolylineBarriers() { return returnPolylineBarriers; }
	public void setReturnPolylineBarriers(boolean v) { returnPolylineBarriers = v; }
	public boolean isReturnPolygonBarriers() { return returnPolygonBarriers; }
	public void setReturnPolygonBarriers(boolean v) { returnPolygonBarriers = v; }
	public SpatialReference getOutSR() { return outSR; }
	public void setOutSR(SpatialReference v) { outSR = v; }
	public String[] getAccumulateAttributeNames() { return accumulateAttributeNames; }
	public void setAccumulateAttributeNames(String[] v) { accumulateAttributeNames = v; }
	public NAOutputLine getOutputLines() { return outputLines; }
	public void setOutputLines(NAOutputLine v) { outputLines = v; }
	public String getImpedanceAttributeName() { return impedanceAttributeName; }
	public void setImpedanceAttributeName(String v) { impedanceAttributeName = v; }
	public String[] getRestrictionAttributeNames() { return restrictionAttributeNames; }
	public void setRestrictionAttributeNames(String[] v) { restrictionAttributeNames = v; }
	public UTurnRestriction getRestrictUTurns() { return restrictUTurns; }
	public void setRestrictUTurns(UTurnRestriction v) { restrictUTurns = v; }
	public Boolean getUseHierarchy() { return useHierarchy; }
	public void setUseHierarchy(Boolean v) { useHierarchy = v; }
	public Double getOutputGeometryPrecision() { return outputGeometryPrecision; }
	public void setOutputGeometryPrecision(Double v) { outputGeometryPrecision = v; }
	public Unit.EsriUnit getOutputGeometryPrecisionUnits() { return outputGeometryPrecisionUnits; }
	public void setOutputGeometryPrecisionUnits(Unit.EsriUnit v) { outputGeometryPrecisionUnits = v; }
	public boolean isReturnZ() { return returnZ; }
	public void setReturnZ(boolean v) { returnZ = v; }

	/** The solve request's parameters; unset options are left to the service. */
	public Map<String, String> generateRequestParams() throws Exception {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("f", "json");
		put(m, "barriers", pointBarriers);
		put(m, "polylineBarriers", polylineBarriers);
		put(m, "polygonBarriers", polygonBarriers);
		put(m, "returnBarriers", returnPointBarriers);
		put(m, "returnPolylineBarriers", returnPolylineBarriers);
		put(m, "returnPolygonBarriers", returnPolygonBarriers);
		put(m, "outSR", outSR == null ? null : outSR.getID());
		put(m, "accumulateAttributeNames", accumulateAttributeNames);
		put(m, "outputLines", outputLines);
		put(m, "impedanceAttributeName", impedanceAttributeName);
		put(m, "restrictionAttributeNames", restrictionAttributeNames);
		put(m, "restrictUTurns", restrictUTurns);
		put(m, "useHierarchy", useHierarchy);
		put(m, "outputGeometryPrecision", outputGeometryPrecision);
		put(m, "outputGeometryPrecisionUnits", outputGeometryPrecisionUnits);
		put(m, "returnZ", returnZ);
		if (attributeParameterValues != null) {
			List<Map<String, String>> values = new java.util.ArrayList<Map<String, String>>();
			for (AttributeParameterValue a : attributeParameterValues) {
				Map<String, String> value = new HashMap<String, String>();
				value.put("attributeName", a.getAttributeName());
				value.put("parameterName", a.getParameterName());
				value.put("value", a.getValue());
				values.add(value);
			}
			m.put("attributeParameterValues", new ObjectMapper().writeValueAsString(values));
		}
		return m;
	}

	/** Takes the options a network layer's description holds as its defaults. */
	public void readDefaults(Map<String, Object> layer) {
		impedanceAttributeName = (String) layer.get("impedance");
		restrictUTurns = UTurnRestriction.fromString((String) layer.get("restrictUTurns"));
		restrictionAttributeNames = strings(layer.get("restrictions"));
		accumulateAttributeNames = strings(layer.get("accumulateAttributeNames"));
		useHierarchy = (Boolean) layer.get("useHierarchy");
		outputLines = NAOutputLine.fromString((String) layer.get("outputLineType"));
	}

	protected static void put(Map<String, String> m, String key, Object value) throws Exception {
		if (value instanceof NAFeatures) {
			m.put(key, ((NAFeatures) value).toJson());
		} else if (value instanceof Object[]) {
			StringBuilder sb = new StringBuilder();
			for (Object item : (Object[]) value)
				sb.append(sb.length() == 0 ? "" : ",").append(item);
			m.put(key, sb.toString());
		} else if (value != null) {
			m.put(key, value.toString());
		}
	}

	protected static String[] strings(Object list) {
		return list == null ? null : ((List<?>) list).toArray(new String[0]);
	}

	/** The JSON reply of a network layer or of one of its operations. */
	public static JsonParser request(String url, Map<String, String> params, UserCredentials credentials)
			throws Exception {
		return RequestHandler.requestJson(url, params, credentials);
	}

	/** A network layer's description, whose options are its defaults. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> layer(String url, UserCredentials credentials) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "json");
		return new ObjectMapper().readValue(request(url, params, credentials), Map.class);
	}
}
