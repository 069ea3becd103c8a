/*
 * Stand-in for the SDK's task parameters base, written from its uses in
 * this repository: parameters check themselves and give the request's parameters.
 */
package com.esri.core.internal.tasks;

import java.io.Serializable;
import java.util.Map;

public abstract class TaskParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The request's parameters, without f=json and the token, which the request layer adds. */
	public abstract Map<String, String> generateRequestParams() throws Exception;

	public abstract boolean validate();
}
