/*
 * Runs LegendTask against the map service that StubServer serves on a local port, and checks that
 * it sets each given layer info's legend: labels, and 20-pixel swatch bitmaps with their colours.
 * A null entry in the array and a layer id the service lacks do not stop it, and the call still
 * returns TRUE. An empty array also returns TRUE without any request being made.
 */
package com.esri.core.internal.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.esri.android.map.ags.ArcGISLayerInfo;
import com.esri.core.map.Legend;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Robolectric supplies android.graphics on the JVM, so the swatch bitmaps can be created and their
 * pixels read.
 */
@RunWith(RobolectricTestRunner.class)
public class LegendTaskTest {

	@Test
	public void setsEachLayersLegendFromTheService() throws Exception {
		HttpServer server = StubServer.start(0);
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/arcgis/rest/services/Kaart/MapServer";
			// The service has no layer 7: its info keeps no legend.
			ArcGISLayerInfo trees = new ArcGISLayerInfo(0);
			ArcGISLayerInfo areas = new ArcGISLayerInfo(1);
			ArcGISLayerInfo missing = new ArcGISLayerInfo(7);
			assertEquals(Boolean.TRUE, new LegendTask(new ArcGISLayerInfo[] { trees, null, areas, missing }, url, null)
					.execute());

			Legend tree = trees.getLegend().get(0);
			assertEquals("Boom", tree.getLabel());
			Bitmap swatch = tree.getBitmap();
			assertEquals(20, swatch.getWidth());
			assertEquals(0xFF228B22, swatch.getPixel(10, 10));
			assertEquals("Wijk", areas.getLegend().get(0).getLabel());
			assertEquals(0xFFE6B43C, areas.getLegend().get(0).getBitmap().getPixel(0, 19));
			assertNull(missing.getLegend());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void noLayerInfosNeedNoRequest() throws Exception {
		// Nothing listens on port 9: a request would fail.
		assertEquals(Boolean.TRUE, new LegendTask(new ArcGISLayerInfo[0], "http://127.0.0.1:9/MapServer", null).execute());
	}
}
