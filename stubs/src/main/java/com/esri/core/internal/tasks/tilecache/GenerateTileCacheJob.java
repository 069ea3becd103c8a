/*
 * Stand-in for the SDK's tile cache job request, written from its uses in this repository: it
 * submits the parameters to the tiled map service's exportTiles (or, to estimate the size,
 * estimateExportTilesSize) and gives the ID of the job that the service started.
 */
package com.esri.core.internal.tasks.tilecache;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.io.handler.RequestHandlerFactory;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource;
import com.esri.core.tasks.tilecache.GenerateTileCacheParameters;

import org.codehaus.jackson.JsonParser;

public class GenerateTileCacheJob extends ServiceTask<String> {

	private static final long serialVersionUID = 1L;

	private boolean estimateSize;

	public GenerateTileCacheJob(GenerateTileCacheParameters params, String url, UserCredentials credentials,
			TaskListener<String> listener) {
		super(params, url, credentials, listener);
	}

	public void setEstimateSize(boolean estimateSize) {
		this.estimateSize = estimateSize;
	}

	@Override
	public String execute() throws Exception {
		JsonParser parser = RequestHandler.getParser(getServiceURL() + (estimateSize ? "/estimateExportTilesSize" : "/exportTiles"),
				getActionInput().generateRequestParams(), RequestHandlerFactory.create(getServiceURL(), getCredentials()));
		GPJobResource job = GPJobResource.fromJson(parser);
		parser.close();
		return job == null ? null : job.getJobID();
	}
}
