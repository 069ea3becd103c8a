/*
 * Stand-in for the map SDK's internal routing command that RoutingTask runs: it reads the route
 * layer's defaults, or solves the parameters it was given at the layer's "solve" operation.
 */
package com.esri.core.internal.tasks.ags.na;

import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.na.RoutingResult;

public class RoutingSolver {
	private final RoutingTaskParameters params;
	private final String url;
	private final UserCredentials credentials;

	public RoutingSolver(RoutingTaskParameters params, String url, UserCredentials credentials) {
		this.params = params;
		this.url = url;
		this.credentials = credentials;
	}

	public RoutingTaskParameters getDefaultParameters() throws Exception {
		RoutingTaskParameters defaults = new RoutingTaskParameters();
		defaults.readDefaults(NATaskParameters.layer(url, credentials));
		return defaults;
	}

	public RoutingResult solve() throws Exception {
		return RoutingResult.fromJson(NATaskParameters.request(url + "/solve", params.generateRequestParams(), credentials));
	}
}
