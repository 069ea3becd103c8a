/*
 * Stand-in for the SDK's feature type (a layer's subtype), written from its uses in this
 * repository: its templates.
 */
package com.esri.core.map;

public class FeatureType {

	private final FeatureTemplate[] templates;

	public FeatureType(FeatureTemplate[] templates) {
		this.templates = templates;
	}

	public FeatureTemplate[] getTemplates() {
		return templates;
	}
}
