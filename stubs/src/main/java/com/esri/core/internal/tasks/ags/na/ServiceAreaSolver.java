/*
 * Stand-in for the map SDK's internal service area command that ServiceAreaTask runs: it reads the
 * service area layer's defaults, or solves the parameters it was given at the layer's
 * "solveServiceArea" operation.
 */
package com.esri.core.internal.tasks.ags.na;

import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.na.ServiceAreaResult;

public class ServiceAreaSolver {
	private final ServiceAreaTaskParameters params;
	private final String url;
	private final UserCredentials credentials;

	public ServiceAreaSolver(ServiceAreaTaskParameters params, String url, UserCredentials credentials) {
		this.params = params;
		this.url = url;
		this.credentials = credentials;
	}

	public ServiceAreaTaskParameters getDefaultParameters() throws Exception {
		ServiceAreaTaskParameters defaults = new ServiceAreaTaskParameters();
		defaults.readDefaults(NATaskParameters.layer(url, credentials));
		return defaults;
	}

	public ServiceAreaResult solve() throws Exception {
		return ServiceAreaResult.fromJson(
				NATaskParameters.request(url + "/solveServiceArea", params.generateRequestParams(), credentials));
	}
}
