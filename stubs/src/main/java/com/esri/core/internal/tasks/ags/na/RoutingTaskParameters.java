/*
 * Stand-in for the map SDK's internal routing parameters that RoutingParameters wraps: the stops
 * and the routing options, and their request form. A new one returns routes; the route layer's defaults fill the rest.
 */
package com.esri.core.internal.tasks.ags.na;

import com.esri.core.tasks.ags.na.DirectionsLengthUnit;
import com.esri.core.tasks.ags.na.DirectionsOutputType;
import com.esri.core.tasks.ags.na.NAFeatures;

import java.util.Map;

public class RoutingTaskParameters extends NATaskParameters {
	private NAFeatures stops;
	private boolean returnDirections, returnRoutes = true, returnStops;
	private Boolean ignoreInvalidLocations, findBestSequence, preserveFirstStop, preserveLastStop, useTimeWindows;
	private Long startTime;
	private String directionsLanguage, directionsStyleName, directionsTimeAttributeName;
	private DirectionsOutputType directionsOutputType;
	private DirectionsLengthUnit directionsLengthUnit;

	public NAFeatures getStops() { return stops; }
	public void setStops(NAFeatures v) { stops = v; }
	public boolean isReturnDirections() { return returnDirections; }
	public void setReturnDirections(boolean v) { returnDirections = v; }
	public boolean isReturnRoutes() { return returnRoutes; }
	public void setReturnRoutes(boolean v) { returnRoutes = v; }
	public boolean isReturnStops() { return returnStops; }
	public void setReturnStops(boolean v) { returnStops = v; }
	public Boolean getIgnoreInvalidLocations() { return ignoreInvalidLocations; }
	public void setIgnoreInvalidLocations(Boolean v) { ignoreInvalidLocations = v; }
	public Boolean getFindBestSequence() { return findBestSequence; }
	public void setFindBestSequence(Boolean v) { findBestSequence = v; }
	public Boolean getPreserveFirstStop() { return preserveFirstStop; }
	public void setPreserveFirstStop(Boolean v) { preserveFirstStop = v; }
	public Boolean getPreserveLastStop() { return preserveLastStop; }
	public void setPreserveLastStop(Boolean v) { preserveLastStop = v; }
	public Boolean getUseTimeWindows() { return useTimeWindows; }
	public void setUseTimeWindows(Boolean v) { useTimeWindows = v; }
	public Long getStartTime() { return startTime; }
	public void setStartTime(Long v) { startTime = v; }
	public String getDirectionsLanguage() { return directionsLanguage; }
	public void setDirectionsLanguage(String v) { directionsLanguage = v; }
	public DirectionsOutputType getDirectionsOutputType() { return directionsOutputType; }
	public void setDirectionsOutputType(DirectionsOutputType v) { directionsOutputType = v; }
	public String getDirectionsStyleName() { return directionsStyleName; }
	public void setDirectionsStyleName(String v) { directionsStyleName = v; }
	public DirectionsLengthUnit getDirectionsLengthUnit() { return directionsLengthUnit; }
	public void setDirectionsLengthUnit(DirectionsLengthUnit v) { directionsLengthUnit = v; }
	public String getDirectionsTimeAttributeName() { return directionsTimeAttributeName; }
	public void setDirectionsTimeAttributeName(String v) { directionsTimeAttributeName = v; }

	@Override
	public Map<String, String> generateRequestParams() throws Exception {
		Map<String, String> m = super.generateRequestParams();
		put(m, "stops", stops);
		put(m, "returnDirections", returnDirections);
		put(m, "returnRoutes", returnRoutes);
		put(m, "returnStops", returnStops);
		put(m, "ignoreInvalidLocations", ignoreInvalidLocations);
		put(m, "findBestSequence", findBestSequence);
		put(m, "preserveFirstStop", preserveFirstStop);
		put(m, "preserveLastStop", preserveLastStop);
		put(m, "useTimeWindows", useTimeWindows);
		put(m, "startTime", startTime);
		put(m, "directionsLanguage", directionsLanguage);
		put(m, "directionsOutputType", directionsOutputType);
		put(m, "directionsStyleName", directionsStyleName);
		put(m, "directionsLengthUnits", directionsLengthUnit);
		put(m, "directionsTimeAttributeName", directionsTimeAttributeName);
		return m;
	}

	@Override
	public void readDefaults(Map<String, Object> layer) {
		super.readDefaults(layer);
		ignoreInvalidLocations = (Boolean) layer.get("ignoreInvalidLocations");
		findBestSequence = (Boolean) layer.get("findBestSequence");
		preserveFirstStop = (Boolean) layer.get("preserveFirstStop");
		preserveLastStop = (Boolean) layer.get("preserveLastStop");
		useTimeWindows = (Boolean) layer.get("useTimeWindows");
		directionsLanguage = (String) layer.get("directionsLanguage");
		directionsStyleName = (String) layer.get("directionsStyleName");
		directionsTimeAttributeName = (String) layer.get("directionsTimeAttribute");
		directionsLengthUnit = DirectionsLengthUnit.fromString((String) layer.get("directionsLengthUnits"));
	}
}
