package com.esri.core.tasks.ags.na;

import com.esri.core.map.FeatureSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * What every network analysis result holds: the barriers the service returned, when asked, and
 * its messages. The subclasses fill these fields while reading their JSON.
 */
@Deprecated
public abstract class NAResult {
	protected FeatureSet pointBarriers;
	protected FeatureSet polylineBarriers;
	protected FeatureSet polygonBarriers;
	protected List<NAMessage> messages;

	/**
	 * Null when the service did not return point barriers.
	 */
	public FeatureSet getPointBarriers() {
		return pointBarriers;
	}

	public FeatureSet getPolylineBarriers() {
		return polylineBarriers;
	}

	public FeatureSet getPolygonBarriers() {
		return polygonBarriers;
	}

	/**
	 * Null when the response had no "messages" array.
	 */
	public List<NAMessage> getMessages() {
		return messages;
	}

	/**
	 * Reads the value of a key that every result shares, the parser being on that value. Returns
	 * false, having read nothing, for any other key.
	 */
	boolean readShared(String name, JsonParser jp) throws Exception {
		// The service names point barriers plainly "barriers".
		if ("barriers".equals(name)) {
			pointBarriers = FeatureSet.fromJson(jp, false, -1);
		} else if ("polylineBarriers".equals(name)) {
			polylineBarriers = FeatureSet.fromJson(jp, false, -1);
		} else if ("polygonBarriers".equals(name)) {
			polygonBarriers = FeatureSet.fromJson(jp, false, -1);
		} else if ("messages".equals(name) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
			messages = new ArrayList<NAMessage>();
			while (jp.nextToken() != JsonToken.END_ARRAY) {
				// A non-object element adds a null entry, since NAMessage.fromJson returns null
				// for it.
				messages.add(NAMessage.fromJson(jp));
			}
		} else {
			// Leaves the parser on the value, untouched, so the caller can skip it.
			return false;
		}
		return true;
	}

	/**
	 * Reads an array of feature sets, one per route, as the service returns directions.
	 */
	static List<FeatureSet> readFeatureSets(JsonParser jp) throws Exception {
		// A value that is not an array is skipped whole and gives null, not an empty list.
		if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
			jp.skipChildren();
			return null;
		}
		List<FeatureSet> sets = new ArrayList<FeatureSet>();
		while (jp.nextToken() != JsonToken.END_ARRAY) {
			sets.add(FeatureSet.fromJson(jp, false, -1));
		}
		return sets;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] { pointBarriers, polylineBarriers, polygonBarriers, messages });
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass rather than instanceof, so results of different subclasses are never equal.
		if (obj == null || getClass() != obj.getClass())
			return false;
		NAResult other = (NAResult) obj;
		return Arrays.equals(new Object[] { pointBarriers, polylineBarriers, polygonBarriers, messages },
				new Object[] { other.pointBarriers, other.polylineBarriers, other.polygonBarriers, other.messages });
	}
}
