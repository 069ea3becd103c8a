/*
 * Stand-in for the web map viewer and the app's identify page. A web map is a data file
 * webmap-ID.json beside the server (title, spatial reference, operational layers with features).
 * /home/webmap/viewer.html?webmap=ID answers the web map with its extent, computed around its
 * features; an unknown id answers 404. /?action=identify&webmap_id=ID&x=..&y=.. answers an HTML
 * fragment (ISO-8859-1) with the attributes of the web map's features within TOLERANCE of the
 * point, or nothing when no feature is there.
 */
package stubserver;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

public final class WebMapService {

	/** How far from a tapped point (in map units, metres here) a feature is still found. */
	static final double TOLERANCE = 25;

	private WebMapService() {
	}

	public static void register(HttpServer server) {
		server.createContext("/home/webmap/viewer.html", WebMapService::viewer);
		server.createContext("/", WebMapService::identify);
	}

	/** The web map of an id, or null for an unknown one. */
	static ObjectNode webmap(String id) {
		if (id == null || !id.matches("[A-Za-z0-9_-]+")) {
			return null;
		}
		try {
			return (ObjectNode) new ObjectMapper().readTree(StubServer.data("webmap-" + id + ".json"));
		} catch (IOException e) {
			return null;
		}
	}

	static Geometry geometry(JsonNode feature) throws IOException {
		return GeometryEngine.jsonToGeometry(feature.get("geometry").toString()).getGeometry();
	}

	private static void viewer(HttpExchange exchange) throws IOException {
		String id = StubServer.params(exchange).get("webmap");
		ObjectNode map = webmap(id);
		if (map == null) {
			StubServer.send(exchange, 404, "application/json", ("{\"error\":{\"code\":404,\"message\":\"no web map "
					+ id + "\"}}").getBytes(StandardCharsets.UTF_8));
			return;
		}
		Envelope all = new Envelope();
		for (JsonNode layer : map.path("operationalLayers")) {
			for (JsonNode feature : layer.path("featureCollection").path("features")) {
				Envelope e = new Envelope();
				geometry(feature).queryEnvelope(e);
				all.merge(e);
			}
		}
		// a margin around the features, so that points on the edge show too
		double margin = Math.max(all.getWidth(), all.getHeight()) / 10 + 100;
		all.inflate(margin, margin);
		ObjectNode extent = map.putObject("extent");
		extent.put("xmin", all.getXMin());
		extent.put("ymin", all.getYMin());
		extent.put("xmax", all.getXMax());
		extent.put("ymax", all.getYMax());
		StubServer.sendJson(exchange, map.toString());
	}

	private static void identify(HttpExchange exchange) throws IOException {
		Map<String, String> params = StubServer.params(exchange);
		ObjectNode map = webmap(params.get("webmap_id"));
		if (!"identify".equals(params.get("action")) || map == null) {
			StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Point point;
		try {
			point = new Point(Double.parseDouble(params.get("x")), Double.parseDouble(params.get("y")));
		} catch (RuntimeException e) {
			StubServer.send(exchange, 400, "text/plain", "x and y must be numbers".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder html = new StringBuilder();
		for (JsonNode layer : map.path("operationalLayers")) {
			for (JsonNode feature : layer.path("featureCollection").path("features")) {
				if (GeometryEngine.distance(geometry(feature), point, null) <= TOLERANCE) {
					html.append("<h3>").append(layer.path("title").asText()).append("</h3>\n<table>\n");
					for (Iterator<Map.Entry<String, JsonNode>> it = feature.path("attributes").getFields(); it.hasNext();) {
						Map.Entry<String, JsonNode> a = it.next();
						html.append("<tr><th>").append(a.getKey()).append("</th><td>").append(a.getValue().asText())
								.append("</td></tr>\n");
					}
					html.append("</table>\n");
				}
			}
		}
		StubServer.send(exchange, 200, "text/html; charset=iso-8859-1", html.toString().getBytes(StandardCharsets.ISO_8859_1));
	}
}
