/*
 * Stand-in for the address geocoder's findAddressCandidates, computed from adressen.csv beside the
 * server. Postcode: the postcode area that starts with it (Addr_type Postal). SingleLine: the
 * addresses (PointAddress), streets (StreetName) and places (Locality) whose words are all in the
 * text, scored by how well their words and the text's words overlap. A candidate lies at the mean
 * of its addresses, in outSR (WGS84, or Web Mercator for 102100/3857); best score first.
 */
package stubserver;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Projection;
import com.esri.core.geometry.SpatialReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Matches a postcode or single-line address against the rows of adressen.csv, read again for each
 * request, and averages the coordinates of each candidate's rows before projecting them to outSR.
 */
public final class GeocodeService {

	private GeocodeService() {
	}

	public static void register(HttpServer server) {
		server.createContext("/arcgis/rest/services/BAG/GeocodeServer/findAddressCandidates", GeocodeService::find);
	}

	private static final class Candidate {
		String address, type;
		int score, count;
		double lon, lat;
	}

	private static Set<String> words(String text) {
		Set<String> words = new HashSet<String>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
		words.remove("");
		return words;
	}

	/** 100 times the words in both over the words in either. */
	private static int score(Set<String> text, Set<String> candidate) {
		Set<String> both = new HashSet<String>(text);
		both.retainAll(candidate);
		Set<String> either = new HashSet<String>(text);
		either.addAll(candidate);
		return 100 * both.size() / either.size();
	}

	private static void add(Map<String, Candidate> found, String address, String type, int score, String[] a) {
		Candidate c = found.get(address);
		if (c == null) {
			c = new Candidate();
			c.address = address;
			c.type = type;
			c.score = score;
			found.put(address, c);
		}
		c.lon += Double.parseDouble(a[4]);
		c.lat += Double.parseDouble(a[5]);
		c.count++;
	}

	private static void find(HttpExchange exchange) throws IOException {
		Map<String, String> params = StubServer.params(exchange);
		String postcode = params.get("Postcode"), line = params.get("SingleLine");
		if (postcode == null && line == null) {
			StubServer.sendJson(exchange, "{\"error\":{\"code\":400,\"message\":\"Postcode or SingleLine is required\"}}");
			return;
		}
		Map<String, Candidate> found = new LinkedHashMap<String, Candidate>();
		String[] rows = StubServer.data("adressen.csv").split("\r?\n");
		for (int i = 1; i < rows.length; i++) {
			// street; number; postcode; place; longitude; latitude
			String[] a = rows[i].split(";");
			String pc = a[2].substring(0, 4) + " " + a[2].substring(4);
			if (postcode != null) {
				String q = postcode.replace(" ", "").toUpperCase(Locale.ROOT);
				if (!q.isEmpty() && a[2].startsWith(q)) {
					add(found, (q.length() > 4 ? pc : q) + " " + a[3], "Postal", 100, a);
				}
			}
			if (line != null) {
				Set<String> text = words(line), street = words(a[0]), place = words(a[3]);
				if (text.containsAll(street)) {
					Set<String> w = words(a[0] + " " + a[1] + " " + a[3]);
					if (text.contains(a[1])) {
						add(found, a[0] + " " + a[1] + ", " + pc + " " + a[3], "PointAddress", score(text, w), a);
					}
					w.remove(a[1]);
					add(found, a[0] + ", " + a[3], "StreetName", score(text, w), a);
				}
				if (text.containsAll(place)) {
					add(found, a[3], "Locality", score(text, place), a);
				}
			}
		}
		List<Candidate> candidates = new ArrayList<Candidate>(found.values());
		candidates.sort((c1, c2) -> c2.score - c1.score);
		int wkid = params.containsKey("outSR") ? Integer.parseInt(params.get("outSR")) : 4326;
		ObjectNode answer = new ObjectMapper().createObjectNode();
		answer.putObject("spatialReference").put("wkid", wkid);
		ArrayNode list = answer.putArray("candidates");
		// Neither maxLocations nor outFields is read, so every candidate comes back with only
		// Addr_type, whereas the real geocoder caps the list by maxLocations and returns the
		// attributes that outFields names.
		for (Candidate c : candidates) {
			Point p = (Point) Projection.project(new Point(c.lon / c.count, c.lat / c.count), SpatialReference.create(4326),
					SpatialReference.create(wkid));
			ObjectNode n = list.addObject();
			n.put("address", c.address);
			ObjectNode location = n.putObject("location");
			location.put("x", p.getX());
			location.put("y", p.getY());
			n.put("score", c.score);
			n.putObject("attributes").put("Addr_type", c.type);
		}
		StubServer.sendJson(exchange, answer.toString());
	}
}
