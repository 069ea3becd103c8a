package com.esri.core.tasks.ags.identify;

import com.esri.core.io.UserCredentials;

/**
 * Executes an Identify Task based on {@link IdentifyParameters}.
 */
public class IdentifyTask {

	/**
	 * Both fields are set once in a constructor and never changed afterwards, so one task can run
	 * execute many times against the same service.
	 */
	private String _url;
	private UserCredentials credential = null;

	/**
	 * Constructor for IdentifyTask
	 * 
	 * @param mapServiceURL
	 *            Not null String representation of the Online/Local MapService
	 *            url
	 */
	public IdentifyTask(String mapServiceURL) {
		_url = mapServiceURL;
	}

	/**
	 * Constructor for IdentifyTask
	 * 
	 * @param mapServiceURL
	 *            Not null String representation of the Online/Local MapService
	 *            url
	 * @param userCredentials
	 *            User credentials to be used if online service token
	 *            authentication is required.
	 */
	public IdentifyTask(String mapServiceURL, UserCredentials userCredentials) {
		_url = mapServiceURL;
		// A copy is kept so that changes the caller later makes to its own credentials object do
		// not reach this task.
		credential = userCredentials != null ? userCredentials.getCopy() : null;
	}

	/**
	 * Executes an identify task based on the inputs provided via
	 * {@link IdentifyParameters}.
	 * 
	 * @param identifyParams
	 *            Not null
	 * @return IdentifyResult
	 * @throws Exception
	 */
	public IdentifyResult[] execute(IdentifyParameters identifyParams)
			throws Exception {

		// A null identifyParams throws NullPointerException here, before any request is built.
		IdentifyTaskParametersInternal params = identifyParams.getParams();
		// A new internal task is built on every call, so each call validates the parameters again
		// and sends its own request.
		IdentifyTaskInternal task = new IdentifyTaskInternal(params, _url,
				credential);
		return task.execute();
	}
}
