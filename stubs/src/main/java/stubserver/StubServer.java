/*
 * Stand-in map server for runs and tests: one small HTTP server (JDK com.sun.net.httpserver) that
 * serves the web map, the geocoder, the app's identify page and the map, feature and network
 * services that the SDK tasks call. Every answer is computed from its data (small files in
 * stubs/src/main/resources/stubserver) and the request. It is not the real map server.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

	private StubServer() {
	}

	/** Starts the server on the loopback address; port 0 takes a free port. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		MapService.register(server);
		NetworkService.register(server);
		WebMapService.register(server);
		GeocodeService.register(server);
		TiledMapService.register(server);
		FeatureService.register(server);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in map server on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** The query's and the form body's parameters, decoded. */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parse(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void sendJson(HttpExchange exchange, String json) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** The text of a data file beside the server, stubserver/NAME on the classpath. */
	public static String data(String name) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("no data file " + name);
		}
		return new String(readAll(in), StandardCharsets.UTF_8);
	}

	/** This server's own address as the client reached it, for URLs it hands out. */
	public static String baseUrl(HttpExchange exchange) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host");
	}
}
