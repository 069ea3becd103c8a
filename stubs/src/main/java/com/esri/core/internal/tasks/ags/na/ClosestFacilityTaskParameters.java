/*
 * Stand-in for the map SDK's internal closest facility parameters that ClosestFacilityParameters
 * wraps: facilities, incidents and options, and their request form. A new one returns routes;
 * the closest facility layer's defaults fill the rest.
 */
package com.esri.core.internal.tasks.ags.na;

import com.esri.core.tasks.ags.na.DirectionsLengthUnit;
import com.esri.core.tasks.ags.na.DirectionsOutputType;
import com.esri.core.tasks.ags.na.NAFeatures;
import com.esri.core.tasks.ags.na.NATimeOfDayUsage;
import com.esri.core.tasks.ags.na.NATravelDirection;

import java.util.Map;

public class ClosestFacilityTaskParameters extends NATaskParameters {
	private NAFeatures facilities, incidents;
	private boolean returnDirections, returnCFRoutes = true, returnFacilities, returnIncidents;
	private String directionsLanguage, directionsStyleName, directionsTimeAttributeName;
	private DirectionsOutputType directionsOutputType;
	private DirectionsLengthUnit directionsLengthUnit;
	private Double defaultCutoff;
	private Integer defaultTargetFacilityCount;
	private NATravelDirection travelDirection;
	private Long timeOfDay;
	private NATimeOfDayUsage timeOfDayUsage;

	public NAFeatures getFacilities() { return facilities; }
	public void setFacilities(NAFeatures v) { facilities = v; }
	public NAFeatures getIncidents() { return incidents; }
	public void setIncidents(NAFeatures v) { incidents = v; }
	public boolean isReturnDirections() { return returnDirections; }
	public void setReturnDirections(boolean v) { returnDirections = v; }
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
	public boolean isReturnCFRoutes() { return returnCFRoutes; }
	public void setReturnCFRoutes(boolean v) { returnCFRoutes = v; }
	public boolean isReturnFacilities() { return returnFacilities; }
	public void setReturnFacilities(boolean v) { returnFacilities = v; }
	public boolean isReturnIncidents() { return returnIncidents; }
	public void setReturnIncidents(boolean v) { returnIncidents = v; }
	public Double getDefaultCutoff() { return defaultCutoff; }
	public void setDefaultCutoff(Double v) { defaultCutoff = v; }
	public Integer getDefaultTargetFacilityCount() { return defaultTargetFacilityCount; }
	public void setDefaultTargetFacilityCount(Integer v) { defaultTargetFacilityCount = v; }
	public NATravelDirection getTravelDirection() { return travelDirection; }
	public void setTravelDirection(NATravelDirection v) { travelDirection = v; }
	public Long getTimeOfDay() { return timeOfDay; }
	public void setTimeOfDay(Long v) { timeOfDay = v; }
	public NATimeOfDayUsage getTimeOfDayUsage() { return timeOfDayUsage; }
	public void setTimeOfDayUsage(NATimeOfDayUsage v) { timeOfDayUsage = v; }

	@Override
	public Map<String, String> generateRequestParams() throws Exception {
		Map<String, String> m = super.generateRequestParams();
		put(m, "facilities", facilities);
		put(m, "incidents", incidents);
		put(m, "returnDirections", returnDirections);
		put(m, "directionsLanguage", directionsLanguage);
		put(m, "directionsOutputType", directionsOutputType);
		put(m, "directionsStyleName", directionsStyleName);
		put(m, "directionsLengthUnits", directionsLengthUnit);
		put(m, "directionsTimeAttributeName", directionsTimeAttributeName);
		put(m, "returnCFRoutes", returnCFRoutes);
		put(m, "returnFacilities", returnFacilities);
		put(m, "returnIncidents", returnIncidents);
		put(m, "defaultCutoff", defaultCutoff);
		put(m, "defaultTargetFacilityCount", defaultTargetFacilityCount);
		put(m, "travelDirection", travelDirection);
		put(m, "timeOfDay", timeOfDay);
		put(m, "timeOfDayUsage", timeOfDayUsage);
		return m;
	}

	@Override
	public void readDefaults(Map<String, Object> layer) {
		super.readDefaults(layer);
		directionsLanguage = (String) layer.get("directionsLanguage");
		directionsStyleName = (String) layer.get("directionsStyleName");
		directionsTimeAttributeName = (String) layer.get("directionsTimeAttribute");
		directionsLengthUnit = DirectionsLengthUnit.fromString((String) layer.get("directionsLengthUnits"));
		Number cutoff = (Number) layer.get("defaultCutoffValue");
		defaultCutoff = cutoff == null ? null : cutoff.doubleValue();
		Number count = (Number) layer.get("facilityCount");
		defaultTargetFacilityCount = count == null ? null : count.intValue();
		travelDirection = NATravelDirection.fromString((String) layer.get("travelDirection"));
		timeOfDayUsage = NATimeOfDayUsage.fromString((String) layer.get("timeOfDayUsage"));
	}
}
