/*
 * Stand-in for the geodatabase's native engine: the JNI library built from
 * stubs/src/main/c/gdbengine.c forwards each native method of Geodatabase and GdbFeatureTable to
 * the static method of the same name here; LocalGDBUtil calls the queries. A handle names an open
 * GdbFile.
 */
package gdbengine;

import static gdbengine.GdbFile.JSON;
import static gdbengine.GdbFile.q;
import static gdbengine.GdbFile.text;
import static gdbengine.GdbFile.tree;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.table.TableException;

import gdbengine.GdbFile.Layer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public final class GdbEngine {
	private static final Map<Long, GdbFile> OPEN = new ConcurrentHashMap<Long, GdbFile>();
	private static final AtomicLong NEXT = new AtomicLong();

	private GdbEngine() {
	}

	public static GdbFile file(long handle) {
		GdbFile f = OPEN.get(handle);
		if (f == null) {
			throw new IllegalStateException("No open geodatabase for handle " + handle + ".");
		}
		return f;
	}

	// ----- Geodatabase -----

	static long nativeOpen(String path) {
		long h = NEXT.incrementAndGet();
		OPEN.put(h, GdbFile.open(path));
		return h;
	}

	static void nativeRelease(long h) {
		GdbFile f = OPEN.remove(h);
		if (f != null) {
			f.close();
		}
	}

	static boolean nativeHasChanges(long h) {
		return file(h).hasEdits();
	}

	static String[] nativeGetLayerNames(long h) {
		List<String> names = new ArrayList<String>();
		for (Layer l : file(h).layers().values()) {
			names.add(l.name);
		}
		return names.toArray(new String[0]);
	}

	static int[] nativeGetLayerIds(long h) {
		Map<Integer, Layer> layers = file(h).layers();
		int[] ids = new int[layers.size()];
		int i = 0;
		for (int id : layers.keySet()) {
			ids[i++] = id;
		}
		return ids;
	}

	static boolean nativeCheckTableValid(long h, int layerId) {
		return file(h).layers().containsKey(layerId);
	}

	static String nativeGetSyncParameters(long h) {
		String info = file(h).getSyncInfo();
		return info == null ? "{}" : info;
	}

	static void nativeSetSyncParameters(long h, String json) {
		file(h).setSyncInfo(json);
	}

	static boolean nativeIsSyncEnabled(long h) {
		return text(tree(nativeGetSyncParameters(h)).path("replicaID"), "").length() > 0;
	}

	static void nativeCreateDeltaDatabase(long h, String path) throws TableException {
		file(h).createDelta(path);
	}

	static void nativeSyncServerDeltaDatabase(long h, String path) throws TableException {
		file(h).syncDelta(path);
	}

	static void nativeAcknowledgeUpload(long h) {
		file(h).acknowledgeUpload();
	}

	/** SQLite's own temporary files (its native library too) go to the folder. */
	static void nativeSetTempDir(String folder) {
		System.setProperty("org.sqlite.tmpdir", folder);
	}

	// ----- GdbFeatureTable -----

	static String nativeGetSchema(long h, int l) {
		return file(h).layer(l).schema.toString();
	}

	static boolean nativeAttachmentsEnabled(long h, int l) {
		return file(h).layer(l).hasAttachments;
	}

	static boolean nativeIsTable(long h, int l) {
		return file(h).layer(l).geometryType == null;
	}

	static String nativeGetRowId(long h, int l) {
		return file(h).layer(l).oidField;
	}

	static String nativeGetGlobalId(long h, int l) {
		return file(h).layer(l).globalIdField;
	}

	static long nativeGetRowCount(long h, int l) {
		GdbFile f = file(h);
		return ((Number) f.one("SELECT COUNT(*) FROM " + q(f.layer(l).name))).longValue();
	}

	/** The envelope of the rows' shapes; the schema's extent when there are none. */
	static double[] nativeGetFullExtent(long h, int l) {
		GdbFile f = file(h);
		Layer layer = f.layer(l);
		Object[] e = f.query("SELECT MIN(GDB_XMIN), MIN(GDB_YMIN), MAX(GDB_XMAX), MAX(GDB_YMAX) FROM "
				+ q(layer.name)).get(0);
		if (e[0] != null) {
			return new double[] { ((Number) e[0]).doubleValue(), ((Number) e[1]).doubleValue(),
					((Number) e[2]).doubleValue(), ((Number) e[3]).doubleValue() };
		}
		JsonNode x = layer.schema.path("extent");
		return x.has("xmin") ? new double[] { x.path("xmin").asDouble(), x.path("ymin").asDouble(),
				x.path("xmax").asDouble(), x.path("ymax").asDouble() } : null;
	}

	/** The layer's wkid; a layer whose schema names none reports WGS84. */
	static int nativeGetSpatialReference(long h, int l) {
		int wkid = file(h).layer(l).wkid;
		return wkid > 0 ? wkid : 4326;
	}

	static long[] nativeCheckIDs(long h, int l, long[] oids) {
		GdbFile f = file(h);
		List<Long> found = new ArrayList<Long>();
		for (long oid : oids) {
			if (f.exists(f.layer(l), oid)) {
				found.add(oid);
			}
		}
		return GdbFile.longs(found);
	}

	static String nativeGetAttributes(long h, int l, long oid) {
		GdbFile f = file(h);
		return f.attributes(f.layer(l), oid).toString();
	}

	static byte[] nativeGetGeometry(long h, int l, long oid) {
		GdbFile f = file(h);
		return f.shapeBytes(f.layer(l), oid);
	}

	/** One call's features are added in one transaction: all of them, or none when one is refused. */
	static long[] nativeAddFeature(long h, int l, String json) throws TableException {
		GdbFile f = file(h);
		Layer layer = f.layer(l);
		List<Long> ids = new ArrayList<Long>();
		synchronized (f) {
			f.exec("BEGIN");
			try {
				for (JsonNode feature : tree(json).path("features")) {
					ids.add(f.insert(layer, feature.path("attributes"), f.geometry(layer, feature.path("geometry"), 0),
							false, "insert"));
				}
			} catch (TableException | RuntimeException e) {
				f.exec("ROLLBACK");
				throw e;
			}
			f.exec("COMMIT");
		}
		return GdbFile.longs(ids);
	}

	static void nativeUpdateAttributes(long h, int l, long oid, String json) throws TableException {
		GdbFile f = file(h);
		for (JsonNode feature : tree(json).path("features")) {
			f.update(f.layer(l), oid, feature.path("attributes"), "update");
		}
	}

	static void nativeUpdateGeometry(long h, int l, long oid, byte[] shape) throws TableException {
		GdbFile f = file(h);
		f.updateShape(f.layer(l), oid, GeometryEngine.geometryFromEsriShape(shape, Geometry.Type.Unknown), "update");
	}

	static void nativeDeleteRows(long h, int l, long[] oids) {
		GdbFile f = file(h);
		for (long oid : oids) {
			f.delete(f.layer(l), oid, "delete");
		}
	}

	static void nativeRevertChanges(long h, int l) {
		GdbFile f = file(h);
		f.revert(f.layer(l));
	}

	static String nativeGetInsertedRows(long h, int l, boolean idsOnly, long outWkid) {
		return rows(h, l, "insert", idsOnly, outWkid);
	}

	static String nativeGetChangedRows(long h, int l, boolean idsOnly, long outWkid) {
		return rows(h, l, "update", idsOnly, outWkid);
	}

	static String nativeGetDeletedRows(long h, int l, boolean idsOnly, long outWkid) {
		return rows(h, l, "delete", idsOnly, outWkid);
	}

	private static String rows(long h, int l, String action, boolean idsOnly, long outWkid) {
		ObjectNode out = JSON.createObjectNode();
		out.put("features", file(h).edited(l, action, idsOnly, outWkid));
		return out.toString();
	}

	// ----- attachments -----

	static long nativeAddAttachment(long h, int l, long oid, byte[] data, String contentType, String name) {
		return file(h).addAttachment(l, oid, name, contentType, data);
	}

	static String nativeQueryAttachmentInfos(long h, int l, long oid) {
		ArrayNode out = JSON.createArrayNode();
		for (Object[] a : file(h).query("SELECT id, name, contentType, LENGTH(data) FROM GDB_Attachments"
				+ " WHERE layer = ? AND oid = ? ORDER BY id", l, oid)) {
			ObjectNode info = out.addObject();
			info.put("id", ((Number) a[0]).longValue());
			info.put("parentID", oid);
			info.put("name", (String) a[1]);
			info.put("contentType", (String) a[2]);
			info.put("size", a[3] == null ? 0 : ((Number) a[3]).longValue());
		}
		return out.toString();
	}

	static byte[] nativeRetrieveAttachment(long h, int l, long oid, long aid) {
		return (byte[]) file(h).one("SELECT data FROM GDB_Attachments WHERE layer = ? AND oid = ? AND id = ?", l,
				oid, aid);
	}

	/** Null data, type or name keep what the attachment has. */
	static void nativeUpdateAttachment(long h, int l, long oid, long aid, byte[] data, String contentType,
			String name) {
		attachment(h, l, oid, aid, "UPDATE GDB_Attachments SET data = COALESCE(?, data), contentType ="
				+ " COALESCE(?, contentType), name = COALESCE(?, name) WHERE id = ?", data, contentType, name, aid);
	}

	static void nativeDeleteAttachment(long h, int l, long oid, long aid) {
		attachment(h, l, oid, aid, "DELETE FROM GDB_Attachments WHERE id = ?", aid);
	}

	private static void attachment(long h, int l, long oid, long aid, String sql, Object... params) {
		GdbFile f = file(h);
		if (f.one("SELECT 1 FROM GDB_Attachments WHERE layer = ? AND oid = ? AND id = ?", l, oid, aid) == null) {
			throw new IllegalArgumentException("No attachment " + aid + " on feature " + oid + " of layer " + l + ".");
		}
		f.exec(sql, params);
	}

	// ----- queries (LocalGDBUtil) -----

	/**
	 * The object ids that a query selects, in order: its where clause, objectIds and definition run
	 * as SQL; its geometry (in its own or inSR's reference, else the layer's) selects the rows whose
	 * shapes intersect it, their envelopes first in SQL.
	 */
	public static long[] queryIds(long h, int l, String json) {
		GdbFile f = file(h);
		Layer layer = f.layer(l);
		JsonNode q = tree(json);
		List<Object> params = new ArrayList<Object>();
		String where = where(layer, q, params);
		Geometry g = f.geometry(layer, q.get("geometry"), q.path("inSR").asInt(0));
		if (g != null) {
			Envelope e = new Envelope();
			g.queryEnvelope(e);
			where += " AND GDB_XMAX >= ? AND GDB_XMIN <= ? AND GDB_YMAX >= ? AND GDB_YMIN <= ?";
			params.add(e.getXMin());
			params.add(e.getXMax());
			params.add(e.getYMin());
			params.add(e.getYMax());
		}
		if (!text(q.path("spatialRel"), "esriSpatialRelIntersects").equals("esriSpatialRelIntersects")) {
			throw new IllegalArgumentException("Only esriSpatialRelIntersects is supported.");
		}
		SpatialReference sr = SpatialReference.create(nativeGetSpatialReference(h, l));
		List<Long> ids = new ArrayList<Long>();
		for (Object[] row : f.query("SELECT " + q(layer.oidField) + ", GDB_SHAPE FROM " + q(layer.name) + " WHERE "
				+ where + " ORDER BY 1", params.toArray())) {
			if (g == null || !GeometryEngine.disjoint(GeometryEngine.geometryFromEsriShape((byte[]) row[1],
					Geometry.Type.Unknown), g, sr)) {
				ids.add(((Number) row[0]).longValue());
			}
		}
		return GdbFile.longs(ids);
	}

	private static String where(Layer layer, JsonNode q, List<Object> params) {
		StringBuilder w = new StringBuilder("1 = 1");
		for (String clause : new String[] { text(q.path("where"), ""),
				text(layer.schema.path("definitionExpression"), "") }) {
			if (clause.trim().length() > 0) {
				w.append(" AND (").append(clause).append(')');
			}
		}
		JsonNode ids = q.path("objectIds");
		if (ids.isArray()) {
			w.append(" AND ").append(q(layer.oidField)).append(" IN (")
					.append(ids.size() == 0 ? "NULL" : GdbFile.marks(ids.size())).append(')');
			for (JsonNode id : ids) {
				params.add(id.asLong());
			}
		}
		return w.toString();
	}

	/** The query's outStatistics over the rows it selects, as {"features":[{"attributes":...}]}. */
	public static String queryAggregate(long h, int l, String json) {
		GdbFile f = file(h);
		Layer layer = f.layer(l);
		JsonNode q = tree(json);
		ObjectNode idsOnly = JSON.createObjectNode();
		ArrayNode ids = idsOnly.putArray("objectIds");
		for (long id : queryIds(h, l, json)) {
			ids.add(id);
		}
		StringBuilder select = new StringBuilder();
		List<String> names = new ArrayList<String>();
		for (JsonNode s : q.path("outStatistics")) {
			String type = s.path("statisticType").asText().toLowerCase();
			JsonNode field = layer.fields.get(s.path("onStatisticField").asText().toLowerCase());
			if (!type.matches("count|sum|min|max|avg") || field == null) {
				throw new IllegalArgumentException("Cannot compute " + s + " on " + layer.name + ".");
			}
			String out = text(s.path("outStatisticFieldName"), type + "_" + field.path("name").asText());
			names.add(out);
			select.append(select.length() > 0 ? ", " : "").append(type.toUpperCase()).append('(')
					.append(q(field.path("name").asText())).append(") AS ").append(q(out));
		}
		List<Object> params = new ArrayList<Object>();
		String where = where(layer, idsOnly, params);
		ObjectNode result = JSON.createObjectNode();
		ObjectNode attrs = result.putArray("features").addObject().putObject("attributes");
		Object[] row = f.query("SELECT " + select + " FROM " + q(layer.name) + " WHERE " + where,
				params.toArray()).get(0);
		for (int i = 0; i < row.length; i++) {
			attrs.put(names.get(i), row[i] == null ? JSON.getNodeFactory().nullNode() : JSON.valueToTree(row[i]));
		}
		return result.toString();
	}

	/**
	 * For each of the query's objectIds, the related table's object ids whose relationship key field
	 * holds this row's key field value: {"relatedRecordGroups":[{"objectId","relatedRecords"}]}.
	 */
	public static String relatedQueryIds(long h, int l, String json) {
		GdbFile f = file(h);
		Layer layer = f.layer(l);
		JsonNode q = tree(json);
		int rid = q.path("relationshipId").asInt();
		JsonNode rel = relationship(layer, rid);
		Layer related = f.layer(rel.path("relatedTableId").asInt());
		String key = rel.path("keyField").asText();
		String relatedKey = relationship(related, rid).path("keyField").asText();
		ObjectNode out = JSON.createObjectNode();
		ArrayNode groups = out.putArray("relatedRecordGroups");
		for (JsonNode id : q.path("objectIds")) {
			List<Object[]> value = f.query("SELECT " + q(key) + " FROM " + q(layer.name) + " WHERE "
					+ q(layer.oidField) + " = ?", id.asLong());
			if (!value.isEmpty()) {
				ObjectNode group = groups.addObject();
				group.put("objectId", id.asLong());
				ArrayNode records = group.putArray("relatedRecords");
				for (Object[] r : f.query("SELECT " + q(related.oidField) + " FROM " + q(related.name) + " WHERE "
						+ q(relatedKey) + " = ? ORDER BY 1", value.get(0)[0])) {
					records.add(((Number) r[0]).longValue());
				}
			}
		}
		return out.toString();
	}

	private static JsonNode relationship(Layer layer, int id) {
		for (JsonNode r : layer.schema.path("relationships")) {
			if (r.path("id").asInt() == id) {
				return r;
			}
		}
		throw new IllegalArgumentException("No relationship " + id + " in " + layer.name + ".");
	}
}
