/*
 * Stand-in for the SDK's task that loads a feature service's description, written from its uses
 * in this repository.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.ags.FeatureServiceInfo;
import com.esri.core.internal.io.handler.h;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.d_2;
import com.esri.core.io.UserCredentials;

public class FeatureServiceInfoTask extends d_2<FeatureServiceInfo> {

	private static final long serialVersionUID = 1L;

	public FeatureServiceInfoTask(String url, UserCredentials credentials, TaskListener<FeatureServiceInfo> listener) {
		super(null, url, credentials, listener);
	}

	@Override
	public FeatureServiceInfo execute() throws Exception {
		return FeatureServiceInfo.fromJson(h.a(getServiceURL(), null, getCredentials()));
	}
}
