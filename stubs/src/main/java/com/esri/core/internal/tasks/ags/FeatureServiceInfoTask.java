/*
 * Stand-in for the SDK's task that loads a feature service's description, written from its uses
 * in this repository.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.ags.FeatureServiceInfo;
import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;

public class FeatureServiceInfoTask extends ServiceTask<FeatureServiceInfo> {

	private static final long serialVersionUID = 1L;

	public FeatureServiceInfoTask(String url, UserCredentials credentials, TaskListener<FeatureServiceInfo> listener) {
		super(null, url, credentials, listener);
	}

	@Override
	public FeatureServiceInfo execute() throws Exception {
		return FeatureServiceInfo.fromJson(RequestHandler.requestJson(getServiceURL(), null, getCredentials()));
	}
}
