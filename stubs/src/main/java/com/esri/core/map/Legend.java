/*
 * Stand-in for the SDK's legend item, written from its uses in this repository: a swatch image
 * and its label.
 */
package com.esri.core.map;

import android.graphics.Bitmap;

public class Legend {

	private final Bitmap bitmap;
	private final String label;

	public Legend(Bitmap bitmap, String label) {
		this.bitmap = bitmap;
		this.label = label;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getLabel() {
		return label;
	}
}
