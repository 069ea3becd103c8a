/*
 * Stand-in for the map SDK's internal service area parameters that ServiceAreaParameters wraps:
 * the facilities, breaks and polygon options, their request form and the reading of the service
 * area layer's defaults.
 */
package com.esri.core.internal.tasks.ags.na;

import com.esri.core.geometry.Unit;
import com.esri.core.tasks.ags.na.NAFeatures;
import com.esri.core.tasks.ags.na.NAOutputPolygon;
import com.esri.core.tasks.ags.na.NATravelDirection;

import java.util.List;
import java.util.Map;

public class ServiceAreaTaskParameters extends NATaskParameters {
	private NAFeatures facilities;
	private Double[] defaultBreaks;
	private String[] excludeSourcesFromPolygons;
	private Boolean mergeSimilarPolygonRanges, overlapLines, overlapPolygons, splitLinesAtBreaks,
			splitPolygonsAtBreaks, trimOuterPolygon;
	private NAOutputPolygon outputPolygons;
	private Double trimPolygonDistance;
	private Unit.EsriUnit trimPolygonDistanceUnits;
	private boolean returnFacilities;
	private Long timeOfDay;
	private NATravelDirection travelDirection;

	public NAFeatures getFacilities() { return facilities; }
	public void setFacilities(NAFeatures v) { facilities = v; }
	public Double[] getDefaultBreaks() { return defaultBreaks; }
	public void setDefaultBreaks(Double[] v) { defaultBreaks = v; }
	public String[] getExcludeSourcesFromPolygons() { return excludeSourcesFromPolygons; }
	public void setExcludeSourcesFromPolygons(String[] v) { excludeSourcesFromPolygons = v; }
	public Boolean getMergeSimilarPolygonRanges() { return mergeSimilarPolygonRanges; }
	public void setMergeSimilarPolygonRanges(Boolean v) { mergeSimilarPolygonRanges = v; }
	public NAOutputPolygon getOutputPolygons() { return outputPolygons; }
	public void setOutputPolygons(NAOutputPolygon v) { outputPolygons = v; }
	public Boolean getOverlapLines() { return overlapLines; }
	public void setOverlapLines(Boolean v) { overlapLines = v; }
	public Boolean getOverlapPolygons() { return overlapPolygons; }
	public void setOverlapPolygons(Boolean v) { overlapPolygons = v; }
	public Boolean getSplitLinesAtBreaks() { return splitLinesAtBreaks; }
	public void setSplitLinesAtBreaks(Boolean v) { splitLinesAtBreaks = v; }
	public Boolean getSplitPolygonsAtBreaks() { return splitPolygonsAtBreaks; }
	public void setSplitPolygonsAtBreaks(Boolean v) { splitPolygonsAtBreaks = v; }
	public Boolean getTrimOuterPolygon() { return trimOuterPolygon; }
	public void setTrimOuterPolygon(Boolean v) { trimOuterPolygon = v; }
	public Double getTrimPolygonDistance() { return trimPolygonDistance; }
	public void setTrimPolygonDistance(Double v) { trimPolygonDistance = v; }
	public Unit.EsriUnit getTrimPolygonDistanceUnits() { return trimPolygonDistanceUnits; }
	public void setTrimPolygonDistanceUnits(Unit.EsriUnit v) { trimPolygonDistanceUnits = v; }
	public boolean isReturnFacilities() { return returnFacilities; }
	public void setReturnFacilities(boolean v) { returnFacilities = v; }
	public Long getTimeOfDay() { return timeOfDay; }
	public void setTimeOfDay(Long v) { timeOfDay = v; }
	public NATravelDirection getTravelDirection() { return travelDirection; }
	public void setTravelDirection(NATravelDirection v) { travelDirection = v; }

	@Override
	public Map<String, String> generateRequestParams() throws Exception {
		Map<String, String> m = super.generateRequestParams();
		put(m, "facilities", facilities);
		put(m, "defaultBreaks", defaultBreaks);
		put(m, "excludeSourcesFromPolygons", excludeSourcesFromPolygons);
		put(m, "mergeSimilarPolygonRanges", mergeSimilarPolygonRanges);
		put(m, "outputPolygons", outputPolygons);
		put(m, "overlapLines", overlapLines);
		put(m, "overlapPolygons", overlapPolygons);
		put(m, "splitLinesAtBreaks", splitLinesAtBreaks);
		put(m, "splitPolygonsAtBreaks", splitPolygonsAtBreaks);
		put(m, "trimOuterPolygon", trimOuterPolygon);
		put(m, "trimPolygonDistance", trimPolygonDistance);
		put(m, "trimPolygonDistanceUnits", trimPolygonDistanceUnits);
		put(m, "returnFacilities", returnFacilities);
		put(m, "timeOfDay", timeOfDay);
		put(m, "travelDirection", travelDirection);
		return m;
	}

	@Override
	public void readDefaults(Map<String, Object> layer) {
		super.readDefaults(layer);
		List<?> breaks = (List<?>) layer.get("defaultBreaks");
		if (breaks != null) {
			defaultBreaks = new Double[breaks.size()];
			for (int i = 0; i < defaultBreaks.length; i++)
				defaultBreaks[i] = ((Number) breaks.get(i)).doubleValue();
		}
		excludeSourcesFromPolygons = strings(layer.get("excludeSourcesFromPolygons"));
		mergeSimilarPolygonRanges = (Boolean) layer.get("mergeSimilarPolygonRanges");
		outputPolygons = NAOutputPolygon.fromString((String) layer.get("outputPolygons"));
		overlapLines = (Boolean) layer.get("overlapLines");
		overlapPolygons = (Boolean) layer.get("overlapPolygons");
		splitLinesAtBreaks = (Boolean) layer.get("splitLinesAtBreaks");
		splitPolygonsAtBreaks = (Boolean) layer.get("splitPolygonsAtBreaks");
		trimOuterPolygon = (Boolean) layer.get("trimOuterPolygon");
		Number trim = (Number) layer.get("trimPolygonDistance");
		trimPolygonDistance = trim == null ? null : trim.doubleValue();
		trimPolygonDistanceUnits = Unit.EsriUnit.fromString((String) layer.get("trimPolygonDistanceUnits"));
		travelDirection = NATravelDirection.fromString((String) layer.get("travelDirection"));
	}
}
