/*
 * Stand-in feature service of the stand-in server, /arcgis/rest/services/Gebieden/FeatureServer: it
 * keeps the layers and features of Gebieden.json, creates replicas as geodatabase files written by
 * the stand-in geodatabase engine (the layers' features within the extent), runs each request as a
 * job whose status it reports until done, takes uploads, applies client deltas, writes server
 * deltas and forgets unregistered replicas. It is not the real feature service.
 */
package stubserver;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import gdbengine.GdbFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Keeps the service's layers and rows in memory, loaded once from Gebieden.json, and serves each
 * REST operation by the path after PATH. Replica requests run as jobs on a single daemon thread,
 * and the jobs path reports each job's JSON; uploads wait under their item id until a sync uses
 * them. Every applied client edit raises the global generation, and server deltas pick rows above
 * the client's generation.
 */
public final class FeatureService implements HttpHandler {

	static final String PATH = "/arcgis/rest/services/Gebieden/FeatureServer";
	private static final ObjectMapper JSON = new ObjectMapper();

	/** One feature of the service; a deleted one stays as a tombstone for later server deltas. */
	static final class Row {
		int layer;
		ObjectNode attributes;
		JsonNode geometry;
		long created, gen;
		String replica;
		boolean deleted;

		String globalId() {
			return attributes.path("GlobalID").getTextValue();
		}
	}

	/** A replica the service knows: its layers and extent (null: everything). */
	static final class Replica {
		String id, name, syncModel;
		List<Integer> layers = new ArrayList<Integer>();
		Geometry extent;
	}

	private final JsonNode service;
	private final Map<Integer, ObjectNode> layers = new LinkedHashMap<Integer, ObjectNode>();
	private final List<Row> rows = new ArrayList<Row>();
	private final Map<String, Replica> replicas = new LinkedHashMap<String, Replica>();
	private final Map<String, ObjectNode> jobs = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, File> uploads = new LinkedHashMap<String, File>();
	private final ExecutorService runner = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "feature-service-jobs");
		t.setDaemon(true);
		return t;
	});
	private final File dir;
	private final SpatialReference sr;
	private long gen = 1;

	FeatureService() throws IOException {
		service = JSON.readTree(StubServer.data("Gebieden.json"));
		sr = SpatialReference.create(service.path("spatialReference").path("wkid").getIntValue());
		for (JsonNode layer : service.path("layers")) {
			ObjectNode schema = (ObjectNode) layer;
			for (JsonNode feature : (ArrayNode) schema.remove("features")) {
				rows.add(row(layer.path("id").getIntValue(), feature, null));
			}
			layers.put(layer.path("id").getIntValue(), schema);
		}
		dir = Files.createTempDirectory("featureservice").toFile();
		dir.deleteOnExit();
	}

	public static void register(HttpServer server) throws IOException {
		server.createContext(PATH, new FeatureService());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String op = exchange.getRequestURI().getPath().substring(PATH.length()).replaceAll("/$", "");
		try {
			if (op.startsWith("/files/")) {
				File file = new File(dir, new File(op).getName());
				if (!file.isFile()) {
					StubServer.send(exchange, 404, "text/plain", "no such file".getBytes());
				} else {
					StubServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				}
				return;
			}
			Map<String, String> params = StubServer.params(exchange);
			String base = StubServer.baseUrl(exchange) + PATH;
			String answer;
			if (op.isEmpty()) {
				answer = info();
			} else if (op.equals("/createReplica")) {
				// The async parameter is not read: every createReplica and synchronizeReplica runs
				// as a job and answers a statusUrl, whereas the real service answers synchronously
				// unless async is true.
				answer = submit(base, params, true);
			} else if (op.equals("/synchronizeReplica")) {
				answer = submit(base, params, false);
			} else if (op.equals("/unRegisterReplica")) {
				answer = unregister(params.get("replicaID"));
			} else if (op.equals("/uploads/upload")) {
				answer = upload(StubServer.readAll(exchange.getRequestBody()));
			} else if (op.startsWith("/jobs/")) {
				answer = status(op.substring("/jobs/".length()));
			} else {
				answer = error(404, "No operation " + op + " on this service.");
			}
			StubServer.sendJson(exchange, answer);
		} catch (Exception e) {
			StubServer.sendJson(exchange, error(400, String.valueOf(e.getMessage())));
		}
	}

	static String error(int code, String message) {
		ObjectNode answer = JSON.createObjectNode();
		ObjectNode error = answer.putObject("error");
		error.put("code", code);
		error.put("message", message);
		error.putArray("details");
		return answer.toString();
	}

	/** The service's description: its layers' ids and the extent of its features. */
	private synchronized String info() throws Exception {
		// The root gives only fullExtent, computed from the live rows, and the layer ids, whereas
		// the real feature service root also describes the service, its capabilities and its
		// layers' names.
		ObjectNode info = JSON.createObjectNode();
		double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		for (Row row : rows) {
			if (!row.deleted) {
				Envelope e = new Envelope();
				geometry(row.geometry).queryEnvelope(e);
				box = new double[] {Math.min(box[0], e.getXMin()), Math.min(box[1], e.getYMin()),
						Math.max(box[2], e.getXMax()), Math.max(box[3], e.getYMax())};
			}
		}
		ObjectNode extent = info.putObject("fullExtent");
		extent.put("xmin", box[0]);
		extent.put("ymin", box[1]);
		extent.put("xmax", box[2]);
		extent.put("ymax", box[3]);
		extent.put("spatialReference", service.path("spatialReference"));
		ArrayNode list = info.putArray("layers");
		for (ObjectNode layer : layers.values()) {
			list.add(obj("id", layer.path("id")));
		}
		return info.toString();
	}

	/** Queues a createReplica or synchronizeReplica request as a job and answers its status URL. */
	private synchronized String submit(final String base, final Map<String, String> params, final boolean create) {
		final String id = UUID.randomUUID().toString().replace("-", "");
		final ObjectNode job = JSON.createObjectNode();
		job.put("status", "Pending");
		job.put("submissionTime", System.currentTimeMillis());
		job.put("lastUpdatedTime", System.currentTimeMillis());
		jobs.put(id, job);
		runner.submit(() -> {
			update(job, obj("status", create ? "ExportingData" : "ExportChanges"));
			ObjectNode result;
			try {
				File file = new File(dir, id + ".geodatabase");
				file.deleteOnExit();
				result = create ? (params.containsKey("replicaOptions") ? registerReplica(params) : createReplica(file, params))
						: synchronizeReplica(file, params);
				if (file.exists()) {
					result.put("resultUrl", JSON.valueToTree(base + "/files/" + file.getName()));
				}
				result.put("status", "Completed");
			} catch (Exception e) {
				result = (ObjectNode) JSON.readTree(error(400, String.valueOf(e.getMessage())));
				result.put("status", "Failed");
			}
			update(job, result);
			return null;
		});
		return obj("statusUrl", base + "/jobs/" + id).toString();
	}

	private synchronized void update(ObjectNode job, ObjectNode fields) {
		job.putAll(fields);
		job.put("lastUpdatedTime", System.currentTimeMillis());
	}

	private synchronized String status(String id) {
		ObjectNode job = jobs.get(id);
		return job == null ? error(404, "No job " + id + ".") : job.toString();
	}

	/** A new replica of the requested layers: a geodatabase of their features within the extent. */
	private synchronized ObjectNode createReplica(File file, Map<String, String> params) throws Exception {
		Replica replica = new Replica();
		for (JsonNode layer : JSON.readTree(params.get("layers"))) {
			if (!layers.containsKey(layer.getIntValue())) {
				throw new IllegalArgumentException("The service has no layer " + layer.getIntValue() + ".");
			}
			replica.layers.add(layer.getIntValue());
		}
		String inSR = params.get("inSR");
		JsonNode ref = service.path("spatialReference");
		// Any other spatial reference is refused here, whereas the real service projects an extent
		// given in inSR.
		if (inSR != null && !inSR.equals(ref.path("wkid").asText()) && !inSR.equals(ref.path("latestWkid").asText())) {
			throw new IllegalArgumentException("The extent's spatial reference " + inSR + " is not the service's.");
		}
		replica.extent = geometry(JSON.readTree(params.get("geometry")));
		replica.id = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
		replica.name = params.containsKey("replicaName") ? params.get("replicaName") : "Gebieden_" + (replicas.size() + 1);
		replica.syncModel = params.containsKey("syncModel") ? params.get("syncModel") : "perReplica";
		List<Row> selected = new ArrayList<Row>();
		for (Row row : rows) {
			if (!row.deleted && covers(replica, row)) {
				selected.add(row);
			}
		}
		write(file, replica, selected, null, "bidirectional");
		replicas.put(replica.id, replica);
		ObjectNode result = JSON.createObjectNode();
		result.put("replicaName", replica.name);
		result.put("replicaID", replica.id);
		result.put("replicaServerGen", gen);
		return result;
	}

	/** Registers existing data: the replica that the geodatabase names, with its layers and generations. */
	private synchronized ObjectNode registerReplica(Map<String, String> params) throws Exception {
		JsonNode existing = JSON.readTree(params.get("replicaOptions")).path("registerExistingData");
		Replica replica = new Replica();
		replica.id = existing.path("refReplicaId").getTextValue();
		if (replica.id == null || replicas.containsKey(replica.id)) {
			throw new IllegalArgumentException("Replica " + replica.id + " is already registered.");
		}
		replica.name = params.containsKey("replicaName") ? params.get("replicaName") : "Gebieden_" + (replicas.size() + 1);
		replica.syncModel = existing.has("refReplicaServerGen") ? "perReplica" : "perLayer";
		for (JsonNode layer : existing.path("refLayerServerGens")) {
			replica.layers.add(layer.path("id").getIntValue());
		}
		if (replica.layers.isEmpty()) {
			replica.layers.addAll(layers.keySet());
		}
		replicas.put(replica.id, replica);
		ObjectNode result = JSON.createObjectNode();
		result.put("replicaName", replica.name);
		result.put("replicaID", replica.id);
		result.put("replicaServerGen", existing.path("refReplicaServerGen").getLongValue());
		return result;
	}

	/**
	 * Applies the uploaded client delta, then answers the service's own changes since the
	 * generation the client gave: a server delta file, or no edits.
	 */
	private synchronized ObjectNode synchronizeReplica(File file, Map<String, String> params) throws Exception {
		Replica replica = replicas.get(params.get("replicaID"));
		if (replica == null) {
			throw new IllegalArgumentException("Replica " + params.get("replicaID") + " is not registered with this service.");
		}
		String direction = params.get("syncDirection");
		Map<Integer, Long> since = new LinkedHashMap<Integer, Long>();
		String serverGen = params.get("replicaServerGen");
		for (int layer : replica.layers) {
			since.put(layer, serverGen == null ? 0 : Long.parseLong(serverGen));
		}
		if (serverGen == null && params.containsKey("syncLayers")) {
			for (JsonNode layer : JSON.readTree(params.get("syncLayers"))) {
				since.put(layer.path("id").getIntValue(), layer.path("serverGen").getLongValue());
			}
		}
		String upload = params.get("editsUploadId");
		if (upload != null && !"download".equals(direction)) {
			// An upload is applied once; a sync that names it again is refused like an unknown one.
			File edits = uploads.remove(upload);
			if (edits == null) {
				throw new IllegalArgumentException("No upload " + upload + ".");
			}
			apply(replica, edits);
		}
		List<Row> changed = new ArrayList<Row>();
		if (!"upload".equals(direction)) {
			for (Row row : rows) {
				if (since.containsKey(row.layer) && row.gen > since.get(row.layer) && !replica.id.equals(row.replica)
						&& covers(replica, row)) {
					changed.add(row);
				}
			}
		}
		ObjectNode result = JSON.createObjectNode();
		result.put("replicaName", replica.name);
		result.put("replicaID", replica.id);
		long newGen = "upload".equals(direction) ? since.values().iterator().next() : gen;
		result.put("replicaServerGen", newGen);
		ArrayNode gens = result.putArray("layerServerGens");
		for (Map.Entry<Integer, Long> layer : since.entrySet()) {
			gens.add(obj("id", layer.getKey(), "serverGen", "upload".equals(direction) ? layer.getValue() : gen));
		}
		if (changed.isEmpty()) {
			result.put("responseType", "esriReplicaResponseTypeNoEdits");
		} else {
			write(file, replica, changed, since, direction);
		}
		return result;
	}

	/**
	 * Writes the replica's layers as a geodatabase: with the rows as they are, or (since given) as
	 * a server delta of the rows' changes; the sync information gives the service's generation.
	 */
	private void write(File file, Replica replica, List<Row> selected, Map<Integer, Long> since, String direction)
			throws Exception {
		try (GdbFile gdb = GdbFile.create(file.getPath())) {
			ArrayNode edits = JSON.createArrayNode();
			for (int layer : replica.layers) {
				ObjectNode schema = (ObjectNode) JSON.valueToTree(layers.get(layer));
				schema.put("spatialReference", service.path("spatialReference"));
				gdb.addLayer(schema.toString());
				ArrayNode adds = JSON.createArrayNode(), updates = JSON.createArrayNode(), deletes = JSON.createArrayNode();
				for (Row row : selected) {
					if (row.layer == layer) {
						ObjectNode feature = obj("attributes", row.attributes, "geometry", row.geometry);
						(row.deleted ? deletes : since == null || row.created > since.get(layer) ? adds : updates).add(feature);
					}
				}
				if (since == null) {
					gdb.addFeatures(layer, obj("features", adds).toString());
				} else {
					edits.add(obj("id", layer, "adds", adds, "updates", updates, "deletes", deletes));
				}
			}
			if (since != null) {
				gdb.applyEdits(obj("layers", edits).toString(), true);
			}
			gdb.setSyncInfo(syncInfo(replica, gen, direction));
		}
	}

	/** Takes the client delta's adds, updates and deletes, each as a new generation of the service. */
	private void apply(Replica replica, File delta) throws Exception {
		JsonNode edits;
		try (GdbFile gdb = GdbFile.open(delta.getPath())) {
			edits = JSON.readTree(gdb.readEdits());
		}
		for (JsonNode layer : edits.path("layers")) {
			int id = layer.path("id").getIntValue();
			if (!replica.layers.contains(id)) {
				throw new IllegalArgumentException("Replica " + replica.id + " has no layer " + id + ".");
			}
			for (String section : new String[] {"adds", "updates", "deletes"}) {
				for (JsonNode feature : layer.path(section)) {
					Row edit = row(id, feature, replica.id);
					Row row = find(id, edit.globalId());
					if (row == null) {
						row = edit;
						row.attributes.put("OBJECTID", nextObjectId(id));
						row.created = gen + 1;
						rows.add(row);
					} else {
						edit.attributes.put("OBJECTID", row.attributes.path("OBJECTID").getLongValue());
						row.attributes = edit.attributes;
						row.geometry = section.equals("deletes") ? row.geometry : edit.geometry;
						row.replica = replica.id;
					}
					row.deleted = section.equals("deletes");
					row.gen = ++gen;
				}
			}
		}
	}

	private synchronized String unregister(String replicaId) {
		if (replicas.remove(replicaId) == null) {
			return error(400, "Replica " + replicaId + " is not registered with this service.");
		}
		return obj("success", true).toString();
	}

	private synchronized String upload(byte[] body) throws IOException {
		String id = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
		File file = new File(dir, "upload_" + uploads.size() + "_" + System.nanoTime() + ".geodatabase");
		Files.write(file.toPath(), body);
		file.deleteOnExit();
		uploads.put(id, file);
		return obj("success", true, "item", obj("itemID", id, "itemName", file.getName())).toString();
	}

	private Row find(int layer, String globalId) {
		for (Row row : rows) {
			if (row.layer == layer && row.globalId().equalsIgnoreCase(String.valueOf(globalId))) {
				return row;
			}
		}
		return null;
	}

	private long nextObjectId(int layer) {
		long max = 0;
		for (Row row : rows) {
			if (row.layer == layer) {
				max = Math.max(max, row.attributes.path("OBJECTID").getLongValue());
			}
		}
		return max + 1;
	}

	private boolean covers(Replica replica, Row row) throws IOException {
		return replica.layers.contains(row.layer)
				&& (replica.extent == null || row.geometry == null || !GeometryEngine.disjoint(geometry(row.geometry), replica.extent, sr));
	}

	/** The replica's sync information as a geodatabase keeps it, at generation serverGen. */
	private static String syncInfo(Replica replica, long serverGen, String direction) {
		ObjectNode info = JSON.createObjectNode();
		info.put("replicaID", replica.id);
		info.put("syncModel", replica.syncModel);
		info.put("syncDirection", direction);
		info.put("replicaServerGen", serverGen);
		info.put("replicaClientGen", 0);
		ArrayNode layerInfos = info.putArray("syncLayers");
		for (int layer : replica.layers) {
			layerInfos.add(obj("id", layer, "serverGen", serverGen, "clientGen", 0, "syncDirection", direction));
		}
		return info.toString();
	}

	/** An object of the given names and values. */
	static ObjectNode obj(Object... namesAndValues) {
		ObjectNode node = JSON.createObjectNode();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			node.put((String) namesAndValues[i], JSON.valueToTree(namesAndValues[i + 1]));
		}
		return node;
	}

	static Row row(int layer, JsonNode feature, String replica) {
		Row row = new Row();
		row.layer = layer;
		row.attributes = (ObjectNode) feature.path("attributes");
		row.geometry = feature.get("geometry");
		row.replica = replica;
		return row;
	}

	static Geometry geometry(JsonNode json) throws IOException {
		return GeometryEngine.jsonToGeometry(new JsonFactory().createJsonParser(json.toString())).getGeometry();
	}
}
