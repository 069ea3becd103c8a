/*
 * Stand-in for the map SDK's internal routing command that RoutingTask runs: a() reads the route
 * layer's defaults, b() solves the parameters it was given at the layer's "solve" operation.
 */
package com.esri.core.internal.tasks.ags.d;

import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.na.RoutingResult;

public class d {
	private final e params;
	private final String url;
	private final UserCredentials credentials;

	public d(e params, String url, UserCredentials credentials) {
		this.params = params;
		this.url = url;
		this.credentials = credentials;
	}

	public e a() throws Exception {
		e defaults = new e();
		defaults.readDefaults(c.layer(url, credentials));
		return defaults;
	}

	public RoutingResult b() throws Exception {
		return RoutingResult.fromJson(c.request(url + "/solve", params.generateRequestParams(), credentials));
	}
}
