package com.esri.core.tasks.tilecache;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.io.handler.RequestHandlerFactory;
import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.ServerFolder;
import com.esri.core.tasks.ags.geoprocessing.GPGetJobResultParameters;
import com.esri.core.tasks.ags.geoprocessing.GPGetJobResultTask;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource.JobStatus;
import com.esri.core.tasks.ags.geoprocessing.GPString;

import java.io.File;
import java.net.URL;

import org.codehaus.jackson.JsonParser;

/**
 * Helper task that polls a TileCacheStatus until its job is done and returns
 * the exported tile cache as a ServerFolder.
 * 
 */
class PollAndFetchTileCacheTask extends
		ServiceTask<ServerFolder> {

	private static final long serialVersionUID = 1L;

	/**
	 * Each task has its own poller, so a status callback set here sees only this task's job.
	 */
	private PollingHelper<GPJobResource, JobStatus> _pollingHelper = new PollingHelper<GPJobResource, JobStatus>();
	private TileCacheStatus _status = null;

	public PollAndFetchTileCacheTask(TileCacheStatus status,
			UserCredentials userCredentials, TaskListener<ServerFolder> listener) {
		// The task has no action input; the status's service URL is where the job is polled.
		super(null, status.getUrl(), userCredentials, listener);
		_status = status;
	}

	public void setStatusCallback(TileCacheStatusCallback statusCallback) {
		_pollingHelper.setStatusCallback(statusCallback);
	}

	@Override
	public ServerFolder execute() throws Exception {
		UserCredentials userCredentials = getCredentials();
		// Built from the status's job ID, so it polls url/jobs/<jobID> for this job only.
		TileCacheLayerStatusPollHelper pollHelper = new TileCacheLayerStatusPollHelper(_status.getJobID());

		ServerFolder serverFolder = null;

		// A status whose job is already done is used as is, so no polling request is sent. A status
		// read back from recovery files has no job resource and reads SUBMITTED, so it is polled.
		if (!pollHelper.isComplete(_status.getStatus())) {
			GPJobResource jobResource = _pollingHelper.poll(1000L, this.getServiceURL(), userCredentials,
					_status.getStatus(), pollHelper);
			// Replaces the status with the polled one, so the SUCCEEDED check below sees the final
			// state.
			_status = new TileCacheStatus(jobResource, this.getServiceURL());
		}

		// Only a job that succeeded yields a folder; any other final state returns null.
		if (JobStatus.SUCCEEDED.equals(_status.getStatus())) {
			GPGetJobResultParameters jobResultParam =
					new GPGetJobResultParameters(_status.getJobResource(), "out_service_url", false);
			// For example, a service URL S and job ID J give S/jobs/J/exportTiles.
			String jobResourceUrl = this.getServiceURL() + "/jobs/" + _status.getJobID() + "/exportTiles";
			GPString download =
					new GPGetJobResultTask(jobResultParam, jobResourceUrl, userCredentials).execute();
			// The result's value is the URL of the exported cache. Its JSON is read as the folder.
			String downloadUrl = download.getValue();
			JsonParser parser = RequestHandler.getParser(downloadUrl, null,
					RequestHandlerFactory.create(this.getServiceURL(), userCredentials));
			// The folder is named after the last path segment of the download URL. getPath drops
			// any query string.
			serverFolder = ServerFolder.fromJson(parser, new File(new URL(downloadUrl).getPath()).getName(),
					userCredentials);
			parser.close();
		}
		return serverFolder;
	}
}
