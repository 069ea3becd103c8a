/*
 * Stand-in for the map SDK's internal closest facility command that ClosestFacilityTask runs: it
 * reads the layer's defaults, or solves the parameters it was given at the layer's
 * "solveClosestFacility" operation.
 */
package com.esri.core.internal.tasks.ags.na;

import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.na.ClosestFacilityResult;

public class ClosestFacilitySolver {
	private final ClosestFacilityTaskParameters params;
	private final String url;
	private final UserCredentials credentials;

	public ClosestFacilitySolver(ClosestFacilityTaskParameters params, String url, UserCredentials credentials) {
		this.params = params;
		this.url = url;
		this.credentials = credentials;
	}

	public ClosestFacilityTaskParameters getDefaultParameters() throws Exception {
		ClosestFacilityTaskParameters defaults = new ClosestFacilityTaskParameters();
		defaults.readDefaults(NATaskParameters.layer(url, credentials));
		return defaults;
	}

	public ClosestFacilityResult solve() throws Exception {
		return ClosestFacilityResult.fromJson(
				NATaskParameters.request(url + "/solveClosestFacility", params.generateRequestParams(), credentials));
	}
}
