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
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.table.TableException;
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

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the local geodatabase jobs on a file that the engine's writer makes from gebieden.json. */
public class GeodatabaseTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private Geodatabase gdb;
	private GdbFeatureTable gebieden;
	private GdbFeatureTable meldingen;

	/** Writes gebieden.json's layers, features and sync info as a geodatabase file. */
	static String write(File folder) throws Exception {
		JsonNode data = new ObjectMapper().readTree(GeodatabaseTest.class.getResourceAsStream("gebieden.json"));
		String path = new File(folder, "gebieden.geodatabase").getPath();
		try (GdbFile f = GdbFile.create(path)) {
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
		gdb = new Geodatabase(write(dir.getRoot()));
		gebieden = gdb.getGdbFeatureTableByLayerId(0);
		meldingen = gdb.getGdbFeatureTableByLayerId(1);
	}

	@After
	public void close() {
		gdb.dispose();
	}

	private static Map<String, Object> attrs(Object... pairs) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}

	private static List<Long> ids(FeatureResult result) {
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
		Envelope e = gebieden.getFullExtent();
		assertEquals(5.0, e.getXMin(), 1e-9);
		assertEquals(52.2, e.getYMax(), 1e-9);
		assertTrue(gebieden.isEditable());
		assertFalse(meldingen.isEditable());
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
		Point p = (Point) meldingen.getFeature(1, SpatialReference.create(102100)).getGeometry();
		assertEquals(562163.4, p.getX(), 0.1);
		assertEquals(6809171.1, p.getY(), 0.1);
		assertNull(gebieden.getFeature(99));
		assertEquals(Collections.singletonList(3L), ids(gebieden.getFeatures(new long[] { 3, 99 })));
		assertTrue(gebieden.checkFeatureExists(2));
		assertFalse(gebieden.checkFeatureExists(99));

		QueryParameters where = new QueryParameters();
		where.setWhere("OPPERVLAKTE > 10");
		assertEquals(List.of(1L, 2L), ids(gebieden.queryFeatures(where, null).get()));
		QueryParameters near = new QueryParameters();
		near.setGeometry(new Envelope(5.04, 52.04, 5.16, 52.06));
		assertArrayEquals(new long[] { 1, 3 }, gebieden.queryIds(near, null).get());
		near.setOutStatistics(new OutStatistics[] { new OutStatistics(OutStatistics.Type.SUM, "OPPERVLAKTE", "totaal"),
				new OutStatistics(OutStatistics.Type.COUNT, "NAAM", "aantal") });
		Feature stats = (Feature) gebieden.queryFeatures(near, null).get().iterator().next();
		assertEquals(20.0, stats.getAttributeValue("totaal"));
		assertEquals(2, stats.getAttributeValue("aantal"));

		RelatedQueryParameters related = new RelatedQueryParameters();
		related.setObjectIds(new long[] { 1, 2 });
		related.setRelationshipId(0);
		Map<Long, FeatureResult> groups = gebieden.queryRelated(related, null).get();
		assertEquals(List.of(1L, 2L), ids(groups.get(1L)));
		assertEquals(List.of(), ids(groups.get(2L)));
		related.setObjectIds(new long[] { 3 });
		assertEquals("Oost", ids(meldingen.queryRelated(related, null).get().get(3L)).size() == 1
				? gebieden.getFeature(3).getAttributeValue("NAAM") : null);
	}
}
