/*
 * Stand-in for the SDK's feature table, written from its uses in this repository: what a local
 * geodatabase table (GdbFeatureTable) implements.
 */
package com.esri.core.table;

import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Field;
import com.esri.core.tasks.query.QueryParameters;

import java.util.List;
import java.util.concurrent.Future;

public abstract class FeatureTable {

	public abstract long addFeature(Feature feature) throws TableException;

	public abstract long[] addFeatures(List<Feature> features) throws TableException;

	public abstract void deleteFeature(long objectId);

	public abstract void deleteFeatures(long[] objectIds);

	public abstract void updateFeature(long objectID, Feature feature) throws TableException;

	public abstract void updateFeatures(long[] featureIDs, List<Feature> features) throws TableException;

	public abstract Feature getFeature(long fid) throws TableException;

	public abstract FeatureResult getFeatures(long[] fids);

	public abstract String getCopyright();

	public abstract boolean isEditable();

	public abstract String getTableName();

	public abstract Field getField(String name);

	public abstract List<Field> getFields();

	public abstract boolean hasGeometry();

	public abstract Future<FeatureResult> queryFeatures(QueryParameters query, CallbackListener<FeatureResult> callback);

	public abstract Future<long[]> queryIds(QueryParameters query, CallbackListener<long[]> callback);
}
