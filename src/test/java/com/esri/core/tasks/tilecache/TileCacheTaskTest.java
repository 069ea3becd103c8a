/*
 * Runs TileCacheTask against a local HTTP server from StubServer on a free port. Each test gets a
 * fresh task whose recovery directory lies in a temporary folder, plus three parameter sets: two
 * inside the service's extent and one outside it. Estimates and exports return futures that the
 * tests wait on for up to 30 seconds, while the Results helper queues every callback and error so
 * their order can be checked. A job is kept in the recovery directory only while it is unfinished,
 * and recoverAllJobs resumes what is left there.
 */
package com.esri.core.tasks.tilecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.core.ags.MapServiceInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.CallbackListener;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource.JobStatus;
import com.esri.core.tasks.tilecache.GenerateTileCacheParameters.ExportBy;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;


import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubserver.StubServer;

public class TileCacheTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private String url;
	private TileCacheTask task;
	/**
	 * The task keeps one entry here per unfinished job, and the tests count the entries to see
	 * which jobs survived.
	 */
	private File recovery;
	/** Amsterdam, in WGS84, and a polygon east of it in Web Mercator; both inside the service. */
	private GenerateTileCacheParameters amsterdam, east;
	/** An area in Germany, outside the service's extent. */
	private GenerateTileCacheParameters outside;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the service
		// URL.
		server = StubServer.start(0);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/arcgis/rest/services/Tegels/MapServer";
		task = new TileCacheTask(url, null);
		recovery = tmp.newFolder("recovery");
		task.setRecoveryDir(recovery.getPath());
		// Levels 8 to 10 chosen by level ID, with an envelope in degrees.
		amsterdam = new GenerateTileCacheParameters(false, new double[] { 8, 9, 10 }, ExportBy.ID,
				new Envelope(4.7, 52.3, 5.0, 52.45), SpatialReference.create(4326));
		// Three points and closeAllPaths give a closed triangle in Web Mercator metres.
		Polygon p = new Polygon();
		p.startPath(560000, 6900000);
		p.lineTo(640000, 6900000);
		p.lineTo(640000, 6800000);
		p.closeAllPaths();
		// With true as the first argument the export yields a tile package, which the tpk test
		// opens as a zip, while false yields a cache folder.
		east = new GenerateTileCacheParameters(true, new double[] { 4622324.434309023, 2311162.2171545117 },
				ExportBy.SCALE, p, SpatialReference.create(102100));
		outside = new GenerateTileCacheParameters(false, new double[] { 8 }, ExportBy.ID,
				new Envelope(10, 50, 11, 51), SpatialReference.create(4326));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void mapServiceInfoLoads() throws Exception {
		Results<MapServiceInfo> loaded = new Results<MapServiceInfo>();
		// The three-argument constructor loads the service info at once and reports it to the
		// listener. The two-argument one waits until getMapServiceInfo is first called.
		TileCacheTask loading = new TileCacheTask(url, null, loaded);
		assertTrue(loaded.next() instanceof MapServiceInfo);
		assertTrue(loading.isInitialized());
		TileCacheTask lazy = new TileCacheTask(url + "/", null);
		assertFalse(lazy.isInitialized());
		assertNotNull(lazy.getMapServiceInfo());
		assertTrue(lazy.isInitialized());

		// A layer's URL instead of the service's: the service has no layer 0.
		Results<MapServiceInfo> layer = new Results<MapServiceInfo>();
		// A failed load reaches onError and leaves the task uninitialised, with null service info.
		TileCacheTask wrong = new TileCacheTask(url + "/0", null, layer);
		assertTrue(layer.next() instanceof Throwable);
		assertNull(wrong.getMapServiceInfo());
		assertFalse(wrong.isInitialized());
	}

	@Test
	public void estimateGivesTheSizeOfTheTilesAsked() throws Exception {
		// The two areas and level sets differ, so their estimates must differ too.
		long ams = task.estimateTileCacheSize(amsterdam, null).get(30, TimeUnit.SECONDS);
		long eastSize = task.estimateTileCacheSize(east, null).get(30, TimeUnit.SECONDS);
		assertTrue(ams > 0 && eastSize > 0 && eastSize != ams);

		Results<Long> failed = new Results<Long>();
		// An area outside the service gives -1 instead of an exception, and the listener gets a
		// value whose text includes FAILED.
		assertEquals(-1L, (long) task.estimateTileCacheSize(outside, failed).get(30, TimeUnit.SECONDS));
		assertTrue(String.valueOf(failed.next()).contains("FAILED"));
	}

	@Test
	public void exportDownloadsACacheFolderOrATilePackage() throws Exception {
		Results<TileCacheStatus> statuses = new Results<TileCacheStatus>();
		// Statuses arrive in order, EXECUTING before SUCCEEDED. The returned path is the Layers
		// folder inside the requested directory.
		File folder = new File(export(amsterdam, statuses, "cache"));
		assertEquals(JobStatus.EXECUTING, ((TileCacheStatus) statuses.next()).getStatus());
		assertEquals(JobStatus.SUCCEEDED, ((TileCacheStatus) statuses.next()).getStatus());
		assertEquals("Layers", folder.getName());
		assertTrue(new File(folder, "conf.cdi").isFile());
		// No area of interest: valid, and level 6's 2 x 2 tiles over the service's extent.
		GenerateTileCacheParameters everything = new GenerateTileCacheParameters(false, new double[] { 6 }, ExportBy.ID, null, null);
		assertTrue(everything.validate());
		File whole = new File(export(everything, null, "whole"));
		assertEquals(4, pngs(new File(whole, "_alllayers/L06")).size());

		File tpk = new File(export(east, null, "tpk"));
		List<String> entries = new ArrayList<String>();
		// A tile package is a zip archive, and its entries include the cache's configuration file.
		try (ZipFile zip = new ZipFile(tpk)) {
			zip.stream().forEach(e -> entries.add(e.getName()));
		}
		assertTrue(entries.contains("Layers/conf.xml"));

		Results<TileCacheStatus> failed = new Results<TileCacheStatus>();
		// A failed export returns an empty path. The first status is skipped, since only the last
		// one has to be FAILED.
		assertEquals("", export(outside, failed, "outside"));
		failed.next();
		assertEquals(JobStatus.FAILED, ((TileCacheStatus) failed.next()).getStatus());
		// Neither the finished nor the failed jobs leave anything in the recovery directory.
		assertEquals("[]", Arrays.toString(recovery.list()));
	}

	@Test
	public void aFailedDownloadIsReportedAndKeepsTheJob() throws Exception {
		// A file where the cache folder should go: the download cannot write there.
		File taken = tmp.newFile("taken");
		Results<String> downloads = new Results<String>();
		try {
			// The future fails with the IOException as its cause, and the download listener's
			// onError gets the same kind of error.
			task.submitTileCacheJobAndDownload(amsterdam, null, downloads, taken.getPath()).get(30, TimeUnit.SECONDS);
			fail();
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
		assertTrue(downloads.next() instanceof IOException);
		// The job stays stored so it can be recovered later.
		assertEquals(1, recovery.list().length);
	}

	@Test
	public void recoverAllJobsFinishesInterruptedExports() throws Exception {
		// Interrupting the job's thread at its first status stops it before the download.
		Set<String> interruptedJobs = new ConcurrentSkipListSet<String>(), recoveredJobs = new ConcurrentSkipListSet<String>();
		// Besides interrupting, each status records its job ID so the recovered jobs can be
		// compared with these.
		CallbackListener<TileCacheStatus> interrupt = new Results<TileCacheStatus>() {
			@Override
			public void onCallback(TileCacheStatus status) {
				interruptedJobs.add(status.getJobID());
				Thread.currentThread().interrupt();
			}
		};
		assertEquals("", export(amsterdam, interrupt, "cache"));
		assertEquals("", export(east, interrupt, "tpk"));
		// Neither export created its target directory, and both jobs are still stored.
		assertFalse(new File(tmp.getRoot(), "cache").exists());
		assertEquals(2, recovery.list().length);
		// A stray directory holding an empty RequestParameters file, which recovery must leave in
		// place.
		new File(recovery, "stray").mkdir();
		new File(recovery, "stray/RequestParameters").createNewFile();

		// A new task on the same recovery directory, as after a restart, picks up the stored jobs.
		TileCacheTask restarted = new TileCacheTask(url, null);
		restarted.setRecoveryDir(recovery.getPath());
		Results<String> downloads = new Results<String>();
		restarted.recoverAllJobs(new Results<TileCacheStatus>() {
			@Override
			public void onCallback(TileCacheStatus status) {
				recoveredJobs.add(status.getJobID());
			}
		}, downloads);
		// The two downloads may finish in either order, so the paths are checked by membership.
		List<Object> paths = Arrays.asList(downloads.next(), downloads.next());
		assertTrue(paths.contains(new File(tmp.getRoot(), "cache/Layers").getPath()));
		assertTrue(paths.contains(new File(tmp.getRoot(), "tpk/Tegels.tpk").getAbsolutePath()));
		assertEquals(5, pngs(new File(tmp.getRoot(), "cache/Layers")).size());
		// The stored jobs are resumed, not submitted again.
		assertEquals(interruptedJobs, recoveredJobs);
		// Only the stray directory remains once both recovered jobs have finished.
		assertEquals("[stray]", Arrays.toString(recovery.list()));
	}

	@Test
	public void areaOfInterestIsSentInWgs84() throws Exception {
		// After conversion to degrees, this Mercator envelope is expected back as the box from 5,
		// 52 to 6, 53.
		Envelope mercator = new Envelope(556597.4539663679, 6800125.454397307, 667916.9447596415, 6982997.920389788);
		assertEquals(new Envelope(5, 52, 6, 53), sentArea(new GenerateTileCacheParameters(false, new double[] { 1 },
				ExportBy.ID, mercator, SpatialReference.create(102100))));
		assertEquals(new Envelope(4.7, 52.3, 5.0, 52.45), sentArea(amsterdam));
	}

	/** The envelope of the area of interest that the request sends, rounded to 1e-9 degrees. */
	private static Envelope sentArea(GenerateTileCacheParameters params) throws Exception {
		// area_of_interest holds a feature-set JSON string, and its first feature carries the
		// polygon.
		JsonNode featureSet = new ObjectMapper().readTree(params.generateRequestParams().get("area_of_interest"));
		assertEquals("esriGeometryPolygon", featureSet.get("geometryType").getTextValue());
		Envelope e = new Envelope();
		GeometryEngine.jsonToGeometry(featureSet.get("features").get(0).get("geometry").toString()).getGeometry().queryEnvelope(e);
		// Rounding removes floating-point noise from the conversion, so envelopes can be compared
		// with equals.
		return new Envelope(round(e.getXMin()), round(e.getYMin()), round(e.getXMax()), round(e.getYMax()));
	}

	private static double round(double v) {
		// For example, 4.7000000001 times 1e9 rounds to 4700000000, which gives back 4.7.
		return Math.round(v * 1e9) / 1e9;
	}

	private String export(GenerateTileCacheParameters params, CallbackListener<TileCacheStatus> statuses,
			String dir) throws Exception {
		// The target is a child of the temporary folder named dir, and null means no download
		// listener.
		return task.submitTileCacheJobAndDownload(params, statuses, null, new File(tmp.getRoot(), dir).getPath())
				.get(30, TimeUnit.SECONDS);
	}

	private static List<Path> pngs(File folder) throws Exception {
		try (Stream<Path> files = Files.walk(folder.toPath())) {
			// Walks the whole tree, so tiles in every level's subfolder are counted.
			return files.filter(p -> p.toString().endsWith(".png")).collect(Collectors.toList());
		}
	}

	/** Collects what a callback gets, errors included, in order. */
	private static class Results<T> implements CallbackListener<T> {
		/**
		 * One queue for both results and errors keeps them in arrival order across threads.
		 */
		private final BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();

		@Override
		public void onCallback(T result) {
			queue.add(result);
		}

		@Override
		public void onError(Throwable e) {
			queue.add(e);
		}

		Object next() throws InterruptedException {
			// Waits up to 30 seconds, then fails the test with "no callback" if nothing arrived.
			Object next = queue.poll(30, TimeUnit.SECONDS);
			assertNotNull("no callback", next);
			return next;
		}
	}
}
