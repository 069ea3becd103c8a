/*
 * Stand-in for the SDK's parameters of a geoprocessing job result request, written from its uses in
 * this repository: which job and which of its result parameters.
 */
package com.esri.core.tasks.ags.geoprocessing;

public class GPGetJobResultParameters {

	private final GPJobResource jobResource;
	private final String paramName;

	/** The flag, which the callers here pass as false, changes nothing in this stand-in. */
	public GPGetJobResultParameters(GPJobResource jobResource, String paramName, boolean flag) {
		this.jobResource = jobResource;
		this.paramName = paramName;
	}

	public GPJobResource getJobResource() {
		return jobResource;
	}

	public String getParamName() {
		return paramName;
	}
}
