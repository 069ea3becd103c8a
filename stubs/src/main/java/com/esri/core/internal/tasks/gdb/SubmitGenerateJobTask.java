/*
 * Stand-in for the SDK's task that submits a createReplica job, written
 * from its uses in this repository: it answers the job's status URL.
 */
package com.esri.core.internal.tasks.gdb;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.gdb.GenerateGeodatabaseParameters;

import org.codehaus.jackson.JsonParser;

public class SubmitGenerateJobTask extends ServiceTask<String> {

	private static final long serialVersionUID = 1L;

	public SubmitGenerateJobTask(GenerateGeodatabaseParameters params, String url, UserCredentials credentials) {
		super(params, url, credentials);
	}

	public SubmitGenerateJobTask(GenerateGeodatabaseParameters params, String url, UserCredentials credentials,
			TaskListener<String> listener) {
		super(params, url, credentials, listener);
	}

	@Override
	public String execute() throws Exception {
		return submit(getServiceURL() + "/createReplica", getActionInput(), getCredentials());
	}

	/** Posts the parameters to the operation and answers the statusUrl of the job it started. */
	static String submit(String operationUrl, TaskParameters params, UserCredentials credentials) throws Exception {
		JsonParser parser = RequestHandler.requestJson(operationUrl, params.generateRequestParams(), credentials);
		String statusUrl = parser.readValueAsTree().path("statusUrl").getTextValue();
		parser.close();
		return statusUrl;
	}
}
