package com.esri.core.tasks.ags.na;

import com.esri.core.internal.tasks.ags.na.RoutingSolver;
import com.esri.core.internal.tasks.ags.na.RoutingTaskParameters;
import com.esri.core.io.UserCredentials;

/**
 * Represents a routing task exposed through an ArcGIS Server REST
 * interface.
 *
 * Invoke {@link #getDefaultParameters()} to start with, then populate the
 * parameters as needed before invoking the {@link #solve(RoutingParameters)}
 * method.
 *
 * Alternative task like {@link ClosestFacilityTask} share certain input
 * parameters with this task. These common parameters are defined in
 * {@link NAParameters}.
 */
@Deprecated
public class RoutingTask {

	/**
	 * The fields are package-private and set only by the constructors shown here.
	 */
	String _url;
	UserCredentials credentials;

	/**
	 * Constructor for RoutingTask
	 *
	 * @param serviceURL
	 *            Not null String representation of the routing service url
	 */
	public RoutingTask(String serviceURL) {
		this._url = serviceURL;
	}

	/**
	 * Constructor for RoutingTask
	 *
	 * @param serviceURL
	 *            Not null String representation of the routing service url
	 * @param userCredentials
	 *            User credentials to be used if online service token
	 *            authentication is required.
	 */
	public RoutingTask(String serviceURL, UserCredentials userCredentials) {
		this._url = serviceURL;
		// A copy is kept so that later changes to the caller's credentials object do not reach
		// this task.
		this.credentials = userCredentials == null ? null : userCredentials
				.getCopy();
	}

	/**
	 * Gets the default task input parameters from the remote service.
	 *
	 * @return {@link RoutingParameters}
	 * @throws Exception
	 */
	public RoutingParameters getDefaultParameters() throws Exception {
		// A null input asks the command for the service's default parameters and not for a solve.
		RoutingSolver getCmd = new RoutingSolver(null, _url,
				credentials);
		RoutingParameters rp = new RoutingParameters();
		// The parameters made by the constructor are replaced wholesale by the service defaults.
		rp._params = getCmd.getDefaultParameters();
		return rp;
	}

	/**
	 * Solve the task. Given the input parameters, solve will invoke this task
	 * (synchronously) on the specified remote ArcGIS service and will return
	 * the routing result.
	 *
	 * @param rp
	 *            Routing input parameters.
	 * @return {@link RoutingResult}
	 * @throws Exception
	 */
	public RoutingResult solve(RoutingParameters rp) throws Exception {
		// A null rp throws NullPointerException here.
		RoutingTaskParameters params = rp.getParams();
		RoutingSolver command = new RoutingSolver(params,
				_url, credentials);
		// The call is synchronous and blocks until the service replies or an exception is thrown.
		return command.solve();
	}
}
