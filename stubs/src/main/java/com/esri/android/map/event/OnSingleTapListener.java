/*
 * Stand-in for the map SDK's tap listener, for MapFragment: MapView reports a tap in screen pixels.
 * It is not the SDK's interface.
 */
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnSingleTapListener extends Serializable {

	void onSingleTap(float x, float y);
}
