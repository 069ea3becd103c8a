package com.esri.core.tasks.ags.na;

/**
 * The type of geometry to output for routes or directions.
 */
@Deprecated
public enum NAOutputLine {
	NONE("esriNAOutputLineNone"),
	STRAIGHT("esriNAOutputLineStraight"),
	TRUE_SHAPE("esriNAOutputLineTrueShape"),
	TRUE_SHAPE_WITH_MEASURE("esriNAOutputLineTrueShapeWithMeasure");

	/**
	 * The service's name for the constant, returned by toString.
	 */
	private final String value;

	private NAOutputLine(String value) {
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
	public static NAOutputLine fromString(String value) {
		for (NAOutputLine item : values()) {
			// A null or unknown name matches no constant, and the method returns null rather than
			// throwing.
			if (item.value.equals(value))
				return item;
		}
		return null;
	}
}
