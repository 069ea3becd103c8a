/*
 * Stand-in for the map view's layer info of a map service layer, written from its uses in this
 * repository: a layer id, and the legend that the legend task sets on it.
 */
package com.esri.android.map.ags;

import com.esri.core.map.Legend;

import java.util.List;

public class ArcGISLayerInfo {

	private final int id;
	private List<Legend> legend;

	public ArcGISLayerInfo(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public List<Legend> getLegend() {
		return legend;
	}

	public void setLegend(List<Legend> legend) {
		this.legend = legend;
	}
}
