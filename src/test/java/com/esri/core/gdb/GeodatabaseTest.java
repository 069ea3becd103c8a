/*
 * Checks a Geodatabase opened on a file that is built anew for every test. The static block parses
 * gebieden.json once; write turns its first two layers, their features and its sync section into a
 * geodatabase with GdbFile, and open binds layer 0 as gebieden and layer 1 as meldingen. The tests
 * read and query the tables, edit features and attachments, and sync through client and server
 * delta files. Each test's edits live only in its own temporary folder, because close disposes the
 * geodatabase and the folder rule removes the file afterwards.
 */
package com.esri.core.gdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.table.TableException;
import com.esri.core.tasks.gdb.SyncDirection;
import com.esri.core.tasks.gdb.SyncGeodatabaseInfo;
import com.esri.core.tasks.gdb.SyncModel;
import com.esri.core.tasks.query.OutStatistics;
import com.esri.core.tasks.query.QueryParameters;
import com.esri.core.tasks.query.RelatedQueryParameters;

import gdbengine.GdbFile;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the local geodatabase jobs on a file that the engine's writer makes from gebieden.json. */
public class GeodatabaseTest {

	/**
	 * Parsed once for the class and only read afterwards, so every call to write produces the same
	 * layers and features.
	 */
	private static JsonNode data;

	static {
		try {
			// A missing or malformed gebieden.json fails class initialisation, so every test in
			// the class errors instead of running without data.
			data = new ObjectMapper().readTree(GeodatabaseTest.class.getResourceAsStream("gebieden.json"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	/**
	 * Opened by open before each test and disposed by close after it; gebieden and meldingen are
	 * tables of this instance and are only used in between.
	 */
	private Geodatabase gdb;
	private GdbFeatureTable gebieden;
	private GdbFeatureTable meldingen;

	/** Writes gebieden.json's layers, features and sync info as a geodatabase file. */
	static String write(File folder) throws Exception {
		// The folder comes from the rule and is new for each test, so create never meets a file
		// left by an earlier test.
		String path = new File(folder, "gebieden.geodatabase").getPath();
		// try-with-resources closes the writer before the path is returned, so the file is closed
		// by the time open hands it to Geodatabase.
		try (GdbFile f = GdbFile.create(path)) {
			// Only entries 0 and 1 of layers and features are used; each features entry is wrapped
			// in an object under the key features before addFeatures gets it.
			for (int i = 0; i < 2; i++) {
				f.addLayer(data.get("layers").get(i).toString());
				f.addFeatures(i, "{\"features\":" + data.get("features").get(i) + "}");
			}
			f.setSyncInfo(data.get("sync").toString());
		}
		return path;
	}

	@Before
	public void open() throws Exception {
		// Layer 0 holds polygons and layer 1 points, as opensAndListsTables checks.
		gdb = new Geodatabase(write(dir.getRoot()));
		gebieden = gdb.getGdbFeatureTableByLayerId(0);
		meldingen = gdb.getGdbFeatureTableByLayerId(1);
	}

	@After
	public void close() {
		gdb.dispose();
	}

	/**
	 * Builds an attribute map from alternating name and value arguments: attrs("NAAM", "West",
	 * "OPPERVLAKTE", 3.0) gives NAAM=West and OPPERVLAKTE=3.0. An odd argument count throws
	 * ArrayIndexOutOfBoundsException at the last name, and a repeated name keeps its last value.
	 */
	private static Map<String, Object> attrs(Object... pairs) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}

	/**
	 * Collects getId in iteration order, so list comparisons on the result also check the order
	 * the features come back in; a non-Feature element throws ClassCastException.
	 */
	private static List<Long> ids(Iterable<?> result) {
		List<Long> ids = new ArrayList<Long>();
		for (Object f : result) {
			ids.add(((Feature) f).getId());
		}
		return ids;
	}

	@Test
	public void opensAndListsTables() throws Exception {
		List<GdbFeatureTable> tables = gdb.getGdbTables();
		assertEquals(2, tables.size());
		assertEquals("Gebieden", tables.get(0).getTableName());
		assertEquals(Geometry.Type.Polygon, gebieden.getGeometryType());
		assertEquals(Geometry.Type.Point, meldingen.getGeometryType());
		assertEquals(4, gebieden.getFields().size());
		assertEquals("OBJECTID", gebieden.getObjectIdField());
		assertEquals(4326, meldingen.getSpatialReference().getID());
		assertEquals(3, meldingen.getNumberOfFeatures());
		// Coordinates are doubles, so the extent is compared within 1e-9.
		Envelope e = gebieden.getFullExtent();
		assertEquals(5.0, e.getXMin(), 1e-9);
		assertEquals(52.2, e.getYMax(), 1e-9);
		assertTrue(gebieden.isEditable());
		assertFalse(meldingen.isEditable());
		// Layer id 7 is not in the file and must throw; any RuntimeException satisfies the catch.
		try {
			gdb.getGdbFeatureTableByLayerId(7);
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void readsAndQueries() throws Exception {
		Feature f = gebieden.getFeature(1);
		assertEquals("Centrum", f.getAttributeValue("NAAM"));
		// Meldingen is stored in spatial reference 4326; asking for 102100 returns feature 1,
		// which lies at x 5.05, reprojected to x 562163.4, checked to within 0.1.
		Point p = (Point) meldingen.getFeature(1, SpatialReference.create(102100)).getGeometry();
		assertEquals(562163.4, p.getX(), 0.1);
		assertEquals(6809171.1, p.getY(), 0.1);
		// An absent id gives null from getFeature, while getFeatures skips it: asking for 3 and 99
		// returns only 3.
		assertNull(gebieden.getFeature(99));
		assertEquals(Collections.singletonList(3L), ids(gebieden.getFeatures(new long[] { 3, 99 })));
		assertTrue(gebieden.checkFeatureExists(2));
		assertFalse(gebieden.checkFeatureExists(99));

		QueryParameters where = new QueryParameters();
		where.setWhere("OPPERVLAKTE > 10");
		// Features 1 and 2 have OPPERVLAKTE above 10 and come back in ascending id order.
		assertEquals(List.of(1L, 2L), ids(gebieden.queryFeatures(where, null).get()));
		where.setWhere("ONBEKEND = 1");
		// The unknown field ONBEKEND must surface as an ExecutionException from the query's
		// future.
		try {
			gebieden.queryIds(where, null).get();
			fail();
		} catch (ExecutionException expected) {
		}
		QueryParameters near = new QueryParameters();
		// The envelope, x 5.04 to 5.16 and y 52.04 to 52.06, meets features 1 and 3 but not
		// feature 2.
		near.setGeometry(new Envelope(5.04, 52.04, 5.16, 52.06));
		assertArrayEquals(new long[] { 1, 3 }, gebieden.queryIds(near, null).get());
		// With out statistics set, the first returned feature holds the statistics under their
		// output names: the SUM of OPPERVLAKTE over features 1 and 3 is 20.0, and the COUNT of
		// NAAM is 2.
		near.setOutStatistics(new OutStatistics[] { new OutStatistics(OutStatistics.Type.SUM, "OPPERVLAKTE", "totaal"),
				new OutStatistics(OutStatistics.Type.COUNT, "NAAM", "aantal") });
		Feature stats = (Feature) gebieden.queryFeatures(near, null).get().iterator().next();
		assertEquals(20.0, stats.getAttributeValue("totaal"));
		assertEquals(2, stats.getAttributeValue("aantal"));

		RelatedQueryParameters related = new RelatedQueryParameters();
		related.setObjectIds(new long[] { 1, 2 });
		related.setRelationshipId(0);
		// Relationship 0 maps each source id to its related features: feature 1 has two, and
		// feature 2 has an empty result rather than no key, since ids would throw on null. From
		// meldingen, the same relationship id leads feature 3 to a feature with id 3.
		Map<Long, FeatureResult> groups = gebieden.queryRelated(related, null).get();
		assertEquals(List.of(1L, 2L), ids(groups.get(1L)));
		assertEquals(List.of(), ids(groups.get(2L)));
		related.setObjectIds(new long[] { 3 });
		assertEquals(List.of(3L), ids(meldingen.queryRelated(related, null).get().get(3L)));
	}

	/**
	 * Lists the corners of a size-by-size square starting at its lower-left corner and going up,
	 * right, then down, with no closing point added: square(4.9, 52.0, 0.1) gives (4.9, 52.0),
	 * (4.9, 52.1), (5.0, 52.1), (5.0, 52.0).
	 */
	private static Polygon square(double x, double y, double size) {
		Polygon p = new Polygon();
		p.startPath(x, y);
		p.lineTo(x, y + size);
		p.lineTo(x + size, y + size);
		p.lineTo(x + size, y);
		return p;
	}

	@Test
	public void editsFeatures() throws Exception {
		// addFeature returns the new object id, kept as west to check the added list and, after
		// clearEdits, that the feature is gone.
		long west = gebieden.addFeature(attrs("NAAM", "West", "OPPERVLAKTE", 3.0), square(4.9, 52.0, 0.1));
		// The second feature has no attribute map at all; both ids come back, and the added list
		// keeps them in the order given.
		long[] added = meldingen.addFeatures(List.<Feature>of(new GdbFeature(attrs("OMSCHRIJVING", "Graffiti"),
				new Point(4.95, 52.05), meldingen), new GdbFeature(null, new Point(5.0, 52.0), meldingen)));
		assertEquals(2, added.length);
		gebieden.updateFeature(2, attrs("OPPERVLAKTE", 21.5));
		gebieden.updateFeatures(new long[] { 1 }, List.<Feature>of(new GdbFeature(attrs("NAAM", "Stad"),
				square(5.0, 52.0, 0.05), gebieden)));
		// A null geometry in updateFeatures changes only the attributes, so meldingen feature 1
		// keeps its point at x 5.05.
		meldingen.updateFeatures(new long[] { 1, 2 }, List.<Feature>of(new GdbFeature(attrs("OMSCHRIJVING", "Lamp"),
				null, meldingen), new GdbFeature(attrs("OMSCHRIJVING", "Tegel"), null, meldingen)));
		try {
			// NAAM takes at most 20 characters: the update is refused whole, the shape stays
			gebieden.updateFeature(2, attrs("NAAM", "Noordelijk stadsdeel aan de Vecht"), square(6.0, 53.0, 0.1));
			fail();
		} catch (TableException expected) {
		}
		assertEquals(5.0, ((Polygon) gebieden.getFeature(2).getGeometry()).getPoint(0).getX(), 1e-9);
		// Edits are tracked per table: each table's added, updated and deleted lists below hold
		// only that table's edits, with updated ids in ascending order.
		gebieden.deleteFeatures(new long[] { 3 });
		meldingen.deleteFeature(3);
		assertEquals(21.5, gebieden.getFeature(2).getAttributeValue("OPPERVLAKTE"));
		assertEquals("Stad", gebieden.getFeature(1).getAttributeValue("NAAM"));
		assertEquals(Collections.singletonList(west), ids(gebieden.getAddedFeatures()));
		assertEquals(List.of(1L, 2L), ids(gebieden.getUpdatedFeatures()));
		assertEquals(List.of(3L), ids(gebieden.getDeletedFeatures()));
		// Meldingen's id field is FID; its attribute-only updates keep the shapes.
		assertEquals("Tegel", meldingen.getFeature(2).getAttributeValue("OMSCHRIJVING"));
		assertEquals(5.05, ((Point) meldingen.getFeature(1).getGeometry()).getX(), 1e-9);
		assertEquals(List.of(added[0], added[1]), ids(meldingen.getAddedFeatures()));
		assertEquals(List.of(1L, 2L), ids(meldingen.getUpdatedFeatures()));
		assertEquals(List.of(3L), ids(meldingen.getDeletedFeatures()));
		assertTrue(gdb.hasLocalEdits());
		try {
			// STRAAT is not a field of gebieden, so addFeature throws TableException.
			gebieden.addFeature(attrs("STRAAT", "Dorpsstraat"));
			fail();
		} catch (TableException expected) {
		}
		// one call's features are added all or none
		assertNull(gebieden.addFeatures(List.<Feature>of(new GdbFeature(attrs("NAAM", "Zuid"), null, gebieden),
				new GdbFeature(attrs("OPPERVLAKTE", 1.0), null, gebieden))));
		// addFeatures reports the refused batch by returning null rather than throwing, and the
		// added list still holds only west.
		assertEquals(Collections.singletonList(west), ids(gebieden.getAddedFeatures()));

		// Both tables are cleared, since each holds edits, before hasLocalEdits is checked; the
		// values below are the file's originals again, and feature 3 is back.
		gebieden.clearEdits();
		meldingen.clearEdits();
		assertFalse(gdb.hasLocalEdits());
		assertEquals(3, gebieden.getNumberOfFeatures());
		assertEquals(20.0, gebieden.getFeature(2).getAttributeValue("OPPERVLAKTE"));
		assertEquals("Oost", gebieden.getFeature(3).getAttributeValue("NAAM"));
		// Feature 1's second vertex at y 52.1 is the original shape, not the 52.05 corner of
		// square(5.0, 52.0, 0.05) that updateFeatures had set.
		assertEquals(52.1, ((Polygon) gebieden.getFeature(1).getGeometry()).getPoint(1).getY(), 1e-9);
		assertNull(gebieden.getFeature(west));
	}

	@Test
	public void keepsAttachments() throws Exception {
		File photo = dir.newFile("foto.jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		File note = dir.newFile("notitie.txt");
		Files.write(note.toPath(), "lamp".getBytes());
		// The ids returned by addAttachment name each attachment in later retrieve, update and
		// delete calls; infos list attachments in the order they were added, so the note is
		// second.
		long a1 = gebieden.addAttachment(1, photo, "image/jpeg", "foto.jpg");
		long a2 = gebieden.addAttachment(1, note, "text/plain", "notitie.txt");
		List<AttachmentInfo> infos = gebieden.queryAttachmentInfos(1, null).get();
		assertEquals("notitie.txt", infos.get(1).getName());
		// A feature without attachments gives an empty list, not null.
		assertTrue(gebieden.queryAttachmentInfos(2, null).get().isEmpty());
		assertArrayEquals(new byte[] { 1, 2, 3 }, read(gebieden.retrieveAttachment(1, a1, null).get()));

		// The note is rewritten before updateAttachment, so the stored content tells the update
		// apart: "lamp" before, "lantaarn" after.
		Files.write(note.toPath(), "lantaarn".getBytes());
		// The content type is passed as null, and text/plain is still reported afterwards.
		gebieden.updateAttachment(1, a2, note, null, "lantaarn.txt");
		assertArrayEquals("lantaarn".getBytes(), read(gebieden.retrieveAttachment(1, a2, null).get()));
		assertEquals("text/plain", gebieden.queryAttachmentInfos(1, null).get().get(1).getContentType());
		gebieden.deleteAttachment(1, a1);
		assertEquals(1, gebieden.queryAttachmentInfos(1, null).get().size());
		// Retrieving a deleted attachment yields null from the future rather than an error.
		assertNull(gebieden.retrieveAttachment(1, a1, null).get());
		try {
			// Meldingen does not take attachments: addAttachment throws IllegalStateException.
			meldingen.addAttachment(1, photo, "image/jpeg", "foto.jpg");
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		return in.readAllBytes();
	}

	@Test
	public void syncsEdits() throws Exception {
		assertTrue(gdb.isSyncEnabled());
		assertEquals(SyncModel.REPLICA, gdb.getSyncModel());
		assertEquals("{5B2A1C00-0000-4000-8000-0000000000A1}", gdb.getSyncParameters().getReplicaId());
		// The register parameters' JSON holds the sync info as an escaped JSON string, hence the
		// backslash before the quote that follows refReplicaServerGen.
		assertTrue(gdb.getRegisterParameters().toJson().contains("refReplicaServerGen\\\":100"));

		// One update in gebieden and one add in meldingen make up the client delta that is read
		// back below, as layer 0's updates and layer 1's adds.
		gebieden.updateFeature(1, attrs("NAAM", "Binnenstad"));
		meldingen.addFeature(attrs("OMSCHRIJVING", "Gat", "GEBIED", "{A2}"), new Point(5.05, 52.15));
		String client = new File(dir.getRoot(), "client.geodatabase").getPath();
		gdb.createClientDelta(client);
		try (GdbFile delta = GdbFile.open(client)) {
			JsonNode layers = new ObjectMapper().readTree(delta.readEdits()).get("layers");
			assertEquals("Binnenstad", layers.get(0).get("updates").get(0).get("attributes").get("NAAM").asText());
			assertEquals("{A2}", layers.get(1).get("adds").get(0).get("attributes").get("GEBIED").asText());
		}
		// Once the upload is acknowledged, no local edits remain.
		gdb.acknowledgeUpload();
		assertFalse(gdb.hasLocalEdits());

		String server = new File(dir.getRoot(), "server.geodatabase").getPath();
		// The server delta updates the feature with GlobalID {A3} and deletes the one with {A2} in
		// layer 0, and it raises the server generation to 101.
		try (GdbFile delta = GdbFile.create(server)) {
			delta.addLayer(data.get("layers").get(0).toString());
			delta.applyEdits("{\"layers\":[{\"id\":0,\"updates\":[{\"attributes\":{\"GlobalID\":\"{A3}\","
					+ "\"NAAM\":\"Oosterpark\"}}],\"deletes\":[{\"attributes\":{\"GlobalID\":\"{A2}\"}}]}]}", true);
			delta.setSyncInfo("{\"replicaServerGen\":101}");
		}
		gdb.syncServerDelta(server);
		// In gebieden, {A3} is feature 3 and {A2} is feature 2, so the delta's GlobalIDs are
		// matched to object ids.
		assertEquals("Oosterpark", gebieden.getFeature(3).getAttributeValue("NAAM"));
		assertFalse(gebieden.checkFeatureExists(2));
		assertFalse(gdb.hasLocalEdits());
		// A second Geodatabase on the same path reads the sync info from the file, so these checks
		// show it was written: server generation 101 from the delta, client generation 1.
		SyncGeodatabaseInfo info = new Geodatabase(gdb.getPath()).getSyncParameters().getSyncInfo();
		assertEquals(101, info.getReplicaServerGen());
		assertEquals(1, info.getReplicaClientGen());

		info.setSyncDirection(SyncDirection.UPLOAD);
		gdb.setSyncParameters(info);
		// setSyncParameters also stores the direction, as a fresh open of the file shows.
		assertEquals(SyncDirection.UPLOAD, new Geodatabase(gdb.getPath()).getSyncParameters().getSyncDirection());
		try {
			// A server delta path with no file behind it throws IllegalArgumentException.
			gdb.syncServerDelta(new File(dir.getRoot(), "none.geodatabase").getPath());
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
