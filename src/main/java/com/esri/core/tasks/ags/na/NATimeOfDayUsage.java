package com.esri.core.tasks.ags.na;

/**
 * Whether the time of day is the start or the end of the travel.
 */
@Deprecated
public enum NATimeOfDayUsage {
	START("esriNATimeOfDayUseAsStartTime"),
	END("esriNATimeOfDayUseAsEndTime");

	/**
	 * The service's name for the constant, returned by toString.
	 */
	private final String value;

	private NATimeOfDayUsage(String value) {
		this.value = value;
	}

	/**
	 * The name the network service uses for this value.
	 */
	@Override
	public String toString() {
		return value;
	}

	/**
	 * Returns the constant for the service's name, or null for an unknown or null name.
	 */
	public static NATimeOfDayUsage fromString(String value) {
		for (NATimeOfDayUsage item : values()) {
			// A null or unknown name matches nothing, so the method returns null.
			if (item.value.equals(value))
				return item;
		}
		return null;
	}
}
