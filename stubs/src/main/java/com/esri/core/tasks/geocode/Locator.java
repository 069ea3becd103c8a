/*
 * Stand-in for the map SDK's online locator, for MapFragment's search: geocode asks the geocode
 * service's findAddressCandidates over HTTP and reads its candidates. It is not the SDK's class.
 */
package com.esri.core.tasks.geocode;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Locator {

	private final String url;

	private Locator(String url) {
		this.url = url;
	}

	public static Locator createOnlineLocator(String url) {
		return new Locator(url);
	}

	/**
	 * The candidates for the address fields (e.g. SingleLine or Postcode), located in outSR. The
	 * service answers every attribute it has, so outFields is not sent.
	 */
	public List<LocatorGeocodeResult> geocode(Map<String, String> address, List<String> outFields,
			SpatialReference outSR) throws Exception {
		StringBuilder query = new StringBuilder(url).append("/findAddressCandidates?f=json");
		for (Map.Entry<String, String> field : address.entrySet()) {
			query.append('&').append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		if (outSR != null) {
			query.append("&outSR=").append(outSR.getID());
		}
		ObjectMapper mapper = new ObjectMapper();
		JsonNode answer;
		try (InputStream in = new URL(query.toString()).openStream()) {
			answer = mapper.readTree(in);
		}
		if (answer.has("error")) {
			throw new Exception(answer.path("error").path("message").asText());
		}
		List<LocatorGeocodeResult> results = new ArrayList<LocatorGeocodeResult>();
		for (JsonNode c : answer.path("candidates")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> attributes = mapper.readValue(c.path("attributes"), Map.class);
			JsonNode location = c.path("location");
			results.add(new LocatorGeocodeResult(c.path("address").asText(), c.path("score").asInt(),
					new Point(location.path("x").asDouble(), location.path("y").asDouble()), attributes));
		}
		return results;
	}
}
