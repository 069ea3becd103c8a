/*
 * Sends identify requests from one IdentifyTask to the map service that StubServer serves; the
 * server is started once for the class and stopped after it. The tests check which layers and
 * features a point hits, with their display values, attributes and geometry, and how layer mode,
 * tolerance, return geometry and layer definitions change the answer. A request without geometry
 * must fail with an EsriServiceException.
 */
package com.esri.core.tasks.ags.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.EsriServiceException;
import com.sun.net.httpserver.HttpServer;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.StubServer;

public class IdentifyTaskTest {

	private static HttpServer server;
	private static IdentifyTask task;

	@BeforeClass
	public static void start() throws Exception {
		server = StubServer.start(0);
		task = new IdentifyTask("http://127.0.0.1:" + server.getAddress().getPort()
				+ "/arcgis/rest/services/Kaart/MapServer");
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/** 200 pixels over 2000 metres around the point: the default 5 pixels reach 50 metres. */
	private static IdentifyParameters at(double x, double y, int... layers) {
		// The map extent is a 2000-metre square centred on the point, in spatial reference 102100,
		// drawn at 200 by 200 pixels and 96 dpi; with no layers given, an empty array is passed,
		// and the last argument is the return geometry that another test turns off.
		return new IdentifyParameters(new Point(x, y), new Envelope(x - 1000, y - 1000, x + 1000, y + 1000),
				SpatialReference.create(102100), layers, 200, 200, 96, true);
	}

	@Test
	public void identifiesTheFeaturesAtThePoint() throws Exception {
		// With no layers named, both layers answer: the oak at x 546000 is 20 metres from the
		// point, within the 50-metre reach, and the area Centrum contains the point.
		IdentifyResult[] results = task.execute(at(546020, 6867000));
		assertEquals(2, results.length);
		assertEquals("Bomen", results[0].getLayerName());
		assertEquals("SOORT", results[0].getDisplayFieldName());
		assertEquals("Eik", results[0].getValue());
		assertEquals(18.5, results[0].getAttributes().get("HOOGTE"));
		assertEquals(546000, ((Point) results[0].getGeometry()).getX(), 0);
		assertEquals(1, results[1].getLayerId());
		assertEquals("Centrum", results[1].getValue());

		// Naming layers 0 and 1 at x 548000 finds only the area Oost, because no layer 0 feature
		// is within 50 metres there.
		results = task.execute(at(548000, 6867000, 0, 1));
		assertEquals(1, results.length);
		assertEquals("Oost", results[0].getValue());

		// Nothing lies under this point.
		assertEquals(0, task.execute(at(550500, 6869500)).length);
	}

	@Test
	public void sendsLayerModeToleranceAndReturnGeometry() throws Exception {
		IdentifyParameters params = at(546000, 6867060);
		params.setLayerMode(IdentifyParameters.TOP_MOST_LAYER);
		params.setReturnGeometry(false);
		// 60 metres from the oak: only a wider tolerance reaches it, and top-most stops there.
		params.setTolerance(7);
		IdentifyResult[] results = task.execute(params);
		assertEquals(1, results.length);
		assertEquals("Eik", results[0].getValue());
		assertNull(results[0].getGeometry());

		// Five pixels reach 50 metres, short of the oak's 60, so the top-most hit becomes the area
		// Centrum.
		params.setTolerance(5);
		assertEquals("Centrum", task.execute(params)[0].getValue());
	}

	@Test
	public void sendsLayerDefinitionsFromAnyMap() throws Exception {
		IdentifyParameters params = at(546020, 6867000);
		params.setLayerDefs(Collections.singletonMap("0", "SOORT = 'Eik'"));
		// The single map entry is written into the layerDefs request parameter as key:definition.
		assertEquals("0:SOORT = 'Eik'", params.getParams().generateRequestParams().get("layerDefs"));
		assertEquals("Eik", task.execute(params)[0].getValue());
	}

	@Test
	public void reportsBadInput() throws Exception {
		IdentifyParameters params = at(546000, 6867000);
		params.setGeometry(null);
		try {
			task.execute(params);
			fail();
		} catch (EsriServiceException e) {
			// The missing geometry is reported as an exception with code -1, not as an empty
			// result.
			assertEquals(-1, e.getCode());
		}
	}
}
