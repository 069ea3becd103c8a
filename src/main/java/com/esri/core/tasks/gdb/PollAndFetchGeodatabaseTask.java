/*
 * Waits for a geodatabase generation job to finish and returns its download as a ServerFile. The
 * task is built from a status already obtained and uses that status's update URL as its service
 * URL. execute polls that URL through a PollingHelper with a GeodatabaseStatusPollHelper and
 * replaces the stored status with the latest one, so getStatus reflects the outcome afterward. A
 * status callback set beforehand is passed on to the same helper.
 */
package com.esri.core.tasks.gdb;

import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.ServerFile;
import com.esri.core.tasks.gdb.GeodatabaseStatusInfo.Status;

/**
 * Helper task that polls a GeodatabaseStatusInfo until it is complete and
 * returns the generated geodatabase as a ServerFile.
 * 
 */
class PollAndFetchGeodatabaseTask extends
		ServiceTask<ServerFile> {

	private static final long serialVersionUID = 1L;

	private PollingHelper<GeodatabaseStatusInfo, Status> _pollingHelper = new PollingHelper<GeodatabaseStatusInfo, Status>();
	private GeodatabaseStatusInfo _status = null;

	public PollAndFetchGeodatabaseTask(GeodatabaseStatusInfo status,
			UserCredentials userCredentials) {
		super(null, status.getUpdateUrl(), userCredentials);
		_status = status;
	}

	public PollAndFetchGeodatabaseTask(GeodatabaseStatusInfo status,
	                                   UserCredentials userCredentials, TaskListener<ServerFile> listener) {
	    super(null, status.getUpdateUrl(), userCredentials, listener);
	    _status = status;
	}
	
	public void setStatusCallback(GeodatabaseStatusCallback statusCallback) {
		_pollingHelper.setStatusCallback(statusCallback);
	}

	public GeodatabaseStatusInfo getStatus() {
		return _status;
	}

	@Override
	public ServerFile execute() throws Exception {
		UserCredentials userCredentials = getCredentials();

		ServerFile serverFile = null;

		// A status that is already finished skips polling, so no request is sent.
		if (!Status.COMPLETED.equals(_status.getStatus()) &&
			!Status.COMPLETED_WITH_ERRORS.equals(_status.getStatus())) {
			long timeIntervalMillis = 1000;
			// Polls at a 1000 ms interval, passing PENDING as the state argument to the helper.
			_status = _pollingHelper.poll(timeIntervalMillis, this
					.getServiceURL(), userCredentials, Status.PENDING,
					new GeodatabaseStatusPollHelper());
		}

		// Only COMPLETED yields a file. COMPLETED_WITH_ERRORS or any other state returns null, and
		// the detail stays available through getStatus.
		if (Status.COMPLETED.equals(_status.getStatus())) {
			serverFile = new ServerFile(_status.getResultUrl());
			serverFile.setCredentials(this.getCredentials());
		}
		return serverFile;
	}
}
