/*
 * Stand-in tiled map service /arcgis/rest/services/Tegels/MapServer for the tile cache jobs. Its info
 * (tiling scheme, levels, extent, export limit) is the data file tegels.json. estimateExportTilesSize
 * and exportTiles run as jobs that move one step (submitted, executing, done) on each status request.
 * Both take the tiles of the asked levels that the area of interest (WGS84 unless its feature set
 * names another reference) covers inside the full extent. Each tile is one solid-colour PNG. Export
 * writes them into a cache folder (Layers/conf.xml, conf.cdi, _alllayers/Lnn/Rrrrrrrrr/Ccccccccc.png)
 * or zips that folder into one tile package (Tegels.tpk), and serves the result under jobs/ID/output.
 */
package stubserver;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Projection;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

final class TiledMapService implements HttpHandler {

	static final String PATH = "/arcgis/rest/services/Tegels/MapServer";
	private static final Pattern JOB = Pattern.compile("(?:/estimateExportTilesSize)?/jobs/(\\w+)(/.*)?");
	private static final ObjectMapper JSON = new ObjectMapper();

	private final String infoJson;
	private final JsonNode info;
	private final SpatialReference sr;
	private final Map<String, Job> jobs = new ConcurrentHashMap<String, Job>();
	private final AtomicInteger ids = new AtomicInteger();
	private final Map<Integer, byte[]> pngs = new HashMap<Integer, byte[]>();

	static void register(HttpServer server) throws IOException {
		server.createContext(PATH, new TiledMapService(StubServer.data("tegels.json")));
	}

	private TiledMapService(String infoJson) throws IOException {
		this.infoJson = infoJson;
		info = JSON.readTree(infoJson);
		sr = SpatialReference.create(info.path("spatialReference").path("wkid").asInt());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(PATH.length());
			Map<String, String> params = StubServer.params(exchange);
			Matcher m = JOB.matcher(path);
			Job job = m.matches() ? jobs.get(m.group(1)) : null;
			String rest = m.matches() && m.group(2) != null ? m.group(2) : "";
			if (path.isEmpty() || path.equals("/")) {
				StubServer.sendJson(exchange, infoJson);
			} else if (path.equals("/exportTiles") || path.equals("/estimateExportTilesSize")) {
				job = new Job("j" + ids.incrementAndGet(), path.equals("/exportTiles"), params);
				jobs.put(job.id, job);
				StubServer.sendJson(exchange, job.status().toString());
			} else if (job != null && rest.isEmpty()) {
				StubServer.sendJson(exchange, job.advance().toString());
			} else if (job != null && rest.matches("(/\\w+)?/results/out_service_url") && job.result != null) {
				ObjectNode result = JSON.createObjectNode();
				result.put("paramName", "out_service_url");
				result.put("dataType", "GPString");
				result.put("value", job.result.replace("{base}", StubServer.baseUrl(exchange) + PATH + "/jobs/" + job.id));
				StubServer.sendJson(exchange, result.toString());
			} else if (job != null && job.output != null && rest.matches("/output(/\\w[\\w.]*)*")) {
				output(exchange, job, rest.substring("/output".length()));
			} else {
				error(exchange, 400, "Unable to complete operation: no resource " + path);
			}
		} catch (Exception e) {
			error(exchange, 500, String.valueOf(e));
		}
	}

	private static void error(HttpExchange exchange, int code, String message) throws IOException {
		ObjectNode error = JSON.createObjectNode();
		ObjectNode body = error.putObject("error");
		body.put("code", code);
		body.put("message", message);
		StubServer.sendJson(exchange, error.toString());
	}

	/** A folder of a job's output as a listing of its folders and files, or a file's bytes. */
	private void output(HttpExchange exchange, Job job, String sub) throws IOException {
		File file = new File(job.output, sub);
		if (file.isFile()) {
			StubServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
			return;
		}
		ObjectNode folder = JSON.createObjectNode();
		folder.put("url", StubServer.baseUrl(exchange) + PATH + "/jobs/" + job.id + "/output" + sub);
		ArrayNode folders = folder.putArray("folders"), files = folder.putArray("files");
		File[] children = file.listFiles();
		Arrays.sort(children);
		for (File child : children) {
			ObjectNode entry = child.isDirectory() ? folders.addObject() : files.addObject();
			entry.put("name", child.getName());
			if (child.isFile()) {
				entry.put("size", child.length());
			}
		}
		StubServer.sendJson(exchange, folder.toString());
	}

	private final class Job {
		final String id;
		final boolean export;
		final Map<String, String> params;
		String status = "esriJobSubmitted";
		String message = "Job submitted.";
		String result;
		File output;

		Job(String id, boolean export, Map<String, String> params) {
			this.id = id;
			this.export = export;
			this.params = params;
		}

		synchronized ObjectNode advance() {
			if (status.equals("esriJobSubmitted")) {
				status = "esriJobExecuting";
				message = "Executing...";
			} else if (status.equals("esriJobExecuting")) {
				try {
					Envelope extent = new Envelope();
					List<int[]> tiles = tiles(params.get("levels"), params.get("exportBy"), params.get("area_of_interest"), extent);
					long size = 0;
					for (int[] tile : tiles) {
						size += png(tile).length;
					}
					result = export ? "{base}/output" : "{\"totalSize\":" + size + ",\"totalTilesToExport\":" + tiles.size() + "}";
					output = export ? write(tiles, extent, "true".equals(params.get("tile_package"))) : null;
					status = "esriJobSucceeded";
					message = tiles.size() + " tiles, " + size + " bytes.";
				} catch (Exception e) {
					status = "esriJobFailed";
					message = e instanceof IllegalArgumentException ? e.getMessage() : String.valueOf(e);
				}
			}
			return status();
		}

		ObjectNode status() {
			ObjectNode json = JSON.createObjectNode();
			json.put("jobId", id);
			json.put("jobStatus", status);
			ObjectNode m = json.putArray("messages").addObject();
			m.put("type", status.equals("esriJobFailed") ? "esriJobMessageTypeError" : "esriJobMessageTypeInformative");
			m.put("description", message);
			return json;
		}
	}

	/**
	 * The tiles {level, row, column} of the asked levels that the area of interest covers inside the full
	 * extent, whose envelope goes into box. Levels are given by level ID, resolution or scale (exportBy),
	 * each within a millionth.
	 */
	List<int[]> tiles(String levels, String exportBy, String areaOfInterest, Envelope box) throws IOException {
		Envelope full = envelope(info.get("fullExtent"));
		Polygon area = new Polygon();
		if (areaOfInterest == null) {
			area.addEnvelope(full, false);
		} else {
			JsonNode featureSet = JSON.readTree(areaOfInterest);
			SpatialReference from = SpatialReference.create(featureSet.path("spatialReference").path("wkid").asInt(4326));
			for (JsonNode feature : featureSet.path("features")) {
				Geometry g = GeometryEngine.jsonToGeometry(JSON.getJsonFactory().createJsonParser(feature.get("geometry").toString())).getGeometry();
				area.add((MultiPath) Projection.project(g, from, sr), false);
			}
		}
		Geometry clipped = GeometryEngine.clip(GeometryEngine.simplify(area, sr), full, sr);
		if (clipped.isEmpty() || clipped.calculateArea2D() <= 0) {
			throw new IllegalArgumentException("The area of interest lies outside the service's extent.");
		}
		clipped.queryEnvelope(box);
		JsonNode tileInfo = info.get("tileInfo");
		double ox = tileInfo.get("origin").get("x").asDouble(), oy = tileInfo.get("origin").get("y").asDouble();
		long max = info.get("maxExportTilesCount").asLong();
		List<int[]> tiles = new ArrayList<int[]>();
		String field = "resolution".equals(exportBy) || "scale".equals(exportBy) ? exportBy : "level";
		for (String level : levels == null ? new String[0] : levels.split(";")) {
			JsonNode lod = null;
			for (JsonNode l : tileInfo.get("lods")) {
				if (Math.abs(l.get(field).asDouble() - number(level)) <= 1e-6 * l.get(field).asDouble()) {
					lod = l;
				}
			}
			if (lod == null) {
				throw new IllegalArgumentException("This service has no level with " + field + " " + level + ".");
			}
			double span = lod.get("resolution").asDouble() * tileInfo.get("cols").asInt();
			int c0 = (int) Math.floor((box.getXMin() - ox) / span), c1 = (int) Math.floor((box.getXMax() - ox) / span);
			int r0 = (int) Math.floor((oy - box.getYMax()) / span), r1 = (int) Math.floor((oy - box.getYMin()) / span);
			if (tiles.size() + (long) (c1 - c0 + 1) * (r1 - r0 + 1) > max) {
				throw new IllegalArgumentException("The export asks more than " + max + " tiles.");
			}
			for (int r = r0; r <= r1; r++) {
				for (int c = c0; c <= c1; c++) {
					Envelope tile = new Envelope(ox + c * span, oy - (r + 1) * span, ox + (c + 1) * span, oy - r * span);
					if (GeometryEngine.intersect(tile, clipped, sr).calculateArea2D() > 0) {
						tiles.add(new int[] { lod.get("level").asInt(), r, c });
					}
				}
			}
		}
		if (tiles.isEmpty()) {
			throw new IllegalArgumentException("No levels asked.");
		}
		return tiles;
	}

	/** A tile's PNG: one solid colour, a hue per level, lighter and darker like a checkerboard. */
	synchronized byte[] png(int[] tile) throws IOException {
		int rgb = Color.HSBtoRGB(tile[0] / 11f, 0.6f, (tile[1] + tile[2]) % 2 == 0 ? 0.9f : 0.7f);
		byte[] png = pngs.get(rgb);
		if (png == null) {
			JsonNode tileInfo = info.get("tileInfo");
			BufferedImage image = new BufferedImage(tileInfo.get("cols").asInt(), tileInfo.get("rows").asInt(), BufferedImage.TYPE_INT_RGB);
			Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			pngs.put(rgb, png = out.toByteArray());
		}
		return png;
	}

	/**
	 * Writes the tiles as a cache folder, or zipped as one tile package, in a temporary folder that goes
	 * when the JVM exits; gives the folder to serve.
	 */
	private File write(List<int[]> tiles, Envelope extent, boolean tilePackage) throws IOException {
		File dir = Files.createTempDirectory("tegels").toFile();
		File layers = new File(dir, "cache/Layers");
		StringBuilder lods = new StringBuilder();
		for (int[] tile : tiles) {
			File file = new File(layers, String.format("_alllayers/L%02d/R%08x/C%08x.png", tile[0], tile[1], tile[2]));
			if (file.getParentFile().getParentFile().mkdirs()) {
				JsonNode lod = info.get("tileInfo").get("lods").get(tile[0]);
				lods.append("<LODInfo><LevelID>" + tile[0] + "</LevelID><Scale>" + lod.get("scale") + "</Scale><Resolution>"
						+ lod.get("resolution") + "</Resolution></LODInfo>");
			}
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), png(tile));
		}
		JsonNode tileInfo = info.get("tileInfo");
		String srXml = "<SpatialReference><WKID>" + sr.getID() + "</WKID></SpatialReference>";
		Files.write(new File(layers, "conf.xml").toPath(), ("<CacheInfo><TileCacheInfo>" + srXml + "<TileOrigin><X>"
				+ tileInfo.get("origin").get("x") + "</X><Y>" + tileInfo.get("origin").get("y") + "</Y></TileOrigin><TileCols>"
				+ tileInfo.get("cols") + "</TileCols><TileRows>" + tileInfo.get("rows") + "</TileRows><DPI>" + tileInfo.get("dpi")
				+ "</DPI><LODInfos>" + lods + "</LODInfos></TileCacheInfo><TileImageInfo><CacheTileFormat>PNG</CacheTileFormat>"
				+ "</TileImageInfo><CacheStorageInfo><StorageFormat>esriMapCacheStorageModeExploded</StorageFormat>"
				+ "</CacheStorageInfo></CacheInfo>").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(layers, "conf.cdi").toPath(), ("<EnvelopeN><XMin>" + extent.getXMin() + "</XMin><YMin>"
				+ extent.getYMin() + "</YMin><XMax>" + extent.getXMax() + "</XMax><YMax>" + extent.getYMax() + "</YMax>" + srXml
				+ "</EnvelopeN>").getBytes(StandardCharsets.UTF_8));
		File out = new File(dir, tilePackage ? "package" : "cache");
		if (tilePackage) {
			out.mkdir();
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(out, "Tegels.tpk")));
			try (Stream<Path> files = Files.walk(layers.toPath())) {
				for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
					// Entry names start at the cache folder (Layers/...), and the package holds
					// only the cache; tile packages made by ArcGIS also carry item info under
					// esriinfo and keep the cache under a v101 folder.
					zip.putNextEntry(new ZipEntry(layers.getParentFile().toPath().relativize(p).toString().replace('\\', '/')));
					zip.write(Files.readAllBytes(p));
				}
			}
			zip.close();
		}
		// Walked parents first, so the files go before their folders when the JVM exits.
		try (Stream<Path> all = Files.walk(dir.toPath())) {
			all.forEach(p -> p.toFile().deleteOnExit());
		}
		return out;
	}

	private static double number(String value) {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static Envelope envelope(JsonNode e) {
		return new Envelope(e.get("xmin").asDouble(), e.get("ymin").asDouble(), e.get("xmax").asDouble(), e.get("ymax").asDouble());
	}
}
