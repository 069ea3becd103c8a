/*
 * Stand-in for the geodatabase's native engine (behind stubs/src/main/c/gdbengine.c and GdbEngine):
 * one geodatabase is one SQLite file. GDB_Layers holds each layer's schema, the JSON of a feature
 * service layer (id, name, geometryType, objectIdField, globalIdField, fields, relationships with
 * keyField, hasAttachments, spatialReference or extent.spatialReference); each layer is a table
 * named after it, a column per field plus the shape (Esri shape bytes) and its envelope. GDB_Edits
 * holds the edits since the last sync, GDB_Attachments the attachments, GDB_Sync the sync info.
 *
 * Writer (the stand-in server writes replicas and server deltas with it):
 * <pre>
 * try (GdbFile f = GdbFile.create(path)) {            // replaces a file there
 *     f.addLayer(layerJson);                            // each layer, before its rows
 *     f.addFeatures(0, "{\"features\":[{\"attributes\":{...},\"geometry\":{...}}]}");
 *     f.addAttachment(0, oid, "foto.jpg", "image/jpeg", bytes);
 *     f.setSyncInfo(syncInfoJson);                      // SyncGeodatabaseInfo's JSON: replicaID...
 * }
 * </pre>
 * A delta is a geodatabase file too, whose GDB_Edits tell what changed. Edits travel as JSON
 * {"layers":[{"id":0,"adds":[feature],"updates":[feature],"deletes":[feature]}]}:
 * {@code GdbFile.open(clientDelta).readEdits()} and {@code getSyncInfo()} read a client delta;
 * a server delta is written with create, addLayer, {@code applyEdits(edits, true)} and setSyncInfo
 * (its replicaServerGen and syncLayers' serverGen are taken over by syncServerDelta). Rows are
 * matched by the layer's global id field when it has one, else by object id. Attachments are not
 * part of deltas.
 */
package gdbengine;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.Projection;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.table.TableException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public final class GdbFile implements Closeable {
	static final ObjectMapper JSON = new ObjectMapper();
	private static final String SHAPE_COLUMNS = "GDB_SHAPE, GDB_XMIN, GDB_YMIN, GDB_XMAX, GDB_YMAX";
	private final Connection con;
	private final Map<Integer, Layer> layers = new TreeMap<Integer, Layer>();

	private GdbFile(String path) {
		try {
			con = DriverManager.getConnection("jdbc:sqlite:" + path);
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Makes a new, empty geodatabase file at path; a file there is replaced. */
	public static GdbFile create(String path) {
		new File(path).delete();
		GdbFile f = new GdbFile(path);
		f.exec("CREATE TABLE GDB_Layers(id INTEGER PRIMARY KEY, schema TEXT NOT NULL)");
		f.exec("CREATE TABLE GDB_Edits(layer INTEGER, oid INTEGER, action TEXT, attributes TEXT, shape BLOB,"
				+ " PRIMARY KEY(layer, oid))");
		f.exec("CREATE TABLE GDB_Attachments(id INTEGER PRIMARY KEY AUTOINCREMENT, layer INTEGER, oid INTEGER,"
				+ " name TEXT, contentType TEXT, data BLOB)");
		f.exec("CREATE TABLE GDB_Sync(info TEXT)");
		return f;
	}

	/** Opens an existing geodatabase file. */
	public static GdbFile open(String path) {
		if (!new File(path).isFile()) {
			throw new IllegalArgumentException("No geodatabase file at " + path);
		}
		GdbFile f = new GdbFile(path);
		try {
			for (Object[] row : f.query("SELECT schema FROM GDB_Layers ORDER BY id")) {
				f.load(tree((String) row[0]));
			}
		} catch (RuntimeException e) {
			f.close();
			throw new IllegalArgumentException("Not a geodatabase: " + path, e);
		}
		return f;
	}

	@Override
	public synchronized void close() {
		try {
			con.close();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Adds a layer from its schema JSON: the table and its columns. */
	public synchronized void addLayer(String layerJson) {
		Layer l = load(tree(layerJson));
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(q(l.name)).append('(');
		for (JsonNode f : l.fields.values()) {
			String type = f.path("type").asText();
			sql.append(q(f.path("name").asText())).append(type.matches(
					"esriFieldType(OID|Integer|SmallInteger|Date)") ? " INTEGER" : type.matches(
					"esriFieldType(Double|Single)") ? " REAL" : " TEXT");
			sql.append(type.equals("esriFieldTypeOID") ? " PRIMARY KEY AUTOINCREMENT, " : ", ");
		}
		exec(sql.append("GDB_SHAPE BLOB, GDB_XMIN REAL, GDB_YMIN REAL, GDB_XMAX REAL, GDB_YMAX REAL)").toString());
		exec("INSERT INTO GDB_Layers(id, schema) VALUES(?, ?)", l.id, layerJson);
	}

	/** Adds rows as they are on the server: their object ids are kept, no edit is recorded. */
	public synchronized long[] addFeatures(int layerId, String featuresJson) throws TableException {
		Layer l = layer(layerId);
		List<Long> ids = new ArrayList<Long>();
		for (JsonNode f : tree(featuresJson).path("features")) {
			ids.add(insert(l, f.path("attributes"), geometry(l, f.path("geometry"), 0), true, null));
		}
		return longs(ids);
	}

	public synchronized long addAttachment(int layerId, long oid, String name, String contentType, byte[] data) {
		Layer l = layer(layerId);
		if (!l.hasAttachments) {
			throw new IllegalStateException(l.name + " does not support attachments.");
		}
		if (!exists(l, oid)) {
			throw new IllegalArgumentException("Feature " + oid + " not found in " + l.name + ".");
		}
		exec("INSERT INTO GDB_Attachments(layer, oid, name, contentType, data) VALUES(?, ?, ?, ?, ?)",
				layerId, oid, name, contentType, data);
		return ((Number) one("SELECT last_insert_rowid()")).longValue();
	}

	/** The sync info JSON (SyncGeodatabaseInfo's form), or null when there is none. */
	public synchronized String getSyncInfo() {
		return (String) one("SELECT info FROM GDB_Sync");
	}

	public synchronized void setSyncInfo(String json) {
		exec("DELETE FROM GDB_Sync");
		exec("INSERT INTO GDB_Sync(info) VALUES(?)", json);
	}

	/** The edits since the last sync, as {"layers":[{"id","adds","updates","deletes"}]}. */
	public synchronized String readEdits() {
		ObjectNode out = JSON.createObjectNode();
		ArrayNode list = out.putArray("layers");
		for (Object[] row : query("SELECT DISTINCT layer FROM GDB_Edits ORDER BY layer")) {
			int id = ((Number) row[0]).intValue();
			ObjectNode le = list.addObject();
			le.put("id", id);
			le.put("adds", edited(id, "insert", false, -1));
			le.put("updates", edited(id, "update", false, -1));
			le.put("deletes", edited(id, "delete", false, -1));
		}
		return out.toString();
	}

	/**
	 * Applies edits in readEdits' form: adds and updates insert or update the matching row, deletes
	 * remove it. With record, they are recorded as edits of this geodatabase (as in a delta).
	 */
	public synchronized void applyEdits(String editsJson, boolean record) throws TableException {
		String[][] sections = { { "adds", "insert" }, { "updates", "update" }, { "deletes", "delete" } };
		for (JsonNode le : tree(editsJson).path("layers")) {
			Layer l = layer(le.path("id").asInt());
			for (String[] s : sections) {
				String action = record ? s[1] : null;
				for (JsonNode f : le.path(s[0])) {
					JsonNode a = f.path("attributes");
					Long oid = match(l, a);
					if (s[1].equals("delete")) {
						if (oid != null) {
							delete(l, oid, action);
						} else if (record) {
							// A row named by its global id alone is kept under an id no row has.
							long key = a.path(l.oidField).isIntegralNumber() ? a.get(l.oidField).asLong()
									: -1 - ((Number) one("SELECT COUNT(*) FROM GDB_Edits")).longValue();
							exec("INSERT INTO GDB_Edits(layer, oid, action, attributes) VALUES(?, ?, ?, ?)", l.id,
									key, action, a.toString());
						}
						continue;
					}
					Geometry g = geometry(l, f.path("geometry"), 0);
					if (oid == null) {
						insert(l, a, g, true, action);
					} else {
						update(l, oid, a, action);
						if (g != null) {
							updateShape(l, oid, g, action);
						}
					}
				}
			}
		}
	}

	// ----- used by GdbEngine -----

	synchronized Layer layer(int id) {
		Layer l = layers.get(id);
		if (l == null) {
			throw new IllegalArgumentException("No layer " + id + " in the geodatabase.");
		}
		return l;
	}

	synchronized Map<Integer, Layer> layers() {
		return layers;
	}

	synchronized boolean hasEdits() {
		return one("SELECT 1 FROM GDB_Edits LIMIT 1") != null;
	}

	synchronized boolean exists(Layer l, long oid) {
		return one("SELECT 1 FROM " + q(l.name) + " WHERE " + q(l.oidField) + " = ?", oid) != null;
	}

	/** Inserts a row; keepOid keeps the given object id when it is free. Returns the object id. */
	synchronized long insert(Layer l, JsonNode attrs, Geometry g, boolean keepOid, String action)
			throws TableException {
		Map<String, Object> cols = values(l, attrs);
		Object oid = cols.remove(l.oidField);
		if (keepOid && oid != null && !exists(l, (Long) oid)) {
			cols.put(l.oidField, oid);
		}
		if (l.globalIdField != null && cols.get(l.globalIdField) == null) {
			cols.put(l.globalIdField, "{" + UUID.randomUUID().toString().toUpperCase() + "}");
		}
		for (JsonNode f : l.fields.values()) {
			String n = f.path("name").asText();
			if (!f.path("nullable").asBoolean(true) && !n.equals(l.oidField) && cols.get(n) == null) {
				throw new TableException(n + " may not be null.");
			}
		}
		Object[] shape = shape(l, g);
		List<Object> params = new ArrayList<Object>(cols.values());
		StringBuilder names = new StringBuilder();
		for (String n : cols.keySet()) {
			names.append(q(n)).append(", ");
		}
		params.addAll(Arrays.asList(shape));
		exec("INSERT INTO " + q(l.name) + "(" + names + SHAPE_COLUMNS + ") VALUES(" + marks(params.size()) + ")",
				params.toArray());
		long id = ((Number) one("SELECT last_insert_rowid()")).longValue();
		record(l, id, action);
		return id;
	}

	/** Updates the given attributes of a row; the object id and global id stay. */
	synchronized void update(Layer l, long oid, JsonNode attrs, String action) throws TableException {
		Map<String, Object> cols = values(l, attrs);
		cols.remove(l.oidField);
		cols.remove(l.globalIdField);
		found(l, oid);
		if (!cols.isEmpty()) {
			record(l, oid, action);
			StringBuilder set = new StringBuilder();
			for (String n : cols.keySet()) {
				set.append(set.length() > 0 ? ", " : "").append(q(n)).append(" = ?");
			}
			List<Object> params = new ArrayList<Object>(cols.values());
			params.add(oid);
			exec("UPDATE " + q(l.name) + " SET " + set + " WHERE " + q(l.oidField) + " = ?", params.toArray());
		}
	}

	synchronized void updateShape(Layer l, long oid, Geometry g, String action) throws TableException {
		Object[] s = shape(l, g);
		found(l, oid);
		record(l, oid, action);
		exec("UPDATE " + q(l.name) + " SET GDB_SHAPE = ?, GDB_XMIN = ?, GDB_YMIN = ?, GDB_XMAX = ?, GDB_YMAX = ?"
				+ " WHERE " + q(l.oidField) + " = ?", s[0], s[1], s[2], s[3], s[4], oid);
	}

	/** Deletes a row and its attachments; an object id that is not there is passed over. */
	synchronized void delete(Layer l, long oid, String action) {
		if (exists(l, oid)) {
			record(l, oid, action);
			exec("DELETE FROM " + q(l.name) + " WHERE " + q(l.oidField) + " = ?", oid);
			exec("DELETE FROM GDB_Attachments WHERE layer = ? AND oid = ?", l.id, oid);
		}
	}

	/**
	 * Keeps what changed since the last sync, one entry a row: an insert stays an insert when it is
	 * updated and vanishes when it is deleted; an update keeps the row as it was before, for revert.
	 */
	private void record(Layer l, long oid, String action) {
		if (action == null) {
			return;
		}
		Object before = one("SELECT action FROM GDB_Edits WHERE layer = ? AND oid = ?", l.id, oid);
		if (before == null) {
			exec("INSERT INTO GDB_Edits(layer, oid, action, attributes, shape) VALUES(?, ?, ?, ?, ?)", l.id, oid,
					action, attributes(l, oid).toString(), shapeBytes(l, oid));
		} else if (action.equals("delete")) {
			exec(before.equals("insert") ? "DELETE FROM GDB_Edits WHERE layer = ? AND oid = ?"
					: "UPDATE GDB_Edits SET action = 'delete' WHERE layer = ? AND oid = ?", l.id, oid);
		}
	}

	/** Undoes the layer's edits since the last sync. */
	synchronized void revert(Layer l) {
		for (Object[] e : query("SELECT oid, action, attributes, shape FROM GDB_Edits WHERE layer = ?", l.id)) {
			long oid = ((Number) e[0]).longValue();
			exec("DELETE FROM " + q(l.name) + " WHERE " + q(l.oidField) + " = ?", oid);
			if (e[1].equals("insert")) {
				exec("DELETE FROM GDB_Attachments WHERE layer = ? AND oid = ?", l.id, oid);
				continue;
			}
			List<Object> params = new ArrayList<Object>();
			StringBuilder names = new StringBuilder();
			for (Iterator<Map.Entry<String, JsonNode>> it = tree((String) e[2]).getFields(); it.hasNext();) {
				Map.Entry<String, JsonNode> a = it.next();
				names.append(q(a.getKey())).append(", ");
				params.add(plain(a.getValue()));
			}
			Geometry g = e[3] == null ? null : GeometryEngine.geometryFromEsriShape((byte[]) e[3], Geometry.Type.Unknown);
			params.addAll(Arrays.asList(envelope(g, (byte[]) e[3])));
			exec("INSERT INTO " + q(l.name) + "(" + names + SHAPE_COLUMNS + ") VALUES(" + marks(params.size()) + ")",
					params.toArray());
		}
		exec("DELETE FROM GDB_Edits WHERE layer = ?", l.id);
	}

	synchronized void acknowledgeUpload() {
		exec("DELETE FROM GDB_Edits");
		ObjectNode info = syncInfo();
		info.put("replicaClientGen", info.path("replicaClientGen").asLong() + 1);
		for (JsonNode s : info.path("syncLayers")) {
			((ObjectNode) s).put("clientGen", s.path("clientGen").asLong() + 1);
		}
		setSyncInfo(info.toString());
	}

	/** Writes the edits since the last sync, with the layers and the sync info, as a delta file. */
	synchronized void createDelta(String path) throws TableException {
		GdbFile d = create(path);
		try {
			for (Object[] row : query("SELECT schema FROM GDB_Layers ORDER BY id")) {
				d.addLayer((String) row[0]);
			}
			d.applyEdits(readEdits(), true);
			if (getSyncInfo() != null) {
				d.setSyncInfo(getSyncInfo());
			}
		} finally {
			d.close();
		}
	}

	/** Applies a server delta without recording edits, and takes over its server generations. */
	synchronized void syncDelta(String path) throws TableException {
		GdbFile d = open(path);
		try {
			applyEdits(d.readEdits(), false);
			JsonNode theirs = tree(d.getSyncInfo() == null ? "{}" : d.getSyncInfo());
			ObjectNode mine = syncInfo();
			if (theirs.has("replicaServerGen")) {
				mine.put("replicaServerGen", theirs.get("replicaServerGen").asLong());
			}
			for (JsonNode t : theirs.path("syncLayers")) {
				for (JsonNode m : mine.path("syncLayers")) {
					if (m.path("id").asInt() == t.path("id").asInt()) {
						((ObjectNode) m).put("serverGen", t.path("serverGen").asLong());
					}
				}
			}
			setSyncInfo(mine.toString());
		} finally {
			d.close();
		}
	}

	private ObjectNode syncInfo() {
		String s = getSyncInfo();
		return (ObjectNode) tree(s == null ? "{}" : s);
	}

	/** The rows with the given edit action as {"features":[...]}; deletes give the rows as they were. */
	synchronized ArrayNode edited(int layerId, String action, boolean idsOnly, long outWkid) {
		Layer l = layer(layerId);
		ArrayNode out = JSON.createArrayNode();
		for (Object[] e : query("SELECT oid, attributes FROM GDB_Edits WHERE layer = ? AND action = ? ORDER BY oid",
				layerId, action)) {
			long oid = ((Number) e[0]).longValue();
			ObjectNode f;
			if (idsOnly) {
				f = JSON.createObjectNode();
				f.putObject("attributes").put(l.oidField, oid);
			} else if (action.equals("delete")) {
				f = JSON.createObjectNode();
				f.put("attributes", tree((String) e[1]));
			} else {
				f = feature(l, oid, (int) outWkid);
			}
			out.add(f);
		}
		return out;
	}

	/** A row's attributes, an empty object when there is no such row. */
	synchronized ObjectNode attributes(Layer l, long oid) {
		ObjectNode a = JSON.createObjectNode();
		List<Object[]> rows = query("SELECT " + columns(l) + " FROM " + q(l.name) + " WHERE " + q(l.oidField) + " = ?", oid);
		if (!rows.isEmpty()) {
			int i = 0;
			for (JsonNode f : l.fields.values()) {
				Object v = rows.get(0)[i++];
				a.put(f.path("name").asText(), v == null ? JSON.getNodeFactory().nullNode() : JSON.valueToTree(v));
			}
		}
		return a;
	}

	synchronized byte[] shapeBytes(Layer l, long oid) {
		return (byte[]) one("SELECT GDB_SHAPE FROM " + q(l.name) + " WHERE " + q(l.oidField) + " = ?", oid);
	}

	/** A row as a feature, its geometry in outWkid (the layer's own when not above zero). */
	synchronized ObjectNode feature(Layer l, long oid, int outWkid) {
		ObjectNode f = JSON.createObjectNode();
		f.put("attributes", attributes(l, oid));
		byte[] s = shapeBytes(l, oid);
		if (s != null) {
			Geometry g = GeometryEngine.geometryFromEsriShape(s, Geometry.Type.Unknown);
			SpatialReference sr = SpatialReference.create(outWkid > 0 ? outWkid : l.wkid);
			g = Projection.project(g, SpatialReference.create(l.wkid), sr);
			f.put("geometry", tree(GeometryEngine.geometryToJson(sr, g)));
		}
		return f;
	}

	/** Reads a geometry from JSON into the layer's spatial reference; inWkid when it names none. */
	Geometry geometry(Layer l, JsonNode json, int inWkid) {
		if (json == null || !json.isObject()) {
			return null;
		}
		try {
			MapGeometry mg = GeometryEngine.jsonToGeometry(JSON.getJsonFactory().createJsonParser(json.toString()));
			SpatialReference from = mg.getSpatialReference();
			if (from == null && inWkid > 0) {
				from = SpatialReference.create(inWkid);
			}
			return l.wkid > 0 ? Projection.project(mg.getGeometry(), from, SpatialReference.create(l.wkid))
					: mg.getGeometry();
		} catch (IOException e) {
			throw new IllegalArgumentException("Not a geometry: " + json, e);
		}
	}

	// ----- schema rules -----

	/** The row values for the given attributes, checked against the layer's fields. */
	private Map<String, Object> values(Layer l, JsonNode attrs) throws TableException {
		Map<String, Object> cols = new LinkedHashMap<String, Object>();
		for (Iterator<Map.Entry<String, JsonNode>> it = attrs.getFields(); it.hasNext();) {
			Map.Entry<String, JsonNode> a = it.next();
			JsonNode f = l.fields.get(a.getKey().toLowerCase());
			if (f == null) {
				throw new TableException(a.getKey() + " not found in schema.");
			}
			cols.put(f.path("name").asText(), value(f, a.getValue()));
		}
		return cols;
	}

	private static Object value(JsonNode field, JsonNode v) throws TableException {
		String name = field.path("name").asText();
		String type = field.path("type").asText();
		if (v == null || v.isNull()) {
			if (!field.path("nullable").asBoolean(true) && !type.equals("esriFieldTypeOID")) {
				throw new TableException(name + " may not be null.");
			}
			return null;
		}
		if (type.matches("esriFieldType(OID|Integer|SmallInteger|Date)")) {
			if (v.isIntegralNumber()) {
				return v.getLongValue();
			}
		} else if (type.matches("esriFieldType(Double|Single)")) {
			if (v.isNumber()) {
				return v.getDoubleValue();
			}
		} else if (v.isTextual()) {
			int length = field.path("length").asInt(0);
			if (length > 0 && v.getTextValue().length() > length) {
				throw new TableException(name + " takes at most " + length + " characters.");
			}
			return v.getTextValue();
		}
		throw new TableException(name + " (" + type + ") does not take " + v + ".");
	}

	/** The shape columns' values: the shape bytes and the envelope. */
	private static Object[] shape(Layer l, Geometry g) throws TableException {
		if (g != null && g.getType() != l.geometryType) {
			throw new TableException("Geometry type of " + g.getType() + " does not match table geometry type of "
					+ l.geometryType + ".");
		}
		return envelope(g, g == null ? null : GeometryEngine.geometryToEsriShape(g));
	}

	private static Object[] envelope(Geometry g, byte[] shape) {
		if (g == null || g.isEmpty()) {
			return new Object[] { shape, null, null, null, null };
		}
		Envelope e = new Envelope();
		g.queryEnvelope(e);
		return new Object[] { shape, e.getXMin(), e.getYMin(), e.getXMax(), e.getYMax() };
	}

	private void found(Layer l, long oid) throws TableException {
		if (!exists(l, oid)) {
			throw new TableException("Feature " + oid + " not found in " + l.name + ".");
		}
	}

	/** The object id of the row these attributes name: by global id when the layer has one. */
	private Long match(Layer l, JsonNode a) {
		String key = l.globalIdField != null && a.path(l.globalIdField).isTextual() ? l.globalIdField : l.oidField;
		Object id = one("SELECT " + q(l.oidField) + " FROM " + q(l.name) + " WHERE " + q(key) + " = ?",
				plain(a.path(key)));
		return id == null ? null : ((Number) id).longValue();
	}

	private Layer load(JsonNode schema) {
		Layer l = new Layer(schema);
		layers.put(l.id, l);
		return l;
	}

	/** A layer's schema, read from its JSON. */
	static final class Layer {
		final JsonNode schema;
		final int id;
		final String name;
		final Geometry.Type geometryType;
		final int wkid;
		final boolean hasAttachments;
		/** The non-geometry fields by lower-case name, in schema order. */
		final Map<String, JsonNode> fields = new LinkedHashMap<String, JsonNode>();
		String oidField = null;
		String globalIdField = null;

		Layer(JsonNode s) {
			schema = s;
			id = s.path("id").asInt();
			name = s.path("name").asText();
			for (JsonNode f : s.path("fields")) {
				String type = f.path("type").asText();
				if (!type.equals("esriFieldTypeGeometry")) {
					fields.put(f.path("name").asText().toLowerCase(), f);
				}
				if (type.equals("esriFieldTypeOID")) {
					oidField = f.path("name").asText();
				} else if (type.equals("esriFieldTypeGlobalID")) {
					globalIdField = f.path("name").asText();
				}
			}
			if (oidField == null) {
				throw new IllegalArgumentException("Layer " + name + " has no object id field.");
			}
			String gt = text(s.path("geometryType"), "").replace("esriGeometry", "");
			Geometry.Type type = null;
			for (Geometry.Type t : Geometry.Type.values()) {
				if (t.name().equalsIgnoreCase(gt)) {
					type = t;
				}
			}
			geometryType = type;
			wkid = s.path("spatialReference").path("wkid").asInt(
					s.path("extent").path("spatialReference").path("wkid").asInt(0));
			hasAttachments = s.path("hasAttachments").asBoolean(false);
		}
	}

	// ----- SQL -----

	static String q(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	static String columns(Layer l) {
		StringBuilder b = new StringBuilder();
		for (JsonNode f : l.fields.values()) {
			b.append(b.length() > 0 ? ", " : "").append(q(f.path("name").asText()));
		}
		return b.toString();
	}

	static String marks(int n) {
		StringBuilder b = new StringBuilder("?");
		for (int i = 1; i < n; i++) {
			b.append(", ?");
		}
		return b.toString();
	}

	static long[] longs(List<Long> list) {
		long[] a = new long[list.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = list.get(i);
		}
		return a;
	}

	/** A JSON value's text; def when it is missing or null. */
	static String text(JsonNode v, String def) {
		return v.isValueNode() && !v.isNull() ? v.asText() : def;
	}

	static JsonNode tree(String json) {
		try {
			return JSON.readTree(json);
		} catch (IOException e) {
			throw new IllegalArgumentException("Not JSON: " + json, e);
		}
	}

	/** A JSON value as the SQL parameter it stands for. */
	static Object plain(JsonNode v) {
		return v == null || v.isNull() || v.isMissingNode() ? null : v.isIntegralNumber() ? (Object) v.getLongValue()
				: v.isNumber() ? (Object) v.getDoubleValue() : v.isBoolean() ? (Object) (v.getBooleanValue() ? 1 : 0)
				: v.asText();
	}

	synchronized int exec(String sql, Object... params) {
		try (PreparedStatement st = prepare(sql, params)) {
			return st.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The rows of a query, each as its column values. */
	synchronized List<Object[]> query(String sql, Object... params) {
		List<Object[]> rows = new ArrayList<Object[]>();
		try (PreparedStatement st = prepare(sql, params); ResultSet rs = st.executeQuery()) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return rows;
	}

	synchronized Object one(String sql, Object... params) {
		List<Object[]> rows = query(sql, params);
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	private PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement st = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			st.setObject(i + 1, params[i]);
		}
		return st;
	}
}
