/*
 * Stand-in for the SDK's drawing information, written from its uses in this repository: the
 * renderer that picks a feature's symbol.
 */
package com.esri.core.map;

import com.esri.core.renderer.Renderer;

public class DrawingInfo {

	private Renderer renderer;

	public Renderer getRenderer() {
		return renderer;
	}
}
