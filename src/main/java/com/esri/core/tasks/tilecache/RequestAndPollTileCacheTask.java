package com.esri.core.tasks.tilecache;

import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.tilecache.GenerateTileCacheJob;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource.JobStatus;

/**
 * Helper task that requests a tile cache job (an export, or a size estimate) and then polls for
 * the status of the job until it is done.
 * 
 */
class RequestAndPollTileCacheTask extends
		ServiceTask<TileCacheStatus> {

	private static final long serialVersionUID = 1L;

	/**
	 * May be null, in which case no one is told when the job is accepted.
	 */
	private TaskListener<TileCacheStatus> _requestAcceptedListener;
	private PollingHelper<GPJobResource, JobStatus> _pollingHelper = new PollingHelper<GPJobResource, JobStatus>();
	/**
	 * False by default, so the job exports the tile cache.
	 */
	private boolean _estimateSize = false;

	public RequestAndPollTileCacheTask(
			GenerateTileCacheParameters input, String serviceUrl,
			UserCredentials userCredentials, TaskListener<TileCacheStatus> requestAcceptedListener,
			TaskListener<TileCacheStatus> finalListener) {
		super(input, serviceUrl, userCredentials, finalListener);
		_requestAcceptedListener = requestAcceptedListener;
	}

	public void setStatusCallback(TileCacheStatusCallback statusCallback) {
		_pollingHelper.setStatusCallback(statusCallback);
	}

	/**
	 * With true the job estimates the size of the tile cache instead of exporting it.
	 */
	public void setEstimateSize(boolean estimateSize) {
		_estimateSize = estimateSize;
	}

	@Override
	public TileCacheStatus execute() throws Exception {
		UserCredentials userCredentials = getCredentials();
		// The first request submits the parameters and returns the ID of the job the service
		// started.
		GenerateTileCacheJob submitJob = new GenerateTileCacheJob(
				(GenerateTileCacheParameters) this.getActionInput(), this
						.getServiceURL(), userCredentials, null);
		// Must be set before the submit request runs, since it decides which job the service
		// starts.
		submitJob.setEstimateSize(_estimateSize);
		String jobId = submitJob.execute();
		// The accepted listener is told before polling starts, so callers can store the job ID
		// even if polling later fails.
		if (_requestAcceptedListener != null) {
			// This status holds only the service URL and the job ID, because there is no job
			// resource yet.
			_requestAcceptedListener.onCompletion((short) 1, new TileCacheStatus(getServiceURL(), jobId));
		}
		// Polls the job every 1000 ms while it is submitted or executing.
		GPJobResource jobResource = _pollingHelper.poll(1000L, getServiceURL(),
				userCredentials, JobStatus.SUBMITTED,
				new TileCacheLayerStatusPollHelper(jobId));
		// Returned whatever the final state, failed included. A failed job does not throw here.
		return new TileCacheStatus(jobResource, getServiceURL());
	}

}
