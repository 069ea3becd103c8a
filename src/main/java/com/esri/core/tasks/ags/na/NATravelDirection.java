package com.esri.core.tasks.ags.na;

/**
 * Whether travel goes from the facilities or to them.
 */
@Deprecated
public enum NATravelDirection {
	FROM_FACILITY("esriNATravelDirectionFromFacility"),
	TO_FACILITY("esriNATravelDirectionToFacility");

	/**
	 * The service's name for the constant, returned by toString.
	 */
	private final String value;

	private NATravelDirection(String value) {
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
	public static NATravelDirection fromString(String value) {
		for (NATravelDirection item : values()) {
			// A null or unknown name matches nothing, so the method returns null.
			if (item.value.equals(value))
				return item;
		}
		return null;
	}
}
