package com.esri.core.tasks.ags.na;

/**
 * The type of polygons to output for service areas.
 */
@Deprecated
public enum NAOutputPolygon {
	NONE("esriNAOutputPolygonNone"),
	SIMPLIFIED("esriNAOutputPolygonSimplified"),
	DETAILED("esriNAOutputPolygonDetailed");

	/**
	 * The service's name for the constant, returned by toString.
	 */
	private final String value;

	private NAOutputPolygon(String value) {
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
	public static NAOutputPolygon fromString(String value) {
		for (NAOutputPolygon item : values()) {
			// A null or unknown name matches nothing, so the method returns null.
			if (item.value.equals(value))
				return item;
		}
		return null;
	}
}
