/*
 * Drives GeodatabaseTask against the feature service Gebieden that StubServer serves, with a new
 * server for each test. It loads the service info, generates geodatabases for chosen layers and
 * extents in the test's folder, syncs them in each direction for each SyncModel, unregisters and
 * registers them, and recovers jobs that were stopped. Answer turns each callback into a blocking
 * get that fails after 60 seconds, and generate, sync, count and addPoint build on it. A
 * geodatabase's edits and generations carry from one job to the next, so each check depends on the
 * steps before it.
 */
package com.esri.core.tasks.gdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.esri.core.ags.FeatureServiceInfo;
import com.esri.core.gdb.GdbFeatureTable;
import com.esri.core.gdb.Geodatabase;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.map.CallbackListener;
import com.esri.core.tasks.gdb.GeodatabaseStatusInfo.Status;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubserver.StubServer;

/** The geodatabase jobs against the stand-in server's feature service Gebieden. */
public class GeodatabaseTaskTest {

	/** Binnenstad and Oost, Domplein and Wilhelminapark. */
	static final Envelope CENTRUM = new Envelope(567000, 6815500, 571000, 6817500);
	/** Leidsche Rijn and Maximapark. */
	static final Envelope WEST = new Envelope(559000, 6813000, 565000, 6818000);
	/** No feature. */
	static final SpatialReference MERCATOR = SpatialReference.create(102100);

	HttpServer server;
	String url;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void start() throws Exception {
		server = StubServer.start(0);
		// The URL is built from the port the new server reports.
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/arcgis/rest/services/Gebieden/FeatureServer";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** A callback that waits for its one answer. */
	static class Answer<T> implements CallbackListener<T> {
		/**
		 * Released by the first answer of either kind; calls counts every answer, so a listener
		 * called twice shows calls 2 even though get returns after the first.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		T value;
		Throwable error;
		int calls;

		public void onCallback(T result) {
			// The value is stored before countDown, so the thread released from await sees it.
			value = result;
			calls++;
			done.countDown();
		}

		public void onError(Throwable e) {
			error = e;
			calls++;
			done.countDown();
		}

		/**
		 * Fails the test if no answer arrives within 60 seconds, and rethrows an error answer as
		 * AssertionError; use get for jobs that must succeed and error for those that must fail.
		 */
		T get() throws Exception {
			assertTrue(done.await(60, TimeUnit.SECONDS));
			if (error != null) {
				throw new AssertionError(error);
			}
			return value;
		}

		Throwable error() throws Exception {
			assertTrue(done.await(60, TimeUnit.SECONDS));
			// null means the answer was a success.
			return error;
		}
	}

	Geodatabase generate(GeodatabaseTask task, int[] layers, Envelope extent, SyncModel model,
			GeodatabaseStatusCallback status) throws Exception {
		// Generates into a fresh empty file from the rule, with 102100 as both spatial references,
		// and checks that the future and the callback return the same geodatabase.
		GenerateGeodatabaseParameters params = new GenerateGeodatabaseParameters(layers, extent, MERCATOR, false, model,
				MERCATOR);
		Answer<Geodatabase> answer = new Answer<Geodatabase>();
		Geodatabase gdb = task.submitGenerateGeodatabaseJobAndDownload(params, tmp.newFile().getPath(), status, answer).get();
		assertEquals(gdb, answer.get());
		return gdb;
	}

	/** Syncs in the direction; the answer is the geodatabase, or the error. */
	Answer<Geodatabase> sync(GeodatabaseTask task, Geodatabase gdb, SyncDirection direction) throws Exception {
		// Uses the geodatabase's own sync parameters, changes only the direction, and waits for
		// the callback without checking the wait; callers detect a timeout by calling get or
		// error, which wait again and assert.
		SyncGeodatabaseParameters params = gdb.getSyncParameters();
		params.setSyncDirection(direction);
		Answer<Geodatabase> answer = new Answer<Geodatabase>();
		task.submitSyncJobAndApplyResults(params, gdb, null, answer);
		answer.done.await(60, TimeUnit.SECONDS);
		return answer;
	}

	static long count(Geodatabase gdb, int layer) {
		return gdb.getGdbFeatureTableByLayerId(layer).getNumberOfFeatures();
	}

	static long addPoint(Geodatabase gdb, String name, double x, double y) throws Exception {
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("NAAM", name);
		attributes.put("WAARDE", 30.0);
		// Adds to layer 1 with WAARDE 30.0 and returns the new object id.
		return gdb.getGdbFeatureTableByLayerId(1).addFeature(attributes, new Point(x, y));
	}

	@Test
	public void loadsFeatureServiceInfo() throws Exception {
		Answer<FeatureServiceInfo> loaded = new Answer<FeatureServiceInfo>();
		// With a listener, the task loads the service info and hands it to the listener; the
		// two-argument task below is initialised only once getFeatureServiceInfo is called.
		GeodatabaseTask task = new GeodatabaseTask(url, null, loaded);
		FeatureServiceInfo info = loaded.get();
		assertArrayEquals(new int[] {0, 1}, info.getLayerIds());
		assertTrue(task.isInitialized());
		Geodatabase all = task.submitGenerateGeodatabaseJobAndDownload(new GenerateGeodatabaseParameters(info.getLayerIds(),
				info.getFullExtent(), info.getSpatialReference(), false, SyncModel.REPLICA), tmp.newFile().getPath(), null, null).get();
		// Layers 0 and 1 over the service's full extent give every feature, six in all.
		assertEquals(6, count(all, 0) + count(all, 1));
		GeodatabaseTask blocking = new GeodatabaseTask(url, null);
		assertFalse(blocking.isInitialized());
		assertNotNull(blocking.getFeatureServiceInfo());
		assertTrue(blocking.isInitialized());

		Answer<FeatureServiceInfo> missing = new Answer<FeatureServiceInfo>();
		// The service has no layer 7: the listener gets an error and the task stays uninitialised.
		GeodatabaseTask wrong = new GeodatabaseTask(url + "/7", null, missing);
		assertNotNull(missing.error());
		assertFalse(wrong.isInitialized());
	}

	@Test
	public void generatesGeodatabaseOfTheLayersInTheExtent() throws Exception {
		GeodatabaseTask task = new GeodatabaseTask(url, null);
		final List<Status> statuses = new ArrayList<Status>();
		Geodatabase centrum = generate(task, new int[] {0, 1}, CENTRUM, SyncModel.REPLICA, new GeodatabaseStatusCallback() {
			public void statusUpdated(GeodatabaseStatusInfo status) {
				statuses.add(status.getStatus());
			}
		});
		assertEquals(2, centrum.getGdbTables().size());
		assertEquals(2, count(centrum, 0));
		assertEquals(2, count(centrum, 1));
		// The status callback sees COMPLETED last.
		assertEquals(Status.COMPLETED, statuses.get(statuses.size() - 1));
		assertTrue(centrum.isSyncEnabled());
		// The generate job's recovery folder is removed after success here and after failure
		// below.
		assertFalse(new File(tmp.getRoot(), GeodatabaseTask.GENERATE_GDB_REQUEST_RECOVERY_INFO_DIR).exists());
		Answer<Geodatabase> failed = new Answer<Geodatabase>();
		// Layer 7 makes the job fail; the error goes to the listener while get returns normally.
		task.submitGenerateGeodatabaseJobAndDownload(new GenerateGeodatabaseParameters(new int[] {7}, CENTRUM, MERCATOR,
				false, SyncModel.REPLICA), tmp.newFile().getPath(), null, failed).get();
		assertNotNull(failed.error());
		assertFalse(new File(tmp.getRoot(), GeodatabaseTask.GENERATE_GDB_REQUEST_RECOVERY_INFO_DIR).exists());

		// Layer 1 alone within WEST holds a single feature.
		Geodatabase west = generate(task, new int[] {1}, WEST, SyncModel.REPLICA, null);
		assertEquals(1, west.getGdbTables().size());
		assertEquals(1, count(west, 1));
	}

	@Test
	public void syncsLocalAndServiceEditsInEachDirection() throws Exception {
		GeodatabaseTask task = new GeodatabaseTask(url, null);
		// a uses SyncModel.LAYER and b REPLICA over layer 1 in CENTRUM, each starting with two
		// features.
		Geodatabase a = generate(task, new int[] {1}, CENTRUM, SyncModel.LAYER, null);
		Geodatabase b = generate(task, new int[] {1}, CENTRUM, SyncModel.REPLICA, null);
		addPoint(a, "Neude", 568300, 6816800);
		assertEquals(a, sync(task, a, SyncDirection.UPLOAD).get());
		assertFalse(a.hasLocalEdits());

		// b downloads a's uploaded point: 2 + 1 = 3 features.
		assertEquals(b, sync(task, b, SyncDirection.DOWNLOAD).get());
		assertEquals(3, count(b, 1));
		addPoint(b, "Lepelenburg", 569100, 6816600);
		addPoint(b, "Oudegracht", 568400, 6816300);
		// b uploads its two points in the same sync, 3 + 2 = 5, and a's bidirectional sync brings
		// it to 5 as well.
		sync(task, b, SyncDirection.BIDIRECTIONAL).get();
		assertFalse(b.hasLocalEdits());
		assertEquals(5, count(b, 1));
		assertEquals(a, sync(task, a, SyncDirection.BIDIRECTIONAL).get());
		assertEquals(5, count(a, 1));

		// With the replica id replaced, the service refuses the next sync with a not registered
		// message.
		b.getSyncParameters().setReplicaId("{00000000-0000-0000-0000-000000000000}");
		Throwable refused = sync(task, b, SyncDirection.DOWNLOAD).error();
		assertTrue(refused.getMessage(), refused.getMessage().contains("not registered"));
	}

	/** Replicas of each model change both layers in turn; the other takes each change. */
	@Test
	public void repeatedSyncsCarryEachChangeWithItsLatestValue() throws Exception {
		GeodatabaseTask task = new GeodatabaseTask(url, null);
		Geodatabase[] replicas = {generate(task, new int[] {0, 1}, CENTRUM, SyncModel.REPLICA, null),
				generate(task, new int[] {0, 1}, CENTRUM, SyncModel.LAYER, null)};
		// In each round, each replica in turn sets feature 2's INWONERS to 100 × round + i and
		// WAARDE to 10 × round + i; in round 2 replica 1 sets 201 and 21.0. The download before
		// the upload must keep those unsent edits, and afterwards both replicas and a newly
		// generated copy must hold the values.
		for (int round = 0; round < 3; round++) {
			for (int i = 0; i < 2; i++) {
				Geodatabase mine = replicas[i], other = replicas[1 - i];
				mine.getGdbFeatureTableByLayerId(0).updateFeature(2, Map.<String, Object>of("INWONERS", 100 * round + i));
				mine.getGdbFeatureTableByLayerId(1).updateFeature(2, Map.<String, Object>of("WAARDE", 10.0 * round + i));
				sync(task, mine, SyncDirection.DOWNLOAD).get();
				sync(task, mine, round == 1 ? SyncDirection.BIDIRECTIONAL : SyncDirection.UPLOAD).get();
				sync(task, other, round == 0 ? SyncDirection.DOWNLOAD : SyncDirection.BIDIRECTIONAL).get();
				Geodatabase service = generate(task, new int[] {0, 1}, CENTRUM, SyncModel.REPLICA, null);
				for (Geodatabase gdb : new Geodatabase[] {mine, other, service}) {
					assertEquals(100 * round + i, gdb.getGdbFeatureTableByLayerId(0).getFeature(2).getAttributeValue("INWONERS"));
					assertEquals(10.0 * round + i, gdb.getGdbFeatureTableByLayerId(1).getFeature(2).getAttributeValue("WAARDE"));
				}
			}
		}
	}

	/** A download that fails after the job is done is reported once, and the job stays recoverable. */
	@Test
	public void failedDownloadIsReportedAndRecoverable() throws Exception {
		GeodatabaseTask task = new GeodatabaseTask(url, null);
		// Recovery records go into the test's folder, where recoverAllRequestAndDownloadJobs below
		// looks for them.
		task.setRecoveryDir(tmp.getRoot().getPath());
		// The target path is a folder that holds a file, so the job completes on the service but
		// the geodatabase cannot be written at that path.
		File taken = tmp.newFolder();
		assertTrue(new File(taken, "notities.txt").createNewFile());
		Answer<Geodatabase> refused = new Answer<Geodatabase>();
		assertNull(task.submitGenerateGeodatabaseJobAndDownload(new GenerateGeodatabaseParameters(new int[] {1}, CENTRUM,
				MERCATOR, false, SyncModel.REPLICA), taken.getPath(), null, refused).get());
		assertNotNull(refused.error());
		assertEquals(1, refused.calls);

		// With the folder gone, recovery downloads the finished job to the freed path: layer 1's
		// two CENTRUM features.
		assertTrue(new File(taken, "notities.txt").delete() && taken.delete());
		Answer<Geodatabase> recovered = new Answer<Geodatabase>();
		task.recoverAllRequestAndDownloadJobs(null, recovered);
		assertEquals(2, count(recovered.get(), 1));

		Answer<Geodatabase> unwritable = new Answer<Geodatabase>();
		// A parent path that is a file makes the download fail with FileNotFoundException.
		task.submitGenerateGeodatabaseJobAndDownload(new GenerateGeodatabaseParameters(new int[] {0}, CENTRUM, MERCATOR,
				false, SyncModel.REPLICA), new File(tmp.newFile(), "centrum.geodatabase").getPath(), null, unwritable);
		assertTrue(unwritable.error() instanceof FileNotFoundException);
	}

	/** Local edits that cannot be written as a client delta stop the sync and stay local. */
	@Test
	public void syncStopsWhenTheClientDeltaCannotBeWritten() throws Exception {
		GeodatabaseTask task = new GeodatabaseTask(url, null);
		// A subclass opens the generated file with createClientDelta made to throw, so the sync
		// cannot write its client delta.
		Geodatabase full = new Geodatabase(generate(task, new int[] {1}, CENTRUM, SyncModel.REPLICA, null).getPath()) {
			@Override
			public void createClientDelta(String deltaPath) {
				throw new IllegalStateException("No space left on device");
			}
		};
		addPoint(full, "Neude", 568300, 6816800);
		SyncGeodatabaseParameters params = full.getSyncParameters();
		params.setSyncDirection(SyncDirection.BIDIRECTIONAL);
		Answer<Geodatabase> answer = new Answer<Geodatabase>();
		// Whether get throws ExecutionException or returns, the listener must get exactly one
		// error, and the added point must stay a local edit.
		try {
			task.submitSyncJobAndApplyResults(params, full, null, answer).get();
		} catch (ExecutionException stopped) {
		}
		assertNotNull(answer.error());
		assertEquals(1, answer.calls);
		assertTrue(full.hasLocalEdits());
	}

	@Test
	public void syncIsRefusedAfterUnregisterUntilRegisteredAgain() throws Exception {
		GeodatabaseTask task = new GeodatabaseTask(url, null);
		// The whole unregister, register and resume cycle runs once for each SyncModel value.
		for (SyncModel model : SyncModel.values()) {
			Geodatabase gdb = generate(task, new int[] {0}, CENTRUM, model, null);
			String replicaId = gdb.getSyncParameters().getReplicaId();
			Answer<GeodatabaseTaskResult> unregistered = new Answer<GeodatabaseTaskResult>();
			task.unregisterSyncEnabledGeodatabase(gdb, unregistered);
			assertTrue(unregistered.get().succeeded());
			assertNotNull(sync(task, gdb, SyncDirection.BIDIRECTIONAL).error());

			Answer<GeodatabaseStatusInfo> registered = new Answer<GeodatabaseStatusInfo>();
			task.registerSyncEnabledGeodatabase(gdb, null, registered);
			assertTrue(registered.get().succeeded());
			// A sync whose submit fails (a wrong URL), stopped there, leaves a record the next sync resumes.
			new GeodatabaseTask(url + "/7", null).submitSyncJobAndApplyResults(gdb.getSyncParameters(), gdb,
					status -> Thread.currentThread().interrupt(), null).get();
			assertEquals(gdb, sync(task, gdb, SyncDirection.BIDIRECTIONAL).get());
			Answer<GeodatabaseStatusInfo> again = new Answer<GeodatabaseStatusInfo>();
			// Registering a replica that is already registered is refused.
			task.registerSyncEnabledGeodatabase(gdb, null, again);
			assertNotNull(again.error());

			Answer<GeodatabaseTaskResult> byId = new Answer<GeodatabaseTaskResult>();
			// The id read before the first unregister still names the replica after it is
			// registered again, and a second unregister by that id fails.
			task.unregisterSyncEnabledGeodatabase(replicaId, byId);
			assertTrue(byId.get().succeeded());
			Answer<GeodatabaseTaskResult> lacking = new Answer<GeodatabaseTaskResult>();
			task.unregisterSyncEnabledGeodatabase(replicaId, lacking);
			assertNotNull(lacking.error());
		}
	}

	@Test
	public void recoversInterruptedGenerateAndSync() throws Exception {
		// Interrupting the thread that delivers COMPLETED stops a job after the service has
		// finished but before its result is downloaded or applied; the job's future then yields
		// null.
		GeodatabaseStatusCallback stop = new GeodatabaseStatusCallback() {
			public void statusUpdated(GeodatabaseStatusInfo status) {
				if (status.getStatus() == Status.COMPLETED) {
					Thread.currentThread().interrupt();
				}
			}
		};
		File path = new File(tmp.getRoot(), "centrum.geodatabase");
		GeodatabaseTask task = new GeodatabaseTask(url, null);
		GenerateGeodatabaseParameters params = new GenerateGeodatabaseParameters(new int[] {1}, CENTRUM, MERCATOR,
				false, SyncModel.REPLICA);
		assertNull(task.submitGenerateGeodatabaseJobAndDownload(params, path.getPath(), stop, null).get());
		assertFalse(path.exists());
		// With no recovery dir set, the request is stored beside the target file, in a folder
		// named by params.hashCode(), and its JSON parses back to the same parameters.
		File stored = new File(tmp.getRoot(), "GenerateGdbRequest/" + params.hashCode() + "/RequestParameters");
		byte[] json = Files.readAllBytes(stored.toPath());
		assertEquals(params.toJson(), GenerateGeodatabaseParameters.fromJson(JsonUtil.createParser(json)).toJson());

		// A new task, given the folder, finds the stored request and finishes the download.
		GeodatabaseTask later = new GeodatabaseTask(url, null);
		later.setRecoveryDir(tmp.getRoot().getPath());
		Answer<Geodatabase> generated = new Answer<Geodatabase>();
		later.recoverAllRequestAndDownloadJobs(null, generated);
		Geodatabase gdb = generated.get();
		assertEquals(2, count(gdb, 1));

		addPoint(gdb, "Janskerkhof", 568600, 6816700);
		SyncGeodatabaseParameters download = gdb.getSyncParameters();
		download.setSyncDirection(SyncDirection.DOWNLOAD);
		// The download-only sync is stopped after its job completes; recovering it applies the
		// service's changes and keeps the unsent local point.
		assertNull(task.submitSyncJobAndApplyResults(download, gdb, stop, null).get());
		Answer<Geodatabase> downloaded = new Answer<Geodatabase>();
		later.recoverAllSyncAndDownloadJobs(null, downloaded);
		downloaded.get();
		assertTrue(gdb.hasLocalEdits());
		SyncGeodatabaseParameters both = gdb.getSyncParameters();
		both.setSyncDirection(SyncDirection.BIDIRECTIONAL);
		// Stopped again, the bidirectional sync leaves the point local until recovery finishes it;
		// a fresh generate then shows 2 + 1 = 3 features on the service.
		assertNull(task.submitSyncJobAndApplyResults(both, gdb, stop, null).get());
		assertTrue(gdb.hasLocalEdits());
		Answer<Geodatabase> synced = new Answer<Geodatabase>();
		later.recoverAllSyncAndDownloadJobs(null, synced);
		synced.get();
		assertFalse(gdb.hasLocalEdits());
		assertEquals(3, count(generate(task, new int[] {1}, CENTRUM, SyncModel.REPLICA, null), 1));

		// A record folder with no SyncProcessRecoveryInfo file makes recovery report one
		// FileNotFoundException.
		assertTrue(new File(tmp.getRoot(), "SyncGdbRequest/{A}").mkdirs());
		Answer<Geodatabase> unreadable = new Answer<Geodatabase>();
		later.recoverAllSyncAndDownloadJobs(null, unreadable);
		assertTrue(unreadable.error() instanceof FileNotFoundException);
		assertEquals(1, unreadable.calls);
	}
}
