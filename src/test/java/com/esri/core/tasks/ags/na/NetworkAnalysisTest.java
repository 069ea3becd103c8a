/*
 * Solves route, closest facility and service area problems against the network services that
 * StubServer serves, started once for the class. points builds stops, barriers, facilities and
 * incidents in spatial reference 102100, named P1, P2 and so on in argument order. The tests check
 * route names, lengths, geometry and directions, returned barriers, the facility chosen for each
 * incident and the travel direction, and the count and names of service areas per facility and
 * break. A service error must reach the caller as an exception whose message carries the service's
 * text, which assertFails checks.
 */
package com.esri.core.tasks.ags.na;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.sun.net.httpserver.HttpServer;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.StubServer;

public class NetworkAnalysisTest {
	private static final SpatialReference SR = SpatialReference.create(102100);
	private static HttpServer server;
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		server = StubServer.start(0);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/arcgis/rest/services/Netwerk/NAServer/";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/** Points P1, P2... at the given x, y pairs. */
	private static NAFeatures points(double... xy) {
		// Reads xy two values at a time: points(0, 0, 300, 400) gives P1 at (0, 0) and P2 at (300,
		// 400); an odd count throws at the last x.
		NAFeatures features = new NAFeatures(SR);
		for (int i = 0; i < xy.length; i += 2) {
			features.addFeature(new Graphic(new Point(xy[i], xy[i + 1]),
					Collections.<String, Object> singletonMap("Name", "P" + (i / 2 + 1))));
		}
		return features;
	}

	private static Object attribute(Graphic graphic, String name) {
		return graphic.getAttributes().get(name);
	}

	/**
	 * fail throws an AssertionError, which is not an Exception, so it escapes the catch when the
	 * call returns normally; a thrown exception with a null message makes contains throw, which
	 * also fails the test.
	 */
	private static void assertFails(String message, Callable<?> call) {
		try {
			call.call();
			fail("expected the service's error: " + message);
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void routeRunsStraightThroughStopsInOrder() throws Exception {
		RoutingTask task = new RoutingTask(url + "Route");
		RoutingParameters params = task.getDefaultParameters();
		assertEquals(DirectionsLengthUnit.KILOMETERS, params.getDirectionsLengthUnit());
		params.setStops(points(0, 0, 300, 400, 300, 1400));
		params.setReturnDirections(true);
		RoutingResult result = task.solve(params);
		Graphic route = result.getRoutes().getGraphics()[0];
		assertEquals("P1 - P3", attribute(route, "Name"));
		// The route runs straight from stop to stop: 500 from (0, 0) to (300, 400), then 1000 to
		// (300, 1400), for a Total_Length of 1500 and a polyline through the three stops.
		assertEquals(1500.0, (Double) attribute(route, "Total_Length"), 1e-9);
		assertEquals(3, ((Polyline) route.getGeometry()).getPointCount());
		// Of the four direction steps, step 2's length of 1.0 is the 1000 leg in kilometres, the
		// default unit checked above.
		Graphic[] steps = result.getDirections().get(0).getGraphics();
		assertEquals(4, steps.length);
		assertEquals(1.0, (Double) attribute(steps[2], "length"), 1e-9);

		params.setStops(points(5, 5));
		// A single stop is refused by the service, and its message must reach the caller.
		assertFails("at least 2 stops", () -> task.solve(params));
	}

	@Test
	public void barriersComeBackWhenAsked() throws Exception {
		RoutingTask task = new RoutingTask(url + "Route");
		// These are plain constructor parameters rather than the defaults; NAOutputLine.NONE makes
		// the route come back with no geometry.
		RoutingParameters params = new RoutingParameters();
		params.setStops(points(0, 0, 1000, 0));
		params.setPointBarriers(points(500, 10));
		params.setReturnPointBarriers(true);
		params.setOutputLines(NAOutputLine.NONE);
		RoutingResult result = task.solve(params);
		assertNull(result.getRoutes().getGraphics()[0].getGeometry());
		// The barrier comes back at the point it was given, because returning point barriers was
		// asked for.
		assertEquals(new Point(500, 10), result.getPointBarriers().getGraphics()[0].getGeometry());
		assertTrue(result.getMessages().isEmpty());
	}

	@Test
	public void closestFacilityIsTheNearestForEachIncident() throws Exception {
		ClosestFacilityTask task = new ClosestFacilityTask(url + "ClosestFacility");
		ClosestFacilityParameters params = task.getDefaultParameters();
		assertEquals(NATravelDirection.TO_FACILITY, params.getTravelDirection());
		params.setFacilities(points(0, 0, 1000, 0));
		params.setIncidents(points(900, 100, 100, -50));
		// Each incident gets its nearest facility in a straight line: (900, 100) is about 141 from
		// facility 2 at (1000, 0), and (100, -50) about 112 from facility 1 at (0, 0). With
		// TO_FACILITY, each route starts at its incident.
		Graphic[] routes = task.solve(params).getRoutes().getGraphics();
		assertEquals(2, routes.length);
		assertEquals(2, attribute(routes[0], "FacilityID"));
		assertEquals(1, attribute(routes[1], "FacilityID"));
		assertEquals(new Point(900, 100), ((Polyline) routes[0].getGeometry()).getPoint(0));

		// Two target facilities per incident give 2 × 2 = 4 routes, and FROM_FACILITY starts the
		// first route at facility 2, (1000, 0).
		params.setDefaultTargetFacilityCount(2);
		params.setTravelDirection(NATravelDirection.FROM_FACILITY);
		routes = task.solve(params).getRoutes().getGraphics();
		assertEquals(4, routes.length);
		assertEquals(new Point(1000, 0), ((Polyline) routes[0].getGeometry()).getPoint(0));
	}

	@Test
	public void serviceAreaHasAnAreaPerFacilityAndBreak() throws Exception {
		ServiceAreaTask task = new ServiceAreaTask(url + "ServiceArea");
		ServiceAreaParameters params = task.getDefaultParameters();
		// The default breaks of 500 and 1000 give the single facility one polygon per break, 2 in
		// all.
		assertArrayEquals(new Double[] { 500.0, 1000.0 }, params.getDefaultBreaks());
		params.setFacilities(points(0, 0));
		assertEquals(2, task.solve(params).getServiceAreaPolygons().getGraphics().length);

		params.setFacilities(points(0, 0, 5000, 0));
		// One break of 300 for two facilities gives one area each; the second is named after P2
		// and its break range.
		params.setDefaultBreaks(new Double[] { 300.0 });
		Graphic[] areas = task.solve(params).getServiceAreaPolygons().getGraphics();
		assertEquals(2, areas.length);
		assertEquals("P2 : 0 - 300", attribute(areas[1], "Name"));
	}
}
