/*
 * Stand-in for the map SDK's status listener, for MapFragment: MapView reports whether its web map
 * loaded. It is not the SDK's interface.
 */
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnStatusChangedListener extends Serializable {

	/**
	 * Only two of the SDK's statuses, which also report layers loading or failing to load.
	 */
	enum STATUS {
		INITIALIZED, INITIALIZATION_FAILED
	}

	void onStatusChanged(Object source, STATUS status);
}
