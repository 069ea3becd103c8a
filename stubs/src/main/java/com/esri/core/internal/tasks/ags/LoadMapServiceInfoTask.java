/*
 * Stand-in for the SDK's map service info request, written from its uses in this repository: it
 * reads the map service's JSON description at the service URL.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.ags.MapServiceInfo;
import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.io.handler.RequestHandlerFactory;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;

import org.codehaus.jackson.JsonParser;

public class LoadMapServiceInfoTask extends ServiceTask<MapServiceInfo> {

	private static final long serialVersionUID = 1L;

	public LoadMapServiceInfoTask(String url, UserCredentials credentials, TaskListener<MapServiceInfo> listener) {
		super(null, url, credentials, listener);
	}

	@Override
	public MapServiceInfo execute() throws Exception {
		JsonParser parser = RequestHandler.getParser(getServiceURL(), null,
				RequestHandlerFactory.create(getServiceURL(), getCredentials()));
		MapServiceInfo info = MapServiceInfo.fromJson(parser, getServiceURL());
		parser.close();
		if (info == null) {
			throw new IllegalStateException("No map service at " + getServiceURL());
		}
		return info;
	}
}
