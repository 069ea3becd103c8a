/*
 * Stand-in for the SDK's geoprocessing string parameter, written from its uses in this repository:
 * the text value of a job's result.
 */
package com.esri.core.tasks.ags.geoprocessing;

public class GPString {

	private final String value;

	public GPString(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
