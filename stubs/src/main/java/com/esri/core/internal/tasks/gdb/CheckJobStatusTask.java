/*
 * Stand-in for the SDK's task that reads a geodatabase job's status,
 * written from its uses in this repository. A job that failed with the server's error object
 * gives a FAILED status that holds the error.
 */
package com.esri.core.internal.tasks.gdb;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.gdb.GeodatabaseStatusInfo;

public class CheckJobStatusTask extends ServiceTask<GeodatabaseStatusInfo> {

	private static final long serialVersionUID = 1L;

	public CheckJobStatusTask(String statusUrl, UserCredentials credentials) {
		super(null, statusUrl, credentials);
	}

	public CheckJobStatusTask(String statusUrl, UserCredentials credentials, TaskListener<GeodatabaseStatusInfo> listener) {
		super(null, statusUrl, credentials, listener);
	}

	@Override
	public GeodatabaseStatusInfo execute() throws Exception {
		try {
			return GeodatabaseStatusInfo.fromJson(RequestHandler.requestJson(getServiceURL(), null, getCredentials()));
		} catch (EsriServiceException e) {
			return new GeodatabaseStatusInfo(e);
		}
	}
}
