/*
 * Stand-in for the map SDK's internal closest facility command that ClosestFacilityTask runs: a()
 * reads the layer's defaults, b() solves the parameters it was given at the layer's
 * "solveClosestFacility" operation.
 */
package com.esri.core.internal.tasks.ags.d;

import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.na.ClosestFacilityResult;

public class a {
	private final b params;
	private final String url;
	private final UserCredentials credentials;

	public a(b params, String url, UserCredentials credentials) {
		this.params = params;
		this.url = url;
		this.credentials = credentials;
	}

	public b a() throws Exception {
		b defaults = new b();
		defaults.readDefaults(c.layer(url, credentials));
		return defaults;
	}

	public ClosestFacilityResult b() throws Exception {
		return ClosestFacilityResult.fromJson(
				c.request(url + "/solveClosestFacility", params.generateRequestParams(), credentials));
	}
}
