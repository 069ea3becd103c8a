/*
 * Stand-in for the map SDK's internal closest facility parameters that ClosestFacilityParameters
 * wraps: facilities, incidents and options under the one-letter accessors it calls, and their
 * request form. A new one returns routes; the closest facility layer's defaults fill the rest.
 */
package com.esri.core.internal.tasks.ags.d;

import com.esri.core.tasks.ags.na.DirectionsLengthUnit;
import com.esri.core.tasks.ags.na.DirectionsOutputType;
import com.esri.core.tasks.ags.na.NAFeatures;
import com.esri.core.tasks.ags.na.NATimeOfDayUsage;
import com.esri.core.tasks.ags.na.NATravelDirection;

import java.util.Map;

public class b extends c {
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

	public NAFeatures a() { return facilities; }
	public void a(NAFeatures v) { facilities = v; }
	public NAFeatures b() { return incidents; }
	public void b(NAFeatures v) { incidents = v; }
	public boolean c() { return returnDirections; }
	public void a(boolean v) { returnDirections = v; }
	public String d() { return directionsLanguage; }
	public void a(String v) { directionsLanguage = v; }
	public DirectionsOutputType e() { return directionsOutputType; }
	public void a(DirectionsOutputType v) { directionsOutputType = v; }
	public String f() { return directionsStyleName; }
	public void b(String v) { directionsStyleName = v; }
	public DirectionsLengthUnit g() { return directionsLengthUnit; }
	public void a(DirectionsLengthUnit v) { directionsLengthUnit = v; }
	public String h() { return directionsTimeAttributeName; }
	public void c(String v) { directionsTimeAttributeName = v; }
	public boolean i() { return returnCFRoutes; }
	public void b(boolean v) { returnCFRoutes = v; }
	public boolean j() { return returnFacilities; }
	public void c(boolean v) { returnFacilities = v; }
	public boolean k() { return returnIncidents; }
	public void d(boolean v) { returnIncidents = v; }
	public Double l() { return defaultCutoff; }
	public void a(Double v) { defaultCutoff = v; }
	public Integer m() { return defaultTargetFacilityCount; }
	public void a(Integer v) { defaultTargetFacilityCount = v; }
	public NATravelDirection n() { return travelDirection; }
	public void a(NATravelDirection v) { travelDirection = v; }
	public Long o() { return timeOfDay; }
	public void a(Long v) { timeOfDay = v; }
	public NATimeOfDayUsage p() { return timeOfDayUsage; }
	public void a(NATimeOfDayUsage v) { timeOfDayUsage = v; }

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
