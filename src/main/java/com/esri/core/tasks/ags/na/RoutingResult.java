package com.esri.core.tasks.ags.na;

import com.esri.core.internal.util.JsonUtil;
import com.esri.core.map.FeatureSet;

import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The result of a routing solve: the routes, the stops and the directions, each where the
 * parameters asked for them, with the barriers and messages of {@link NAResult}.
 */
@Deprecated
public class RoutingResult extends NAResult {
	/**
	 * Each field is null when the response has no key for it.
	 */
	private FeatureSet routes;
	private FeatureSet stops;
	private List<FeatureSet> directions;

	/**
	 * One graphic per route, its geometry the route's line. Null when routes were not asked for.
	 */
	public FeatureSet getRoutes() {
		return routes;
	}

	public FeatureSet getStops() {
		return stops;
	}

	/**
	 * One feature set per route, in the order of the routes; each graphic is one step, its text in
	 * the "text" attribute and its length, in the directions' length unit, in "length".
	 */
	public List<FeatureSet> getDirections() {
		return directions;
	}

	/**
	 * Returns null unless the parser is at an object start. Unknown keys are skipped whole.
	 */
	public static RoutingResult fromJson(JsonParser jp) throws Exception {
		if (!JsonUtil.isObjectStart(jp))
			return null;
		RoutingResult result = new RoutingResult();
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			// Steps onto the value, so each reader starts on its first token.
			jp.nextToken();
			if ("routes".equals(name)) {
				result.routes = FeatureSet.fromJson(jp, false, -1);
			} else if ("stops".equals(name)) {
				result.stops = FeatureSet.fromJson(jp, false, -1);
			} else if ("directions".equals(name)) {
				// Null when "directions" is not an array.
				result.directions = readFeatureSets(jp);
			} else if (!result.readShared(name, jp)) {
				jp.skipChildren();
			}
		}
		return result;
	}
}
