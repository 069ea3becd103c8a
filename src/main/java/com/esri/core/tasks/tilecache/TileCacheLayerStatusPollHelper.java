package com.esri.core.tasks.tilecache;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.io.handler.RequestHandlerFactory;
import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource;

import org.codehaus.jackson.JsonParser;

final class TileCacheLayerStatusPollHelper implements
		PollingHelper.StatusCallback<GPJobResource, GPJobResource.JobStatus> {

	/**
	 * Fixed at construction, so one helper polls one job.
	 */
	private String _jobId;

	TileCacheLayerStatusPollHelper(String jobId) {
		_jobId = jobId;
	}

	@Override
	public GPJobResource.JobStatus getStatus(GPJobResource statusObj) {
		return statusObj.getJobStatus();
	}

	@Override
	public boolean isComplete(GPJobResource.JobStatus status) {
		// Only a job still submitted or executing is polled again. Any other state, including an
		// unknown one (null), ends polling, so a status the job resource cannot name never polls
		// forever.
		return !GPJobResource.JobStatus.SUBMITTED.equals(status)
				&& !GPJobResource.JobStatus.EXECUTING.equals(status);
	}

	@Override
	public GPJobResource getStatusObject(String url,
			UserCredentials userCredentials) throws Exception {
		// url is the tiled map service; its jobs report their status at url/jobs/<jobId>.
		JsonParser parser = RequestHandler.getParser(url + "/jobs/" + _jobId, null,
				RequestHandlerFactory.create(url, userCredentials));
		// Reads the job resource from the status response, and its job status drives isComplete.
		GPJobResource jobResource = GPJobResource.fromJson(parser);
		parser.close();
		return jobResource;
	}
}
