package com.esri.core.tasks.ags.na;

/**
 * Where U-turns are allowed.
 */
@Deprecated
public enum UTurnRestriction {
	ALLOW_BACKTRACK("esriNFSBAllowBacktrack"),
	AT_DEAD_ENDS_ONLY("esriNFSBAtDeadEndsOnly"),
	AT_DEAD_ENDS_AND_INTERSECTIONS("esriNFSBAtDeadEndsAndIntersections"),
	NO_BACKTRACK("esriNFSBNoBacktrack");

	/**
	 * The service's name for the constant, returned by toString.
	 */
	private final String value;

	private UTurnRestriction(String value) {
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
	public static UTurnRestriction fromString(String value) {
		for (UTurnRestriction item : values()) {
			// A null or unknown name matches nothing, and the method returns null rather than
			// throwing.
			if (item.value.equals(value))
				return item;
		}
		return null;
	}
}
