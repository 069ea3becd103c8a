/*
 * Stand-in for the SDK's query result, written from its uses in this repository: the features a
 * local table's query gives (the table's field description is set but nothing here reads it). This
 * class holds its features in a list; the local table's id-backed result overrides iterator and
 * featureCount.
 */
package com.esri.core.map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeatureResult implements Iterable<Object> {

	private final List<Object> features = new ArrayList<Object>();

	public FeatureResult() {
	}

	public FeatureResult(List<? extends Object> features) {
		this.features.addAll(features);
	}

	@Override
	public Iterator<Object> iterator() {
		return features.iterator();
	}

	public long featureCount() {
		return features.size();
	}

	/**
	 * Ignored here, unlike the SDK's FeatureResult, which keeps them.
	 */
	public void setDisplayFieldName(String displayFieldName) {
	}

	public void setObjectIdFieldName(String objectIdFieldName) {
	}

	public void setFields(List<Field> fields) {
	}
}
