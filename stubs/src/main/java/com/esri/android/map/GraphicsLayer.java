/*
 * Stand-in for the map SDK's graphics layer, for MapFragment, which only declares a field of this
 * type. It is not the SDK's class.
 */
package com.esri.android.map;

/**
 * Empty here, unlike the SDK's graphics layer, which adds, updates and removes graphics.
 */
public class GraphicsLayer {
}
