/*
 * Implements PollingHelper's status callback for geodatabase jobs: it fetches a fresh
 * GeodatabaseStatusInfo from a status URL, reads its Status, and decides whether polling can stop.
 * Both success and failure states count as complete.
 */
package com.esri.core.tasks.gdb;

import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.internal.tasks.gdb.CheckJobStatusTask;
import com.esri.core.io.UserCredentials;

final class GeodatabaseStatusPollHelper implements
		PollingHelper.StatusCallback<GeodatabaseStatusInfo, GeodatabaseStatusInfo.Status> {

	@Override
	public GeodatabaseStatusInfo.Status getStatus(GeodatabaseStatusInfo statusObj) {
		return statusObj.getStatus();
	}

	@Override
	public boolean isComplete(GeodatabaseStatusInfo.Status status) {
		// A null status, which Status.fromString gives for unknown text, returns false here.
		return GeodatabaseStatusInfo.Status.COMPLETED.equals(status)
				|| GeodatabaseStatusInfo.Status.COMPLETED_WITH_ERRORS.equals(status)
				|| GeodatabaseStatusInfo.Status.FAILED_IMPORT_CHANGES.equals(status)
				|| GeodatabaseStatusInfo.Status.FAILED.equals(status);
	}

	@Override
	public GeodatabaseStatusInfo getStatusObject(String url,
			UserCredentials userCredentials) throws Exception {

		// With a null URL no request is made. The constructor given null marks the object FAILED
		// with an error, which isComplete then treats as finished.
		if (url != null) {
			CheckJobStatusTask gdbOperations = new CheckJobStatusTask(url, userCredentials);
			return gdbOperations.execute();
		} else {
			// return a dummy object that is marked as failed since an update
			// url could not be obtained.
			return new GeodatabaseStatusInfo(url);
		}
	}
}
