/*
 * Checks, with no server, how GeodatabaseStatusInfo and GeodatabaseTaskResult read job answers
 * from JSON and how GeodatabaseStatusPollHelper decides that polling is over. It also checks how
 * SyncProcessRecoveryInfo writes each finished sync step to its file at once, so that a new
 * instance on the same file resumes from the first step not done, and how its cleanup removes the
 * record.
 */
package com.esri.core.tasks.gdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.esri.core.internal.util.JsonUtil;
import com.esri.core.tasks.gdb.GeodatabaseStatusInfo.Status;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules that polling, syncing and recovery rest on: job statuses and the sync's recovery record. */
public class GeodatabaseStatusRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static GeodatabaseStatusInfo read(String json) throws Exception {
		return GeodatabaseStatusInfo.fromJson(JsonUtil.createParser(json));
	}

	@Test
	public void statusesEndPollingAndCarryErrorsAndGenerations() throws Exception {
		// A Completed status that carries an error reads as FAILED, and the error's message
		// becomes the throwable's message.
		GeodatabaseStatusInfo failed = read("{\"status\":\"Completed\",\"error\":{\"code\":400,\"message\":\"Replica x\"}}");
		assertEquals(Status.FAILED, failed.getStatus());
		assertFalse(failed.succeeded());
		assertEquals("Replica x", failed.getError().getThrowable().getMessage());

		GeodatabaseStatusInfo noEdits = read("{\"status\":\"Completed\",\"responseType\":\"esriReplicaResponseTypeNoEdits\","
				+ "\"layerServerGens\":\"[{\\\"id\\\":1,\\\"serverGen\\\":7}]\"}");
		assertTrue(noEdits.hasNoEdits());
		assertEquals(Long.valueOf(7), noEdits.getLayerServerGens().get(1));

		assertEquals(GeodatabaseStatusInfo.ResponseType.REGISTER_DATA,
				read("{\"responseType\":\"esriReplicaResponseTypeRegisterData\"}").getResponseType());
		// An unknown status such as ExportingReplica reads as null and stays null through toJson
		// and back.
		assertNull(read(read("{\"status\":\"ExportingReplica\"}").toJson()).getStatus());
		assertEquals("Replica x is unknown.", GeodatabaseTaskResult.fromJson(JsonUtil.createParser(
				"{\"success\":false,\"error\":{\"code\":400,\"details\":[\"Replica x is unknown.\"]}}")).getDetails());

		// A status built from a job URL alone reads back as PENDING with that URL.
		GeodatabaseStatusInfo resumed = read(new GeodatabaseStatusInfo("http://host/jobs/1").toJson());
		assertEquals(Status.PENDING, resumed.getStatus());
		assertEquals("http://host/jobs/1", resumed.getUpdateUrl());

		GeodatabaseStatusPollHelper poll = new GeodatabaseStatusPollHelper();
		// PENDING and null keep polling going; FAILED_IMPORT_CHANGES ends it, and so does the
		// status the helper derives from a null response.
		assertFalse(poll.isComplete(resumed.getStatus()));
		assertFalse(poll.isComplete(null));
		assertTrue(poll.isComplete(Status.FAILED_IMPORT_CHANGES));
		assertTrue(poll.isComplete(poll.getStatus(poll.getStatusObject(null, null))));
	}

	@Test
	public void syncRecoveryRecordResumesAtTheFirstStepNotDone() throws Exception {
		File file = new File(tmp.getRoot(), "SyncGdbRequest/{A}/SyncProcessRecoveryInfo");
		// The record file sits under SyncGdbRequest/{A}; the fresh instances below show that each
		// setter writes it at once.
		SyncProcessRecoveryInfo record = new SyncProcessRecoveryInfo(file);
		record.setCreatedClientDelta("/data/client_delta_1.geodatabase");
		assertNull(new SyncProcessRecoveryInfo(file).getUploadId());
		// editsUploadId given as JSON null reads as null, just like a record that has no upload id
		// yet.
		assertNull(SyncGeodatabaseParameters.fromJson(JsonUtil.createParser("{\"editsUploadId\":null}")).getUploadId());
		record.setUploadClientDeltaDone("{U}");

		SyncProcessRecoveryInfo resumed = new SyncProcessRecoveryInfo(file);
		assertTrue(resumed.createdClientDelta());
		assertTrue(resumed.uploadClientDeltaDone());
		assertEquals("{U}", resumed.getUploadId());
		assertEquals("/data/client_delta_1.geodatabase", resumed.getClientDeltaPath());
		assertFalse(resumed.syncComplete());
		resumed.setSyncComplete("http://host/jobs/2");
		assertEquals("http://host/jobs/2", new SyncProcessRecoveryInfo(file).getSyncStatusUrl());

		resumed.cleanupRecoveryInfo();
		// Cleanup removes the record's whole folder, not just the file.
		assertFalse(file.getParentFile().exists());
	}
}
