package com.esri.core.tasks.ags.na;

import com.esri.core.internal.tasks.ags.na.ClosestFacilitySolver;
import com.esri.core.internal.tasks.ags.na.ClosestFacilityTaskParameters;
import com.esri.core.io.UserCredentials;

/**
 * Represents a Closest Facility task exposed through an ArcGIS Server
 * REST interface.
 *
 * Invoke {@link #getDefaultParameters()} to start with, then populate the
 * parameters as needed before invoking the
 * {@link #solve(ClosestFacilityParameters)} method.
 */
@Deprecated
public class ClosestFacilityTask {

	/**
	 * The fields are package-private and set only by the constructors shown here.
	 */
	String _url;
	UserCredentials credentials;

	/**
	 * Constructor for ClosestFacilityTask
	 *
	 * @param serviceURL
	 *            Not null String representation of the closest facility
	 *            service url
	 */
	public ClosestFacilityTask(String serviceURL) {
		this._url = serviceURL;
	}

	/**
	 * Constructor for ClosestFacilityTask
	 *
	 * @param serviceURL
	 *            Not null String representation of the closest facility
	 *            service url
	 * @param userCredentials
	 *            User credentials to be used if online service token
	 *            authentication is required.
	 */
	public ClosestFacilityTask(String serviceURL,
			UserCredentials userCredentials) {
		this._url = serviceURL;
		// A copy is kept so that later changes to the caller's credentials object do not reach
		// this task.
		this.credentials = userCredentials == null ? null : userCredentials
				.getCopy();
	}

	/**
	 * Gets the default task input parameters from the remote service.
	 *
	 * @return {@link ClosestFacilityParameters}
	 * @throws Exception
	 */
	public ClosestFacilityParameters getDefaultParameters() throws Exception {
		// A null input is passed to the command here, which the command treats as a request for
		// the service defaults rather than a solve.
		ClosestFacilitySolver getCommand = new ClosestFacilitySolver(null, _url,
				credentials);
		ClosestFacilityParameters cfp = new ClosestFacilityParameters();
		// The parameters made by the constructor are thrown away and replaced by the ones the
		// service returned.
		cfp._params = getCommand.getDefaultParameters();
		return cfp;
	}

	/**
	 * Solve the task. Given the input parameters, solve will invoke this task
	 * (synchronously) on the specified remote ArcGIS service and will return
	 * the Closest Facility result.
	 *
	 * @param cfp
	 *            Closest Facility input parameters.
	 * @return {@link ClosestFacilityResult}
	 * @throws Exception
	 */
	public ClosestFacilityResult solve(ClosestFacilityParameters cfp)
			throws Exception {
		// A null cfp throws NullPointerException here.
		ClosestFacilityTaskParameters params = cfp.getParams();
		ClosestFacilitySolver command = new ClosestFacilitySolver(params,
				_url, credentials);
		// The call is synchronous and blocks until the service replies or an exception is thrown.
		return command.solve();
	}
}
