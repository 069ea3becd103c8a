/*
 * Stand-in for the SDK's task that submits a synchronizeReplica job, written from its uses in this
 * repository: it answers the job's status URL.
 */
package com.esri.core.internal.tasks.gdb;

import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.gdb.SyncGeodatabaseParameters;

public class SubmitSyncJobTask extends ServiceTask<String> {

	private static final long serialVersionUID = 1L;

	public SubmitSyncJobTask(SyncGeodatabaseParameters params, String url, UserCredentials credentials,
			TaskListener<String> listener) {
		super(params, url, credentials, listener);
	}

	@Override
	public String execute() throws Exception {
		return SubmitGenerateJobTask.submit(getServiceURL() + "/synchronizeReplica", getActionInput(), getCredentials());
	}
}
