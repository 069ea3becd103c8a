package com.esri.core.tasks.ags.na;

import com.esri.core.internal.util.JsonUtil;
import com.esri.core.map.FeatureSet;

import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The result of a closest facility solve: a route from each incident to each of its closest
 * facilities (or back, by the travel direction), the facilities, the incidents and the directions,
 * each where the parameters asked for them, with the barriers and messages of {@link NAResult}.
 */
@Deprecated
public class ClosestFacilityResult extends NAResult {
	/**
	 * Each field is null when the response has no key for it.
	 */
	private FeatureSet routes;
	private FeatureSet facilities;
	private FeatureSet incidents;
	private List<FeatureSet> directions;

	/**
	 * One graphic per incident and facility found; its "FacilityID" and "IncidentID" attributes
	 * are the 1-based positions of the two in the input.
	 */
	public FeatureSet getRoutes() {
		return routes;
	}

	public FeatureSet getFacilities() {
		return facilities;
	}

	public FeatureSet getIncidents() {
		return incidents;
	}

	/**
	 * One feature set per route, in the order of the routes.
	 */
	public List<FeatureSet> getDirections() {
		return directions;
	}

	/**
	 * Returns null unless the parser is at an object start. Unknown keys are skipped whole.
	 */
	public static ClosestFacilityResult fromJson(JsonParser jp) throws Exception {
		if (!JsonUtil.isObjectStart(jp))
			return null;
		ClosestFacilityResult result = new ClosestFacilityResult();
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			// Steps onto the value, so each reader starts on the value's first token.
			jp.nextToken();
			if ("routes".equals(name)) {
				result.routes = FeatureSet.fromJson(jp, false, -1);
			} else if ("facilities".equals(name)) {
				result.facilities = FeatureSet.fromJson(jp, false, -1);
			} else if ("incidents".equals(name)) {
				result.incidents = FeatureSet.fromJson(jp, false, -1);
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
