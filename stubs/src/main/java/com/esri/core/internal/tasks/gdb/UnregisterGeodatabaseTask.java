/*
 * Stand-in for the SDK's task that unregisters a replica, written from its uses in this
 * repository: it posts the parameters to the service's unRegisterReplica operation.
 */
package com.esri.core.internal.tasks.gdb;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.gdb.GeodatabaseTaskResult;

public class UnregisterGeodatabaseTask extends ServiceTask<GeodatabaseTaskResult> {

	private static final long serialVersionUID = 1L;

	public UnregisterGeodatabaseTask(TaskParameters params, String url, UserCredentials credentials,
			TaskListener<GeodatabaseTaskResult> listener) {
		super(params, url, credentials, listener);
	}

	@Override
	public GeodatabaseTaskResult execute() throws Exception {
		return GeodatabaseTaskResult.fromJson(RequestHandler.requestJson(getServiceURL() + "/unRegisterReplica",
				getActionInput().generateRequestParams(), getCredentials()));
	}
}
