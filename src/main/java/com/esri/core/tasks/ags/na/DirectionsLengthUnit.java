package com.esri.core.tasks.ags.na;

/**
 * The length unit of the directions.
 */
@Deprecated
public enum DirectionsLengthUnit {
	METERS("esriNAUMeters"),
	KILOMETERS("esriNAUKilometers"),
	FEET("esriNAUFeet"),
	YARDS("esriNAUYards"),
	MILES("esriNAUMiles"),
	NAUTICAL_MILES("esriNAUNauticalMiles");

	/**
	 * The service's name for the constant. toString returns it, so a constant written into a
	 * request gives this name.
	 */
	private final String value;

	private DirectionsLengthUnit(String value) {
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
	public static DirectionsLengthUnit fromString(String value) {
		for (DirectionsLengthUnit item : values()) {
			// equals is called on the constant's name, so a null argument matches nothing and
			// returns null.
			if (item.value.equals(value))
				return item;
		}
		return null;
	}
}
