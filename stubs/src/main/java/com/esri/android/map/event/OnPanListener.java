/*
 * Stand-in for the map SDK's pan listener, for MapFragment: MapView reports each step of a drag
 * before and after it moves the map. It is not the SDK's interface.
 */
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnPanListener extends Serializable {

	void prePointerMove(float fromx, float fromy, float tox, float toy);

	void postPointerMove(float fromx, float fromy, float tox, float toy);

	void prePointerUp(float fromx, float fromy, float tox, float toy);

	void postPointerUp(float fromx, float fromy, float tox, float toy);
}
