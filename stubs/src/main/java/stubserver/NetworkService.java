/*
 * The stand-in server's network service, /arcgis/rest/services/Netwerk/NAServer, with a Route, a
 * ClosestFacility and a ServiceArea layer whose defaults are in network.json. Real routing would
 * outgrow its callers, so solving is plain: a route is the straight lines through its stops in
 * order, its length their sum in the map's units (metres); a barrier that touches a line blocks
 * it; the closest facility is the nearest by that length; a service area is the region within each
 * break's distance of its facility (a buffer), less the polygon barriers.
 */
package stubserver;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

final class NetworkService {
	static final String PATH = "/arcgis/rest/services/Netwerk/NAServer";
	private static final ObjectMapper MAPPER = new ObjectMapper();
	/** Metres in each directions length unit. */
	private static final Map<String, Double> UNITS = new LinkedHashMap<String, Double>();
	static {
		UNITS.put("esriNAUMeters", 1.0);
		UNITS.put("esriNAUKilometers", 1000.0);
		UNITS.put("esriNAUFeet", 0.3048);
		UNITS.put("esriNAUYards", 0.9144);
		UNITS.put("esriNAUMiles", 1609.344);
		UNITS.put("esriNAUNauticalMiles", 1852.0);
	}

	/** A request the service cannot solve; the client gets it as the reply's error. */
	static final class Fault extends Exception {
		Fault(String message) {
			super(message);
		}
	}

	/** One input location: its geometry, attributes and name. */
	private static final class Feature {
		Geometry geometry;
		Map<String, Object> attributes;
		String name;
	}

	private final Map<String, Object> layer;
	private final Map<String, String> params;
	private final Map<String, Object> srJson;
	private final SpatialReference sr;
	private final List<Geometry> barriers = new ArrayList<Geometry>();
	private final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
	private final Map<String, Object> result = new LinkedHashMap<String, Object>();

	static void register(HttpServer server) {
		server.createContext(PATH, exchange -> {
			Object reply;
			try {
				reply = answer(exchange.getRequestURI().getPath().substring(PATH.length()), StubServer.params(exchange));
			} catch (Fault e) {
				Map<String, Object> error = new LinkedHashMap<String, Object>();
				error.put("code", 400);
				error.put("message", e.getMessage());
				error.put("details", new ArrayList<Object>());
				reply = Map.of("error", error);
			} catch (Exception e) {
				// Any error other than a Fault comes back here as plain text with HTTP status 500,
				// whereas ArcGIS Server answers errors with a JSON error object.
				StubServer.send(exchange, 500, "text/plain", String.valueOf(e).getBytes());
				return;
			}
			StubServer.sendJson(exchange, MAPPER.writeValueAsString(reply));
		});
	}

	@SuppressWarnings("unchecked")
	private static Object answer(String path, Map<String, String> params) throws Exception {
		Map<String, Object> data = MAPPER.readValue(StubServer.data("network.json"), Map.class);
		String[] parts = path.replaceAll("^/+|/+$", "").split("/");
		Map<String, Object> layer = (Map<String, Object>) ((Map<String, Object>) data.get("layers")).get(parts[0]);
		if (layer == null || parts.length > 2) {
			throw new Fault("No layer at " + PATH + path);
		}
		if (parts.length == 1) {
			return layer;
		}
		NetworkService solve = new NetworkService(layer, params, (Map<String, Object>) data.get("spatialReference"));
		String operation = parts[0] + "/" + parts[1];
		if (operation.equals("Route/solve")) {
			solve.route();
		} else if (operation.equals("ClosestFacility/solveClosestFacility")) {
			solve.closestFacility();
		} else if (operation.equals("ServiceArea/solveServiceArea")) {
			solve.serviceArea();
		} else {
			throw new Fault("No operation " + parts[1] + " on layer " + parts[0]);
		}
		return solve.result;
	}

	private NetworkService(Map<String, Object> layer, Map<String, String> params, Map<String, Object> srJson)
			throws Exception {
		this.layer = layer;
		this.params = params;
		this.srJson = srJson;
		this.sr = SpatialReference.create(((Number) srJson.get("wkid")).intValue());
		for (String key : new String[] { "barriers", "polylineBarriers", "polygonBarriers" }) {
			List<Feature> given = features(key);
			for (Feature barrier : given) {
				barriers.add(barrier.geometry);
			}
			String flag = key.equals("barriers") ? "returnBarriers" : "return" + key.substring(0, 1).toUpperCase() + key.substring(1);
			if (flag(flag, null, false)) {
				result.put(key, featureSet(given, null));
			}
		}
	}

	/** The stops in order, joined by straight lines; a barrier on a line fails the solve. */
	private void route() throws Exception {
		List<Feature> stops = features("stops");
		if (stops.size() < 2) {
			throw new Fault("Need at least 2 stops to solve a route; got " + stops.size() + ".");
		}
		double[] cumulative = new double[stops.size()];
		Polyline line = path(stops, cumulative);
		double total = cumulative[stops.size() - 1];
		String name = stops.get(0).name + " - " + stops.get(stops.size() - 1).name;
		if (flag("returnRoutes", null, true)) {
			result.put("routes", featureSet(List.of(feature(shape(line), attributes(1, "Name", name, "Total_Length", total))), "esriGeometryPolyline"));
		}
		if (flag("returnStops", null, false)) {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < stops.size(); i++) {
				out.add(feature(stops.get(i).geometry, attributes(i + 1, "Name", stops.get(i).name, "Sequence", i + 1, "Cumul_Length", cumulative[i])));
			}
			result.put("stops", featureSet(out, "esriGeometryPoint"));
		}
		if (flag("returnDirections", null, false)) {
			result.put("directions", List.of(directions(1, name, stops, cumulative)));
		}
		result.put("messages", messages);
	}

	/** For each incident the nearest facilities that no barrier cuts off, within the cutoff. */
	private void closestFacility() throws Exception {
		List<Feature> facilities = features("facilities");
		List<Feature> incidents = features("incidents");
		if (facilities.isEmpty() || incidents.isEmpty()) {
			throw new Fault("Need at least 1 facility and 1 incident; got " + facilities.size() + " and " + incidents.size() + ".");
		}
		int count = Integer.parseInt(option("defaultTargetFacilityCount", "facilityCount", "1"));
		String cutoffText = option("defaultCutoff", "defaultCutoffValue", null);
		double cutoff = cutoffText == null ? Double.POSITIVE_INFINITY : Double.parseDouble(cutoffText);
		boolean toFacility = option("travelDirection", "travelDirection", "").equals("esriNATravelDirectionToFacility");
		List<Map<String, Object>> routes = new ArrayList<Map<String, Object>>();
		List<Object> directions = new ArrayList<Object>();
		for (int i = 0; i < incidents.size(); i++) {
			Feature incident = incidents.get(i);
			List<Integer> found = new ArrayList<Integer>();
			double[] lengths = new double[facilities.size()];
			for (int j = 0; j < facilities.size(); j++) {
				Polyline leg = line(point(facilities.get(j)), point(incident));
				lengths[j] = leg.calculateLength2D();
				if (lengths[j] <= cutoff && !blocked(leg)) {
					found.add(j);
				}
			}
			found.sort((a, b) -> Double.compare(lengths[a], lengths[b]));
			if (found.isEmpty()) {
				messages.add(attributes(-1, "type", 50, "description", "No facility found for " + incident.name + "."));
			}
			for (int rank = 1; rank <= Math.min(count, found.size()); rank++) {
				int j = found.get(rank - 1);
				List<Feature> stops = toFacility ? List.of(incident, facilities.get(j)) : List.of(facilities.get(j), incident);
				double[] cumulative = new double[2];
				Polyline line = path(stops, cumulative);
				String name = stops.get(0).name + " - " + stops.get(1).name;
				routes.add(feature(shape(line), attributes(routes.size() + 1, "Name", name, "FacilityID", j + 1, "IncidentID", i + 1,
						"FacilityRank", rank, "Total_Length", cumulative[1])));
				directions.add(directions(routes.size(), name, stops, cumulative));
			}
		}
		if (flag("returnCFRoutes", null, true)) {
			result.put("routes", featureSet(routes, "esriGeometryPolyline"));
		}
		if (flag("returnDirections", null, false)) {
			result.put("directions", directions);
		}
		if (flag("returnFacilities", null, false)) {
			result.put("facilities", featureSet(facilities, "esriGeometryPoint"));
		}
		if (flag("returnIncidents", null, false)) {
			result.put("incidents", featureSet(incidents, "esriGeometryPoint"));
		}
		result.put("messages", messages);
	}

	/** For each facility and break, the disc within the break (the ring from the break before where split). */
	private void serviceArea() throws Exception {
		List<Feature> facilities = features("facilities");
		if (facilities.isEmpty()) {
			throw new Fault("Need at least 1 facility to solve a service area.");
		}
		String text = option("defaultBreaks", "defaultBreaks", "").replaceAll("[\\[\\] ]", "");
		double[] breaks;
		try {
			breaks = Arrays.stream(text.split(",")).mapToDouble(Double::parseDouble).sorted().toArray();
		} catch (NumberFormatException e) {
			throw new Fault("Breaks must be numbers: " + text);
		}
		if (breaks[0] <= 0) {
			throw new Fault("Breaks must be greater than 0: " + text);
		}
		boolean split = flag("splitPolygonsAtBreaks", "splitPolygonsAtBreaks", true);
		List<Map<String, Object>> polygons = new ArrayList<Map<String, Object>>();
		for (int j = 0; j < facilities.size(); j++) {
			Geometry inner = null;
			double from = 0;
			for (double to : breaks) {
				Geometry disc = GeometryEngine.buffer(point(facilities.get(j)), sr, to);
				Geometry area = split && inner != null ? GeometryEngine.difference(disc, inner, sr) : disc;
				for (Geometry barrier : barriers) {
					if (barrier instanceof Polygon) {
						area = GeometryEngine.difference(area, barrier, sr);
					}
				}
				double lower = split ? from : 0;
				polygons.add(feature(area, attributes(polygons.size() + 1, "FacilityID", j + 1,
						"Name", facilities.get(j).name + " : " + number(lower) + " - " + number(to), "FromBreak", lower, "ToBreak", to)));
				inner = disc;
				from = to;
			}
		}
		if (!option("outputPolygons", "outputPolygons", "").equals("esriNAOutputPolygonNone")) {
			result.put("saPolygons", featureSet(polygons, "esriGeometryPolygon"));
		}
		if (flag("returnFacilities", null, false)) {
			result.put("facilities", featureSet(facilities, "esriGeometryPoint"));
		}
		result.put("messages", messages);
	}

	/** The line through the stops; cumulative gets the length up to each stop. */
	private Polyline path(List<Feature> stops, double[] cumulative) throws Fault {
		Polyline line = new Polyline();
		line.startPath(point(stops.get(0)));
		for (int i = 1; i < stops.size(); i++) {
			Polyline leg = line(point(stops.get(i - 1)), point(stops.get(i)));
			if (blocked(leg)) {
				throw new Fault("No route from " + stops.get(i - 1).name + " to " + stops.get(i).name + ": a barrier blocks the way.");
			}
			cumulative[i] = cumulative[i - 1] + leg.calculateLength2D();
			line.lineTo(point(stops.get(i)));
		}
		return line;
	}

	/** The steps of one route: start, a straight line to each next stop, finish; lengths in the asked unit. */
	private Map<String, Object> directions(int id, String name, List<Feature> stops, double[] cumulative) throws Exception {
		String unitName = option("directionsLengthUnits", "directionsLengthUnits", "esriNAUMeters");
		Double unit = UNITS.get(unitName);
		if (unit == null) {
			throw new Fault("Unknown directions length unit " + unitName);
		}
		String abbreviation = unitName.substring(7).toLowerCase(Locale.ROOT);
		List<Map<String, Object>> steps = new ArrayList<Map<String, Object>>();
		steps.add(feature(null, attributes(-1, "length", 0.0, "text", "Start at " + stops.get(0).name)));
		for (int i = 1; i < stops.size(); i++) {
			double length = (cumulative[i] - cumulative[i - 1]) / unit;
			steps.add(feature(line(point(stops.get(i - 1)), point(stops.get(i))), attributes(-1, "length", length,
					"text", "Go straight " + number(length) + " " + abbreviation + " to " + stops.get(i).name)));
		}
		steps.add(feature(null, attributes(-1, "length", 0.0, "text", "Finish at " + stops.get(stops.size() - 1).name)));
		Map<String, Object> set = featureSet(steps, "esriGeometryPolyline");
		set.put("routeId", id);
		set.put("routeName", name);
		set.put("summary", Map.of("totalLength", cumulative[stops.size() - 1] / unit));
		return set;
	}

	/** The route's line, or none where the request asks for no output lines. */
	private Geometry shape(Polyline line) {
		return option("outputLines", "outputLineType", "").equals("esriNAOutputLineNone") ? null : line;
	}

	private boolean blocked(Geometry line) {
		for (Geometry barrier : barriers) {
			if (!GeometryEngine.disjoint(line, barrier, sr)) {
				return true;
			}
		}
		return false;
	}

	private static Polyline line(Point from, Point to) {
		Polyline line = new Polyline();
		line.startPath(from);
		line.lineTo(to);
		return line;
	}

	private static Point point(Feature feature) throws Fault {
		if (!(feature.geometry instanceof Point)) {
			throw new Fault(feature.name + " is not a point.");
		}
		return (Point) feature.geometry;
	}

	/** The request's value, else the layer's default (by its name there), else the given one. */
	private String option(String key, String layerKey, String otherwise) {
		String value = params.get(key);
		if (value != null && !value.isEmpty()) {
			return value;
		}
		Object fallback = layerKey == null ? null : layer.get(layerKey);
		return fallback != null ? fallback.toString() : otherwise;
	}

	private boolean flag(String key, String layerKey, boolean otherwise) {
		return Boolean.parseBoolean(option(key, layerKey, String.valueOf(otherwise)));
	}

	/** The features of a feature set parameter; each must be in the network's spatial reference. */
	@SuppressWarnings("unchecked")
	private List<Feature> features(String key) throws Exception {
		List<Feature> features = new ArrayList<Feature>();
		String text = params.get(key);
		if (text == null || text.isEmpty()) {
			return features;
		}
		Map<String, Object> set;
		try {
			set = MAPPER.readValue(text, Map.class);
		} catch (Exception e) {
			throw new Fault("Invalid JSON in " + key + ".");
		}
		Map<String, Object> setSr = (Map<String, Object>) set.get("spatialReference");
		Object wkid = setSr == null ? null : setSr.get("wkid");
		// Input in another spatial reference is refused here, whereas ArcGIS network services
		// project input features into the network's spatial reference.
		if (wkid != null && !wkid.equals(srJson.get("wkid")) && !wkid.equals(srJson.get("latestWkid"))) {
			throw new Fault(key + " are in spatial reference " + wkid + ", not the network's " + srJson.get("wkid") + ".");
		}
		for (Map<String, Object> item : (List<Map<String, Object>>) set.get("features")) {
			Feature feature = new Feature();
			Map<String, Object> attributes = (Map<String, Object>) item.get("attributes");
			feature.attributes = attributes == null ? new LinkedHashMap<String, Object>() : attributes;
			Object name = feature.attributes.get("Name");
			feature.name = name != null ? name.toString() : "Location " + (features.size() + 1);
			if (item.get("geometry") == null) {
				throw new Fault(feature.name + " in " + key + " has no geometry.");
			}
			feature.geometry = GeometryEngine.jsonToGeometry(MAPPER.writeValueAsString(item.get("geometry"))).getGeometry();
			features.add(feature);
		}
		return features;
	}

	/** A feature set of the given features (input features or ready maps) in the network's spatial reference. */
	private Map<String, Object> featureSet(List<?> features, String geometryType) throws Exception {
		List<Object> out = new ArrayList<Object>();
		for (Object item : features) {
			if (item instanceof Feature) {
				Feature feature = (Feature) item;
				Map<String, Object> attributes = new LinkedHashMap<String, Object>(feature.attributes);
				attributes.put("ObjectID", out.size() + 1);
				attributes.put("Name", feature.name);
				item = feature(feature.geometry, attributes);
			}
			out.add(item);
		}
		Map<String, Object> set = new LinkedHashMap<String, Object>();
		if (geometryType != null) {
			set.put("geometryType", geometryType);
		}
		set.put("spatialReference", srJson);
		set.put("features", out);
		return set;
	}

	private static Map<String, Object> feature(Geometry geometry, Map<String, Object> attributes) throws Exception {
		Map<String, Object> feature = new LinkedHashMap<String, Object>();
		feature.put("attributes", attributes);
		if (geometry != null && !geometry.isEmpty()) {
			feature.put("geometry", MAPPER.readValue(GeometryEngine.geometryToJson((SpatialReference) null, geometry), Map.class));
		}
		return feature;
	}

	/** Attributes from name-value pairs, led by an ObjectID unless id is negative. */
	private static Map<String, Object> attributes(int id, Object... pairs) {
		Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		if (id >= 0) {
			attributes.put("ObjectID", id);
		}
		for (int i = 0; i < pairs.length; i += 2) {
			attributes.put((String) pairs[i], pairs[i + 1]);
		}
		return attributes;
	}

	private static String number(double value) {
		return String.format(Locale.ROOT, "%.2f", value).replaceAll("\\.?0+$", "");
	}
}
