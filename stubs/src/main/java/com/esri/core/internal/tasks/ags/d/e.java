/*
 * Stand-in for the map SDK's internal routing parameters that RoutingParameters wraps: the stops
 * and the routing options under the one-letter accessors RoutingParameters calls, and their
 * request form. A new one returns routes; the route layer's defaults fill the rest.
 */
package com.esri.core.internal.tasks.ags.d;

import com.esri.core.tasks.ags.na.DirectionsLengthUnit;
import com.esri.core.tasks.ags.na.DirectionsOutputType;
import com.esri.core.tasks.ags.na.NAFeatures;

import java.util.Map;

public class e extends c {
	private NAFeatures stops;
	private boolean returnDirections, returnRoutes = true, returnStops;
	private Boolean ignoreInvalidLocations, findBestSequence, preserveFirstStop, preserveLastStop, useTimeWindows;
	private Long startTime;
	private String directionsLanguage, directionsStyleName, directionsTimeAttributeName;
	private DirectionsOutputType directionsOutputType;
	private DirectionsLengthUnit directionsLengthUnit;

	public NAFeatures a() { return stops; }
	public void a(NAFeatures v) { stops = v; }
	public boolean b() { return returnDirections; }
	public void a(boolean v) { returnDirections = v; }
	public boolean c() { return returnRoutes; }
	public void b(boolean v) { returnRoutes = v; }
	public boolean d() { return returnStops; }
	public void c(boolean v) { returnStops = v; }
	public Boolean e() { return ignoreInvalidLocations; }
	public void b(Boolean v) { ignoreInvalidLocations = v; }
	public Boolean f() { return findBestSequence; }
	public void c(Boolean v) { findBestSequence = v; }
	public Boolean g() { return preserveFirstStop; }
	public void d(Boolean v) { preserveFirstStop = v; }
	public Boolean h() { return preserveLastStop; }
	public void e(Boolean v) { preserveLastStop = v; }
	public Boolean i() { return useTimeWindows; }
	public void f(Boolean v) { useTimeWindows = v; }
	public Long j() { return startTime; }
	public void a(Long v) { startTime = v; }
	public String k() { return directionsLanguage; }
	public void a(String v) { directionsLanguage = v; }
	public DirectionsOutputType l() { return directionsOutputType; }
	public void a(DirectionsOutputType v) { directionsOutputType = v; }
	public String m() { return directionsStyleName; }
	public void b(String v) { directionsStyleName = v; }
	public DirectionsLengthUnit n() { return directionsLengthUnit; }
	public void a(DirectionsLengthUnit v) { directionsLengthUnit = v; }
	public String o() { return directionsTimeAttributeName; }
	public void c(String v) { directionsTimeAttributeName = v; }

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
