/*
 * Submits a geodatabase generation request and then waits on the job, returning its final status.
 * execute first runs a SubmitGenerateJobTask with the parameters and service URL to get a status
 * URL. It then optionally reports that URL as an accepted status, and finally polls the URL
 * through a PollingHelper with PENDING and a GeodatabaseStatusPollHelper. The result carries the
 * status URL as its update URL, which is the URL PollAndFetchGeodatabaseTask later polls.
 */
package com.esri.core.tasks.gdb;

import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.gdb.SubmitGenerateJobTask;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.gdb.GeodatabaseStatusInfo.Status;

/**
 * Helper task that requests an impending geodatabase and then polls for the
 * status information of the generation of the geodatabase.
 * 
 */
class RequestAndPollGeodatabaseTask extends
		ServiceTask<GeodatabaseStatusInfo> {

	private static final long serialVersionUID = 1L;

	/**
	 * Notified once, after submission returns and before polling starts. It is null with the
	 * three-argument constructor, and then it is skipped.
	 */
	private TaskListener<GeodatabaseStatusInfo> _requestAcceptedListener;
	private PollingHelper<GeodatabaseStatusInfo, Status> _pollingHelper = new PollingHelper<GeodatabaseStatusInfo, Status>();

	public RequestAndPollGeodatabaseTask(
			GenerateGeodatabaseParameters input, String serviceUrl,
			UserCredentials userCredentials) {
		super(input, serviceUrl, userCredentials);
	}
	
	public RequestAndPollGeodatabaseTask(
	       GenerateGeodatabaseParameters input, String serviceUrl, 
	       UserCredentials userCredentials, TaskListener<GeodatabaseStatusInfo> requestAcceptedListener, TaskListener<GeodatabaseStatusInfo> finalListener ) {
	    super(input, serviceUrl, userCredentials, finalListener);
	    _requestAcceptedListener = requestAcceptedListener;
	}

	public void setStatusCallback(GeodatabaseStatusCallback statusCallback) {
		_pollingHelper.setStatusCallback(statusCallback);
	}

	@Override
	public GeodatabaseStatusInfo execute() throws Exception {
		GeodatabaseStatusInfo status = null;

		UserCredentials userCredentials = getCredentials();
		SubmitGenerateJobTask statusUrlParamReq = new SubmitGenerateJobTask(
				(GenerateGeodatabaseParameters) this.getActionInput(), this
						.getServiceURL(), userCredentials);

		String statusUrl = statusUrlParamReq.execute();
		if (_requestAcceptedListener != null) {
		    // Built from the status URL alone and sent with code 1, so a caller learns the job's
		    // URL before the wait.
		    _requestAcceptedListener.onCompletion((short) 1, new GeodatabaseStatusInfo(statusUrl));
		}
		status = _pollingHelper.poll(1000L, statusUrl,
				userCredentials, Status.PENDING,
				new GeodatabaseStatusPollHelper());
		// Set after polling so the returned status can be handed to PollAndFetchGeodatabaseTask,
		// whose constructor reads getUpdateUrl.
		status.setUpdateUrl(statusUrl);
		return status;
	}

}
