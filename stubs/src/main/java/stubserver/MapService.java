/*
 * Stand-in server's map service /arcgis/rest/services/Kaart/MapServer (data: kaart.json):
 * identify finds the features of the asked layers that lie at the point within the tolerance;
 * legend gives each layer its label and a PNG swatch in its colour.
 */
package stubserver;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Reads kaart.json again for each request. Identify turns the pixel tolerance into map units and
 * keeps the features within that distance of the point, and legend draws one solid swatch per
 * layer.
 */
public final class MapService {

	static final String PATH = "/arcgis/rest/services/Kaart/MapServer";
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final int SWATCH_SIZE = 20;

	private MapService() {
	}

	public static void register(HttpServer server) {
		server.createContext(PATH + "/identify", MapService::identify);
		server.createContext(PATH + "/legend", MapService::legend);
	}

	private static JsonNode data() throws IOException {
		return MAPPER.readTree(StubServer.data("kaart.json"));
	}

	private static void identify(HttpExchange exchange) throws IOException {
		Map<String, String> params = StubServer.params(exchange);
		JsonNode data = data();
		SpatialReference sr = SpatialReference.create(data.get("spatialReference").get("wkid").getIntValue());
		Geometry point;
		double[] extent;
		double[] display;
		int tolerance;
		try {
			point = GeometryEngine.jsonToGeometry(params.get("geometry")).getGeometry();
			extent = numbers(params.get("mapExtent"), 4);
			display = numbers(params.get("imageDisplay"), 2);
			tolerance = Integer.parseInt(params.get("tolerance"));
		} catch (Exception e) {
			point = null;
			extent = display = null;
			tolerance = -1;
		}
		if (point == null || tolerance < 0 || display[0] <= 0) {
			sendError(exchange, 400, "Invalid or missing input parameters.",
					"geometry, tolerance, mapExtent and imageDisplay are required");
			return;
		}
		// The tolerance is in screen pixels; one pixel covers the extent's width over the image's.
		double distance = tolerance * (extent[2] - extent[0]) / display[0];
		String layers = params.get("layers") == null ? "all" : params.get("layers");
		// Only the top prefix changes the search: visible is treated like all, whereas the real
		// service then limits identify to the visible layers.
		boolean top = layers.startsWith("top");
		Set<Integer> ids = null;
		if (layers.contains(":")) {
			ids = new HashSet<Integer>();
			for (String id : layers.substring(layers.indexOf(':') + 1).split(",")) {
				ids.add(Integer.valueOf(id.trim()));
			}
		}
		boolean returnGeometry = !"false".equals(params.get("returnGeometry"));
		ObjectNode answer = MAPPER.createObjectNode();
		ArrayNode results = answer.putArray("results");
		for (JsonNode layer : data.get("layers")) {
			int id = layer.get("id").getIntValue();
			if (ids != null && !ids.contains(id)) {
				continue;
			}
			int before = results.size();
			String displayField = layer.get("displayField").getTextValue();
			for (JsonNode feature : layer.get("features")) {
				Geometry shape = GeometryEngine.jsonToGeometry(feature.get("geometry").toString()).getGeometry();
				if (GeometryEngine.distance(shape, point, sr) > distance) {
					continue;
				}
				ObjectNode result = results.addObject();
				result.put("layerId", id);
				result.put("layerName", layer.get("name").getTextValue());
				result.put("displayFieldName", displayField);
				result.put("value", feature.get("attributes").get(displayField).asText());
				result.put("attributes", feature.get("attributes"));
				if (returnGeometry) {
					result.put("geometryType", geometryType(shape));
					result.put("geometry", MAPPER.readTree(GeometryEngine.geometryToJson(sr, shape)));
				}
			}
			if (top && results.size() > before) {
				break;
			}
		}
		StubServer.sendJson(exchange, answer.toString());
	}

	private static void legend(HttpExchange exchange) throws IOException {
		StubServer.params(exchange);
		ObjectNode answer = MAPPER.createObjectNode();
		ArrayNode layers = answer.putArray("layers");
		for (JsonNode layer : data().get("layers")) {
			ObjectNode entry = layers.addObject();
			entry.put("layerId", layer.get("id").getIntValue());
			entry.put("layerName", layer.get("name").getTextValue());
			// Each layer gets one legend item with a fixed 20-pixel swatch, and the size parameter
			// of the real legend operation is not read here.
			ObjectNode item = entry.putArray("legend").addObject();
			item.put("label", layer.get("label").getTextValue());
			JsonNode rgb = layer.get("color");
			item.put("imageData", swatch(new Color(rgb.get(0).getIntValue(), rgb.get(1).getIntValue(),
					rgb.get(2).getIntValue())));
			item.put("contentType", "image/png");
			item.put("width", SWATCH_SIZE);
			item.put("height", SWATCH_SIZE);
		}
		StubServer.sendJson(exchange, answer.toString());
	}

	/** A square PNG of one colour, base64 encoded. */
	static String swatch(Color color) throws IOException {
		BufferedImage image = new BufferedImage(SWATCH_SIZE, SWATCH_SIZE, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < SWATCH_SIZE; x++) {
			for (int y = 0; y < SWATCH_SIZE; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}

	private static String geometryType(Geometry shape) {
		return shape.getType() == Geometry.Type.Point ? "esriGeometryPoint"
				: shape.getType() == Geometry.Type.Polygon ? "esriGeometryPolygon" : "esriGeometryPolyline";
	}

	private static double[] numbers(String text, int count) {
		String[] parts = text.split(",");
		double[] values = new double[count];
		for (int i = 0; i < count; i++) {
			values[i] = Double.parseDouble(parts[i].trim());
		}
		return values;
	}

	private static void sendError(HttpExchange exchange, int code, String message, String detail)
			throws IOException {
		ObjectNode answer = MAPPER.createObjectNode();
		ObjectNode error = answer.putObject("error");
		error.put("code", code);
		error.put("message", message);
		error.putArray("details").add(detail);
		StubServer.sendJson(exchange, answer.toString());
	}
}
