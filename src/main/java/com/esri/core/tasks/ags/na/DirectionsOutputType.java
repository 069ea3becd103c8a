package com.esri.core.tasks.ags.na;

/**
 * The level of detail of the directions.
 */
@Deprecated
public enum DirectionsOutputType {
	COMPLETE("esriDOTComplete"),
	COMPLETE_NO_EVENTS("esriDOTCompleteNoEvents"),
	INSTRUCTIONS_ONLY("esriDOTInstructionsOnly"),
	STANDARD("esriDOTStandard"),
	SUMMARY_ONLY("esriDOTSummaryOnly");

	private final String value;

	private DirectionsOutputType(String value) {
		this.value = value;
	}

	/**
	 * The name the network service uses for this value.
	 */
	@Override
	public String toString() {
		// Writing the constant into a request gives the service's name, not the Java name.
		return value;
	}
}
