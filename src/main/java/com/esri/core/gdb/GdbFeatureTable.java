package com.esri.core.gdb;

import com.esri.core.ags.LayerServiceInfo;
import com.esri.core.ags.MapServiceInfo;
import com.esri.core.annotations.Beta;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Projection;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskExecutor;
import com.esri.core.internal.tasks.query.FeatureResultParser;
import com.esri.core.internal.util.DateUtil;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.internal.util.LocalGDBUtil;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.DrawingInfo;
import com.esri.core.map.EditFieldsInfo;
import com.esri.core.map.EditInfo;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;
import com.esri.core.map.OwnershipBasedAccessControlForFeatures;
import com.esri.core.renderer.Renderer;
import com.esri.core.symbol.Symbol;
import com.esri.core.table.FeatureTable;
import com.esri.core.table.TableException;
import com.esri.core.tasks.query.QueryParameters;
import com.esri.core.tasks.query.RelatedQueryParameters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;

/**
 * A table that represents a Geodatabase table, shapefile, or feature class.  The class supports editing and query of features in a file geodatabase.
 */
@Beta
public class GdbFeatureTable extends FeatureTable {

	int layerId = -1;
	Geodatabase geodatabase = null;
	LayerServiceInfo serviceLayerInfo;
	MapServiceInfo mapServiceInfo;
	EditFieldsInfo editFieldsInfo;
	List<Relationship> relationships;

	
	/**
	 * Builds the table from the schema JSON that the native layer returns for this layer. Any
	 * parse failure is printed and swallowed, so the info fields may stay null, and most getters
	 * below check for that.
	 */
	GdbFeatureTable(int handle, int layerId, Geodatabase db) {
		System.out
				.println("WARNING: GdbFeatureTable is marked as Beta functionality at the 10.2 release. Please send us your feedback on this functionality through the public forums. Please see license information.");
		this.layerId = layerId;
		this.geodatabase = db;
		String info = nativeGetSchema(getHandle(), this.layerId);
		JsonFactory fact = new JsonFactory();
		JsonParser jp;
		try {
			jp = fact.createJsonParser(info);
			this.serviceLayerInfo = LayerServiceInfo.fromJson(jp);
			// Each fromJson call consumes its parser, so the same schema string is parsed again
			// with a new parser for each object built from it.
			jp = fact.createJsonParser(info);
			this.mapServiceInfo = MapServiceInfo.fromJson(jp, null);
			this.editFieldsInfo = serviceLayerInfo.getEditFieldInfo();
			jp = fact.createJsonParser(info);
			relationships = Relationship.listFromJson(jp, db);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The guards below treat a handle of 0 as having no open native database. Every call on this
	 * table goes through the geodatabase's current handle.
	 */
	protected long getHandle() {
		return this.geodatabase.getHandle();
	}

	@Override
	public long addFeature(Feature feature) throws TableException {
		// Returns -1 when the feature is null, the handle is 0, the layer id is unset, or the
		// native add throws. The exception is printed, not rethrown.
		long fid = -1;
		if ((feature != null) && (getHandle() != 0)
				&& (this.layerId != -1)) {
			String inputjson;
			try {
				// Geometry is included, so one native call writes both the attributes and the
				// shape. Only the first returned id is used.
				inputjson = toFeaturesJson(new Feature[] { feature }, true);
				long[] ids = nativeAddFeature(getHandle(), this.layerId,
						inputjson);
				if (ids != null) {
					fid = ids[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return fid;
	}

	/**
	 * Add a new feature to the table.
	 * @param attributes from new feature.  If null is provided an empty feature will be created.
	 * @return object ID of new feature
	 * @throws TableException
	 */
	public long addFeature(Map<String, Object> attributes)
			throws TableException {
		return addFeature(new GdbFeature(attributes, null, this));
	}
	
	/**
	 * Add a new feature to the table.
	 * @param geometry from new feature.  If null is provided an empty feature will be created.
	 * @return object ID of new feature
	 * @throws TableException
	 */
	public long addFeature(Geometry geometry)
			throws TableException {
		return addFeature(new GdbFeature(null, geometry, this));
	}

	/**
	 * Add a new feature to the table.
	 * @param attributes from new feature.  If null is provided an empty feature will be created.
	 * @param geometry from new feature.  If null is provided an empty feature will be created.
	 * @return object ID of new feature
	 * @throws TableException
	 */
	public long addFeature(Map<String, Object> attributes,
			Geometry geometry) throws TableException {
		return addFeature(new GdbFeature(attributes, geometry, this));
	}

	/**
	 * Add the provided features to the table.
	 * @param features list of features
	 * @return array of object IDs for the new features, or null if the features could not be added.
	 * @throws TableException
	 */
	@Override
	public long[] addFeatures(List<Feature> features) throws TableException {
		// Returns null on the same conditions as the single add, and also when the native call
		// fails. A null or empty list still reaches toFeaturesJson.
		long[] ids = null;
		if ((getHandle() != 0) && (this.layerId != -1)) {

			String inputjson;
			try {
				inputjson = toFeaturesJson(features.toArray(new Feature[0]),
						true);
				ids = nativeAddFeature(getHandle(), this.layerId,
						inputjson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ids;
	}

	@Override
	public void deleteFeature(long objectId) {
		if ((getHandle() != 0) && (this.layerId != -1)) {
			long[] oids = new long[1];

			oids[0] = objectId;
			nativeDeleteRows(getHandle(), this.layerId, oids);
		}
	}

	/**
	 * Delete features from table.
	 * @param objectIds IDs of features to be deleted
	 */
	@Override
	public void deleteFeatures(long[] objectIds) {
		if ((getHandle() != 0) && (this.layerId != -1)) {
			nativeDeleteRows(getHandle(), this.layerId, objectIds);
		}
	}

	/**
	 * Update an existing feature.
	 * @param objectID of feature to be updated.
	 * @param attributes to be added to the existing feature.
	 * @throws TableException
	 */
	public void updateFeature(long objectID, Map<String, Object> attributes)
			throws TableException {
		updateFeature(objectID, new GdbFeature(attributes, null, this));
	}
	
	/**
	 * Update an existing feature.
	 * @param objectID of feature to be updated.
	 * @param geometry to be added to the existing feature.
	 * @throws TableException
	 */
	public void updateFeature(long objectID, Geometry geometry)
			throws TableException {
		updateFeature(objectID, new GdbFeature(null, geometry, this));
	}
	
	/**
	 * Update an existing feature.
	 * @param objectID of feature to be updated.
	 * @param attributes to be added to the existing feature.
	 * @param geometry to be added to the existing feature.
	 * @throws TableException
	 */
	public void updateFeature(long objectID, Map<String, Object> attributes,
			Geometry geometry) throws TableException {
		updateFeature(objectID, new GdbFeature(attributes, geometry, this));
	}

	/**
	 * Update an existing feature.
	 * @param objectID of feature to be updated.
	 * @param feature with attribute and geometry information to be added to the updated feature.
	 * @throws TableException
	 */
	@Override
	public void updateFeature(long objectID, Feature feature)
			throws TableException {

		// Geometry and attributes are written in two separate native calls, the attributes first:
		// a refused attribute write is thrown on and leaves the geometry as it was.
		if ((getHandle() != 0) && (this.layerId != -1)) {
			String inputjson;
			try {
				// withGeoms is false because the geometry is sent as an Esri shape just below.
				inputjson = toFeaturesJson(new Feature[] { feature }, false);
				nativeUpdateAttributes(getHandle(), this.layerId,
						objectID, inputjson);
			} catch (TableException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (feature.getGeometry() != null) {
				nativeUpdateGeometry(getHandle(), this.layerId, objectID,
						GeometryEngine.geometryToEsriShape(feature.getGeometry()));
			}
		}
	}

	/**
	 * Update the list of features.
	 * @param featureIDs, the list of object IDs of the features to be updated.
	 * @param features, the list of features to be used to update the specified features.
	 * @throws TableException 
	 */
	@Override
	public void updateFeatures(long[] featureIDs, List<Feature> features)
			throws TableException {
		if ((getHandle() != 0) && (this.layerId != -1)) {
			// IDs and features are paired by index, so features must have at least as many entries
			// as featureIDs. As in the single update, the attributes go first, a refused write is
			// thrown on, and a null geometry is not written.
			for (int i = 0; i != featureIDs.length; i++) {
				String inputjson;
				try {
					inputjson = toFeaturesJson(
							new Feature[] { features.get(i) }, false);
					nativeUpdateAttributes(getHandle(), this.layerId,
							featureIDs[i], inputjson);
				} catch (TableException e) {
					throw e;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (features.get(i).getGeometry() != null)
					nativeUpdateGeometry(
						getHandle(),
						this.layerId,
						featureIDs[i],
						GeometryEngine.geometryToEsriShape(features.get(i)
								.getGeometry()));
			}
		}
	}

	/**
	 * Get a feature from the table.
	 * @param fid, Feature object ID
	 */
	@Override
	public Feature getFeature(long fid) throws TableException {
		return getFeature(fid, null);
	}

	/**
	 * Get a feature from the table.
	 * @param fid, Feature object ID
	 * @param sr, Spatial reference in which feature geometry will be returned. If null provided, feature's original spatial reference.
	 */
	public Feature getFeature(long fid, SpatialReference sr)
			throws TableException {
		Feature feature = null;
		Geometry geom = null;
		if (getHandle() != 0 && this.layerId != -1) {
			// A null shape leaves geom null, and the feature is then built from attributes alone.
			byte[] shapeRaw = nativeGetGeometry(getHandle(), this.layerId, fid);
			if (shapeRaw != null) {
				geom = GeometryEngine.geometryFromEsriShape(shapeRaw,
						Geometry.Type.Unknown);
				// Reprojection only happens when a target is given. It goes from the table's own
				// spatial reference to sr.
				if (sr != null) {
					//reproject
					geom = Projection.project(geom,
							this.getSpatialReference(), sr);
				}
			}

			Map<String, Object> atts = JsonUtil
					.parseAttributes(nativeGetAttributes(getHandle(),
							this.layerId, fid));
			// A missing row gives no attributes and no shape, so getFeature returns null instead
			// of an empty feature.
			if (!atts.isEmpty() || geom != null) {
				feature = new GdbFeature(fid, atts, geom, this);
			}
		}

		return feature;
	}
	
	/**
	 * Loads features lazily, one at a time, from a fixed list of object IDs.
	 */
	class FeatureIdIterator implements Iterator<Object>
    {
        AtomicInteger position = new AtomicInteger(0);
        private long[] objectIds;
        GdbFeatureTable table;
        SpatialReference spatialReference;

        public FeatureIdIterator(GdbFeatureTable featureTable, long[] oids, SpatialReference sr)
        {
          if (featureTable == null)
            throw new RuntimeException("table cannot be null");

          if (oids == null)
            throw new RuntimeException("oids cannot be null");

          // IDs are passed through nativeCheckIDs once, when the iterator is built. Only the IDs
          // it returns are ever read, so count() can be smaller than the array the iterator was
          // given.
          this.objectIds = nativeCheckIDs(getHandle(), featureTable.layerId, oids);
          this.table = featureTable;
          this.spatialReference = sr;
        }

        public int count()
        {
          return objectIds.length;
        }

        @Override
        public boolean hasNext()
        {
          return position.get() < count();
        }

        @Override
        public Object next() {
			return nextFeature();
		}


        /**
         * The position only advances after getFeature returns normally. On a TableException this
         * returns null, and the next call retries the same ID.
         */
        public Feature nextFeature()
        {
          Feature temp = null;
          try {
            temp = this.table.getFeature(objectIds[position.get()], spatialReference);
            position.incrementAndGet();
          } catch (TableException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e)
          {
              // Reading past the end is turned into NoSuchElementException, as the Iterator
              // contract requires.
              throw new NoSuchElementException();
          }
          return temp;
        }

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
    }
	
	/**
	 * A FeatureResult backed only by object IDs. Features are not read until they are iterated.
	 */
	class FeatureIdResult extends FeatureResult {
		long[] objectIds = null;
		SpatialReference outSpatialReference = null;
		GdbFeatureTable table = null;
		
		FeatureIdResult(GdbFeatureTable table, long[] objectIds,  SpatialReference outSR) {
			// Null IDs become an empty array, so featureCount() and iterator() never see null.
			this.objectIds = objectIds==null?new long[0]:objectIds;
			this.outSpatialReference = outSR;
			this.table = table;

		}
		@Override
		public Iterator<Object> iterator() {

			return new FeatureIdIterator(this.table, this.objectIds, this.outSpatialReference);
		}
		@Override
		public long featureCount() {
			return this.objectIds.length;
		}

	}
	
	/**
	 * Get a set of features in the specified table.
	 * @param fids, Array of feature object IDs
	 * @return a FeatureResult instance providing access to the features specified by the provided IDs.  Will only access IDs which exist in the table.
	 */
	@Override
	public FeatureResult getFeatures(long[] fids) {
		// Returns null when the handle is 0 or the layer id is unset. Otherwise it never touches
		// the native layer until the result is iterated.
		FeatureResult result = null;
		
		if (getHandle() != 0 && this.layerId != -1) {
			result = new FeatureIdResult(this, fids, null);
			result.setDisplayFieldName(getDisplayField());
			result.setObjectIdFieldName(getObjectIdField());
			result.setFields(getFields());			
		}
		return result;
	}

	/**
	 * Add an attachment to the table.
	 * @param eid, Object ID of the feature to which the attachment is to be added.
	 * @param file, File from which the attachment should be created.
	 * @param contentType, MIME type of image.
	 * @param name, Desired file name of the attachment.
	 * @return Object ID of the new attachment.
	 * @throws IOException
	 */
	public long addAttachment(long eid, File file, String contentType,
			String name) throws FileNotFoundException, IOException {
		// Returns -1 without reading anything when the handle, layer id, file or content type is
		// missing. The whole file is held in memory before the native call.
		long aid = -1;
		if ((getHandle() != 0) && (this.layerId != -1) && file != null
				&& contentType != null) {
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			byte[] data = new byte[1];
			FileInputStream fs = null;
			try {
				fs = new FileInputStream(file);
				while (fs.read(data) != -1) {
					ba.write(data);
				}
			} finally {
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			aid = nativeAddAttachment(getGeodatabase().getHandle(),
					this.layerId, eid, ba.toByteArray(), contentType, name);

		}

		return aid;
	}

	/**
	 * Update an existing attachment.
	 * @param eid, Object ID of the feature to which the attachment is associated.
	 * @param aid, Object ID of the attachment to be updated.
	 * @param file, File from which the attachment should be created to update the specified attachment.
	 * @param contentType, MIME type of image.
	 * @param name, Desired file name of the attachment.
	 * @throws IOException
	 */
	public void updateAttachment(long eid, long aid, File file,
			String contentType, String name) throws FileNotFoundException,
			IOException {
		if ((getHandle() != 0) && (this.layerId != -1)) {
			// A null file sends null bytes to the native update, while contentType and name are
			// still passed through.
			byte[] bytes = null;
			if (file != null) {
				ByteArrayOutputStream ba = new ByteArrayOutputStream();
				byte[] data = new byte[1];
				FileInputStream fs = null;
				try {
					fs = new FileInputStream(file);
					while (fs.read(data) != -1) {
						ba.write(data);
					}
				} finally {
					if (fs != null) {
						try {
							fs.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				bytes = ba.toByteArray();
			}
			nativeUpdateAttachment(getGeodatabase().getHandle(),
					this.layerId, eid, aid, bytes, contentType, name);
		}
	}

	/**
	 * Delete an attachment from the table.
	 * @param eid, Object ID of the feature to which the attachment is associated.
	 * @param aid, Object ID of the attachment.
	 */
	public void deleteAttachment(long eid, long aid) {
		if ((getHandle() != 0) && (this.layerId != -1)) {
			nativeDeleteAttachment(getGeodatabase().getHandle(),
					this.layerId, eid, aid);
		}
	}

	/**
	 * Retrieve the image data for an attachment from the table.
	 * @param eid, Object ID of the feature to which the attachment is associated.
	 * @param aid, Object ID of the attachment.
	 * @return An InputStream that can be used to read the contents of the specified attachment.
	 */
	public Future<InputStream> retrieveAttachment(final long eid,
			final long aid, final CallbackListener<InputStream> callback) {
		Future<InputStream> future = null;
		if ((getHandle() != 0) && (this.layerId != -1)) {
			// Runs on the shared TaskExecutor pool. Returns null instead of a Future when the
			// handle or layer id is missing, so callers must check for that.
			future = TaskExecutor.pool.submit(new Callable<InputStream>() {

				@Override
				public InputStream call() throws Exception {
					return run();
				}

				public InputStream run() throws Exception {
					try {
						byte[] data = nativeRetrieveAttachment(getGeodatabase()
								.getHandle(), layerId, eid, aid);
						// The stream given to the callback is the same one the Future returns, so
						// only one of them should be read. When no data comes back, the callback
						// is not called and the result is null.
						if (data != null) {
							InputStream in = new ByteArrayInputStream(data);
							if (callback != null) {
								callback.onCallback(in);
							}
							return in;
						}
					} catch (Exception e) {
						// With a callback, an error is reported only through onError and the
						// Future yields null. Without one, it surfaces from Future.get().
						if (callback != null) {
							callback.onError(e);
						} else {
							throw e;
						}
					}
					return null;
				}
			});
		}

		return future;
	}

	/**
	 * Check for the existence of a feature with the provided Object ID.
	 * @param fid, Object ID of feature being checked for
	 * @return boolean value indicating existence of a feature
	 */
	public boolean checkFeatureExists(long fid) {
		// Existence relies on the nativeCheckIDs filtering done when the iterator is created.
		// getFeatures returns null when the handle is 0, so this call needs an open table.
		FeatureResult result = getFeatures(new long[] {fid});
		return result.iterator().hasNext();
	}	

	public GdbFeature createFeatureWithTemplate(FeatureTemplate template,
			Geometry geom) throws TableException {

		// Returns null unless the template has a prototype. The prototype's attributes become the
		// new feature's attributes.
		if (template != null && template.getPrototype() != null) {
			return new GdbFeature(template.getPrototype(), geom,
					this);

		}
		return null;
	}

	public GdbFeature createFeatureWithType(FeatureType ftype, Geometry geom)
			throws TableException {
		// Only the first template of the type is used. A type with no templates gives null.
		if (ftype.getTemplates().length > 0) {
			return new GdbFeature(ftype.getTemplates()[0]
					.getPrototype(), geom, this);

		}
		return null;
	}

	/**
	 * Get the capabilities of the table.
	 * @return A comma separated string of the capabilities.
	 */
	public String getCapabilities() {
		// Returns null when the schema failed to parse.
		return this.serviceLayerInfo == null ? null : this.serviceLayerInfo
				.getCapabilities().toString();
	}

	public EditFieldsInfo getEditFieldInfo() {
		return this.serviceLayerInfo.getEditFieldInfo();
	}

	/**
	 * Get the default definitionExpression string for the table.
	 * @return The currently defined query for a layer.
	 */
	public String getDefaultDefinitionExpression() {
		return this.serviceLayerInfo == null ? null : this.serviceLayerInfo
				.getDefinitionExpression();
	}

	/**
	 * Get the name of the field being used to represent a feature.
	 * @return The name of field that provides the most descriptive information about a feature in the table.  (Based on this name, the application could also determine the field alias.)
	 */
	public String getDisplayField() {
		return this.serviceLayerInfo == null ? null : this.serviceLayerInfo
				.getDisplayField();
	}

	/**
	 * Get all editable attribute fields in the table.
	 * @return List of Field instances describing editable attributes in the table.
	 */
	public List<Field> getEditableAttributeFields() {
		List<Field> fields = null;
		if (this.serviceLayerInfo != null) {
			fields = new ArrayList<Field>();
			for (Field field : this.serviceLayerInfo.getFields()) {
				if (field.isEditable())
					fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * Get the copyright text for the table.
	 * @return The copyright text of the service this table belongs to.
	 */
	@Override
	public String getCopyright() {
		return this.mapServiceInfo == null ? null : this.mapServiceInfo
				.getCopyrightText();

	}

	/**
	 * Overview of the table.
	 * @return A textual overview for the table
	 */
	public String getDescription() {
		return this.mapServiceInfo == null ? null : this.mapServiceInfo
				.getDescription();
	}

	/**
	 * Get the service description for the table.
	 * @return The description of the service.
	 */
	public String getServiceDescription() {
		return this.mapServiceInfo == null ? null : this.mapServiceInfo
				.getServiceDescription();

	}

	public EditFieldsInfo getEditFieldsInfo() {
		return this.serviceLayerInfo == null ? null : this.serviceLayerInfo
				.getEditFieldInfo();

	}

	/**
	 * Reads who and when from the feature's own attributes. EDIT uses the editor fields, and every
	 * other action uses the creator fields.
	 */
	public EditInfo getEditInfo(GdbFeature feature, EditInfo.ACTION_TYPE action) {
		EditInfo info = null;
		EditFieldsInfo editFields = null;
		if (this.serviceLayerInfo != null) {
			editFields = this.editFieldsInfo;
			if (editFields != null) {
				String currUser = null;
				// Long.MIN_VALUE marks that no date field was found.
				long stamp = Long.MIN_VALUE;

				switch (action) {
				case EDIT:
					if (editFields.getEditorField() != null) {
						currUser = (String) feature.getAttributeValue(editFields
								.getEditorField());
					}
					if (editFields.getEditDateField() != null) {
						stamp = DateUtil.toMillis(feature
								.getAttributeValue(editFields.getEditDateField()));
					}
					break;
				default:
					if (editFields.getCreatorField() != null) {
						currUser = (String) feature.getAttributeValue(editFields
								.getCreatorField());
					}
					if (editFields.getCreationDateField() != null) {
						stamp = DateUtil.toMillis(feature.getAttributeValue(editFields
								.getCreationDateField()));
					}
					break;
				}
				// An EditInfo is only built when there is a non-empty user name or a date.
				// Otherwise the method returns null.
				if ((currUser != null && (!currUser.isEmpty()))
						|| (stamp != Long.MIN_VALUE)) {
					info = new EditInfo(currUser, stamp, action);
				}
			}
		}
		return info;

	}

	/**
	 * Get the global ID of the Feature Table
	 * @return The name of field that contains a unique, global identifier used to track features in replication.  Will be null if table does not have a global ID.
	 */
	public String getGlobalIdField() {
		// Returns null when the handle is 0 or the layer id is unset.
		return getHandle() != 0 && this.layerId != -1 ? nativeGetGlobalId(
				this.getGeodatabase().getHandle(), layerId) : null;
	}

	/**
	 * Get the layer ID of the table.
	 * @return The layer ID of a layer in a map or feature service.
	 */
	public int getFeatureServiceLayerId() {
		return this.serviceLayerInfo == null ? -1 : this.serviceLayerInfo
				.getId();
	}

	/**
	 * Get the name of the table.
	 * @return The name of this layer in a map or feature service.
	 */
	public String getFeatureServiceLayerName() {
		return this.serviceLayerInfo == null ? null : this.serviceLayerInfo
				.getName();
	}

	/**
	 * Get the geometry type of the table.
	 * @return The type of geometry in this layer.
	 */
	public Geometry.Type getGeometryType() {
		return this.serviceLayerInfo == null ? Geometry.Type.Unknown
				: this.serviceLayerInfo.getGeometryType();
	}

	/**
	 * Get the number of features in the table.
	 * @return feature count
	 */
	public long getNumberOfFeatures() {
		// Returns -1 when the handle is 0 or the layer id is unset, so it can be told apart from
		// an empty table.
		return getHandle() != 0 && this.layerId != -1 ? nativeGetRowCount(
				this.getGeodatabase().getHandle(), layerId) : -1;
	}

	/**
	 * Get the Object ID in the table.
	 * @return Name of the field that stores the ID of a feature (primary index). There is a single ObjectID for each feature.
	 */
	public String getObjectIdField() {
		return getHandle() != 0 && this.layerId != -1 ? nativeGetRowId(
				this.getGeodatabase().getHandle(), layerId) : null;
	}

	/**
	 * Get feature based access control information for the table.
	 * @return Access control rules for features.
	 */
	public OwnershipBasedAccessControlForFeatures getOwnershipBasedAccessControlForFeatures() {
		return this.serviceLayerInfo == null ? null
				: this.serviceLayerInfo
						.getOwnershipBasedAccessControlForFeatures();
	}

	/**
	 * Get the spatial reference describing the geometry of the table.
	 * @return The description of the spatial reference of features in this layer.
	 */
	public SpatialReference getSpatialReference() {
		// Only the handle is checked here, not the layer id.
		return getHandle() != 0 ? SpatialReference.create(nativeGetSpatialReference(
				getHandle(), this.layerId)) : null;
	}

	/**
	 * Get list of relationships defined in the table.
	 * @return list of relationships
	 */
	public List<Relationship> getRelationships() {
		return this.relationships;
	}

	public List<FeatureTemplate> getFeatureTemplates() {
		return this.serviceLayerInfo == null ? null : this.serviceLayerInfo
				.getTemplates();
	}

	public FeatureType getFeatureType(String typeID) {
		return this.serviceLayerInfo == null ? null : this.serviceLayerInfo
				.getSubType(typeID);
	}

	public String getTypeIdField() {
		return this.serviceLayerInfo == null ? null : this.serviceLayerInfo
				.getTypeIdField();
	}

	public List<FeatureType> getFeatureTypes() {
		// Arrays.asList gives a fixed-size view of the subtype array.
		return this.serviceLayerInfo == null ? null : Arrays
				.asList(this.serviceLayerInfo.getSubTypes());
	}

	/**
	 * Check if table has attachment support enabled.
	 * @return if the table will allow addAttachment() to succeed
	 */
	public boolean hasAttachments() {
		return getHandle() != 0 && this.layerId != -1 ? nativeAttachmentsEnabled(
				getHandle(), this.layerId) : false;
	}

	public boolean isAllowGeometryUpdates() {
		return this.serviceLayerInfo == null ? false : this.serviceLayerInfo
				.isAllowGeometryUpdates();
	}

	/**
	 * Check if table is editable.
	 * @return Describes whether features in the table can be updated. (i.e. added, deleted, or updated)
	 */
	@Override
	public boolean isEditable() {
		// Matches "editing" anywhere in the capabilities text, ignoring case.
		return this.serviceLayerInfo == null ? false : this.serviceLayerInfo
				.getCapabilities().toString().toLowerCase().contains("editing");
	}

	/**
	 * Get the attachments of a table.
	 * @param eid, Object ID of the feature for which to retrieve attachment information.
	 * @return A list of AttachmentInfo instances providing detailed properties of all attachments for the feature.
	 */
	public Future<List<AttachmentInfo>> queryAttachmentInfos(final long eid,
			final CallbackListener<List<AttachmentInfo>> callback) {

		Future<List<AttachmentInfo>> future = null;
		if ((getHandle() != 0) && (this.layerId != -1)) {
			// Returns null instead of a Future when the handle or layer id is missing.
			future = TaskExecutor.pool.submit(new Callable<List<AttachmentInfo>>() {

				@Override
				public List<AttachmentInfo> call() throws Exception {
					return run();
				}

				public List<AttachmentInfo> run() throws Exception {
					List<AttachmentInfo> response = null;
				  try {

					String json = nativeQueryAttachmentInfos(getGeodatabase()
							.getHandle(), layerId, eid);
					// A null response from the native layer is reported to the callback as a null
					// list.
					if (json == null) {
						if (callback != null) {
							callback.onCallback(response);
						}
						return null;
					}
					JsonParser jp = JsonUtil.createParser(json);
					// A new parser may not be positioned on a token yet, so it is advanced once
					// before checking for the array.
					if (jp.getCurrentToken() == null) {
						jp.nextToken();
					}

					// Anything other than a JSON array counts as no attachment info, and the
					// result is null.
					if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
						response = new ArrayList<AttachmentInfo>();
						while (jp.nextToken() != JsonToken.END_ARRAY) {
							response.add(AttachmentInfo.fromJson(jp));
						}
						if (callback != null) {
							callback.onCallback(response);
						}
					} else {
						if (callback != null) {
							callback.onCallback(null);
						}
						return null;
					}

					return response;
				  } catch (Exception e) {
					// With a callback, errors go to onError and the Future yields null. Without
					// one, they are rethrown.
					if (callback != null) {
						callback.onError(e);
						return null;
					} else {
						throw e;
					}					
				  }
				}
			});
		}

		return future;
	}

	/**
	 * Method not supported.
	 */
	public void recycle() {
		// no-op
	}

	/**
	 * Get the table name.
	 * @return The name of the table.
	 */
	@Override
	public String getTableName() {
		return this.serviceLayerInfo != null ? this.serviceLayerInfo.getName()
				: null;
	}

	/**
	 * Wraps the features as {"features":[...]}. Null features, and features whose JSON is null,
	 * are skipped, and a comma is written only between entries that were emitted. For example, [a,
	 * null, b] gives {"features":[a,b]}, and an empty array gives {"features":[]}.
	 */
	private String toFeaturesJson(Feature[] features, boolean withGeoms)
			throws Exception {
		StringBuilder b = new StringBuilder();
		b.append("{ \"features\": ");
		b.append('[');
		boolean first = true;

		for (Feature f : features) {
			if (f == null) {
				continue;
			}
			if (first) {
				// Geometry is written in the table's current spatial reference, read once for each
				// feature.
				String json = featureToJson(f, this.getSpatialReference(),
						withGeoms);
				if (json != null) {
					b.append(json);
					first = false;
				}
			} else {
				String json = featureToJson(f, this.getSpatialReference(),
						withGeoms);
				if (json != null) {
					b.append(',');
					b.append(json);
				}
			}
		}
		b.append(']');
		b.append("}");
		return b.toString();
	}

	private static String featureToJson(Feature feature,
			SpatialReference outSR, boolean withGeoms) throws Exception {
		StringWriter writer = new StringWriter();
		MappingJsonFactory factory = new MappingJsonFactory();
		JsonGenerator jg = factory.createJsonGenerator(writer);

		jg.writeStartObject();
		// The "attributes" key is left out entirely when the map is empty.
		if (!feature.getAttributes().isEmpty()) {
			Map<String, Object> objects = feature.getAttributes();
			jg.writeFieldName("attributes");
			jg.writeObject(objects);
		}
		if ((feature.getGeometry() != null) && withGeoms) {
			jg.writeFieldName("geometry");
			String json = GeometryEngine.geometryToJson(outSR,
					feature.getGeometry());
			// geometryToJson already returns JSON text, so it is inserted raw instead of being
			// quoted as a string.
			jg.writeRawValue(json);
		}
		jg.writeEndObject();
		jg.close();

		return writer.getBuffer().toString();

	}

	/**
	 * Revert unsaved local edits made to the table.  (This will rollback to the last save point.)
	 */
	public void clearEdits() {
		if (getHandle() != 0 && this.layerId != -1) {
			nativeRevertChanges(this.getGeodatabase().getHandle(), layerId);
		}
	}

	/**
	 * Get a list of features inserted during the current edit session.
	 * @return the inserted features, or null if they could not be read.
	 */
	public List<Feature> getAddedFeatures() {
		if (getHandle() != 0 && this.layerId != -1) {
			// Passes getDefaultOutSrid() as the outSRID argument, with idsOnly set to true.
			String json = nativeGetInsertedRows(getHandle(), layerId, true,
					getDefaultOutSrid());
			if (json != null) {
				return parseFeatureList(json);
			}
		}
		return null;
	}

	/**
	 * Get a list features deleted during the current edit session.
	 * @return the deleted features, or null if they could not be read.
	 */
	public List<Feature> getDeletedFeatures() {
		if (getHandle() != 0 && this.layerId != -1) {
			String json = nativeGetDeletedRows(getHandle(), layerId, true,
					getDefaultOutSrid());
			if (json != null) {
				return parseFeatureList(json);
			}
		}
		return null;
	}

	/**
	 * Get a list features updated during the current edit session.
	 * @return the updated features, or null if they could not be read.
	 */
	public List<Feature> getUpdatedFeatures() {
		if (getHandle() != 0 && this.layerId != -1) {
			String json = nativeGetChangedRows(getHandle(), layerId, true,
					getDefaultOutSrid());
			if (json != null) {
				return parseFeatureList(json);
			}
		}
		return null;

	}

	/**
	 * Always -1. It is used as the outSRID argument for the edit-session queries.
	 */
	private long getDefaultOutSrid() {
		return -1;
	}

	/**
	 * Get the field in the table associated with the specified name.
	 * @param name, name string associated with the field of interest
	 * @return Field instance for the field of interest, if exists.
	 */
	@Override
	public Field getField(String name) {
		// The name is lowercased before lookup, and a null name throws.
		return this.serviceLayerInfo != null ? this.serviceLayerInfo
				.getField(name.toLowerCase()) : null;
	}

	/**
	 * Get a detail list of all fields in the table.
	 * @return Field instances describing the fields in the table.
	 */
	@Override
	public List<Field> getFields() {
		return this.serviceLayerInfo != null ? Arrays.asList(this.serviceLayerInfo
				.getFields()) : null;
	}

	/**
	 * Check if table contains geometry
	 * @return True if table contains geometry, false if this is a non-spatial table.
	 */
	@Override
	public boolean hasGeometry() {
		// This is the inverse of nativeIsTable. The handle and layer id are not checked first.
		return !nativeIsTable(getHandle(), this.layerId);
	}

	/**
	 * Get the geodatabase where the table resides.
	 * @return Geodatabase of table
	 */
	public Geodatabase getGeodatabase() {
		return this.geodatabase;
	}

	/**
	 * Get the Envelope defining the full extent of all features in the table.
	 * @return Envelope object describing the full extent of all features in the table.
	 */
	public Envelope getFullExtent() {
		Envelope env = null;
		if (getHandle() != 0 && this.layerId != -1) {
			double[] envdata = nativeGetFullExtent(getHandle(), this.layerId);
			// Anything other than exactly four values gives null. The four values are passed to
			// the Envelope constructor in the order they are returned.
			if (envdata != null && (envdata.length == 4)) {
				env = new Envelope(envdata[0], envdata[1], envdata[2],
						envdata[3]);
			}
		}
		return env;
	}

	/**
	 * Query the table for features and return as a future.
	 * @param query, A Query instance that defines the search parameters of the query.
	 * @param callback, optional, assign value if asynchronous notification of the completion of the query is required.
	 * @return A future instance that returns a FeatureResult instance.
	 */
	@Override
	public Future<FeatureResult> queryFeatures(final QueryParameters query,
			final CallbackListener<FeatureResult> callback) {
		return TaskExecutor.pool
				.submit(new Callable<FeatureResult>() {

					@Override
					public FeatureResult call() throws Exception {
						return run();
					}

					public FeatureResult run() {
						// A non-empty outStatistics sends the query to the aggregate path, which
						// parses full feature JSON. Any other query returns IDs only.
						if (query.getOutStatistics() != null && query.getOutStatistics().length > 0) {
							return queryStatistics(query, callback);
						}
						return queryFeatureResult(query, callback);
					}
				});
	}

	private FeatureResult queryStatistics(final QueryParameters query,
			final CallbackListener<FeatureResult> callback) {
		FeatureResult result = null;
		try {
			String json = LocalGDBUtil.nativeQueryAggregate(getHandle(),
					layerId, query.toJSON());
			result = FeatureResultParser.parse(json);
			if (callback != null) {
				callback.onCallback(result);
			}
		} catch (Exception e) {
			// With a callback, errors go to onError and the result is null. Without one, they are
			// wrapped in a RuntimeException that surfaces from Future.get().
			if (callback != null) {
				callback.onError(e);
				result = null;
			} else {
				throw new RuntimeException(e);
			}
		}
		return result;
	}

	private FeatureResult queryFeatureResult(final QueryParameters query,
			final CallbackListener<FeatureResult> callback) {
		FeatureResult result = null;
		try {
			long[] oids = LocalGDBUtil.nativeQueryIds(getHandle(), layerId,
					query.toJSON());
			// The query's out spatial reference is stored so that each feature is reprojected as
			// it is iterated.
			result = new FeatureIdResult(this, oids, query.getOutSpatialReference());
			result.setDisplayFieldName(getDisplayField());
			result.setObjectIdFieldName(getObjectIdField());
			result.setFields(getFields());
			if (callback != null) {
				callback.onCallback(result);
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onError(e);
				result = null;
			} else {
				throw new RuntimeException(e);
			}
		}
		return result;
	}

	/**
	 * Query table for object IDs.
	 * @param query, A Query instance that defines the search parameters of the query.
	 * @param callback, optional, assign value if asynchronous notification of the completion of the query is required.
	 * @return A future instance that returns an array of object IDs.
	 */
	@Override
	public Future<long[]> queryIds(final QueryParameters query,
			final CallbackListener<long[]> callback) {
		return TaskExecutor.pool.submit(new Callable<long[]>() {

			@Override
			public long[] call() throws Exception {
				return run();
			}

			public long[] run() {

				long[] oids = null;
				try {
                    oids = LocalGDBUtil.nativeQueryIds(getHandle(), layerId,
							query.toJSON());
					if (callback != null) {
						callback.onCallback(oids);
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e);
						oids = null;
					} else {
						throw new RuntimeException(e);
					}
				}
				return oids;
			}
		});
	}

	/**
	 * Perform a query for related records using predefined relationships in the geodatabase or feature service.
	 * @param relatedQuery, A RelatedQueryParameters instance that defines all the details necessary to perform a search of features related to those defined in a feature table.
	 * @param callback, optional, assign value if asynchronous notification of the completion of the query is required.
	 * @return A future instance that returns a map of related FeatureResult instances.  Keys in the map are the object IDs of the queried features.
	 */
	public Future<Map<Long, FeatureResult>> queryRelated(
			final RelatedQueryParameters relatedQuery,
			final CallbackListener<Map<Long, FeatureResult>> callback) {
		return TaskExecutor.pool
				.submit(new Callable<Map<Long, FeatureResult>>() {

					@Override
					public Map<Long, FeatureResult> call() throws Exception {
						return run();
					}

					public Map<Long, FeatureResult> run() {
						Map<Long, FeatureResult> results = null;
						Relationship rel = findRelationship(relatedQuery
								.getRelationshipId());
						// An unknown relationship id throws before any native call, and the
						// callback is not told.
						if (rel == null) {
							throw new RuntimeException(
									"Relationship ID does not exist.");
						}
						try {
							String json = LocalGDBUtil.nativeRelatedQueryIds(
									getHandle(), layerId,
									relatedQuery.toJSON());
							results = parseRelatedRecords(json,
									rel.getRelatedTable(),relatedQuery.getOutSpatialReference());

							if (callback != null) {
								callback.onCallback(results);
							}
						} catch (Exception e) {
							if (callback != null) {
								callback.onError(e);
								// With a callback, a failure yields an empty map instead of null.
								results = new HashMap<Long, FeatureResult>();
							} else {
								throw new RuntimeException(e);
							}
						}
						return results;
					}
				});
	}

	/**
	 * Linear search by id. Returns null when there are no relationships or no match.
	 */
	private Relationship findRelationship(int rid) {
		if (getRelationships() != null) {
			for (Relationship rel : getRelationships()) {
				if (rel.getId() == rid) {
					return rel;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "GdbFeatureTable [Name=" + getTableName() + ", ID="
				+ getFeatureServiceLayerId() + ", geodatabase="
				+ this.geodatabase + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals: the geodatabase and the layer id.
		result = prime * result
				+ ((geodatabase == null) ? 0 : geodatabase.hashCode());
		result = prime * result + layerId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GdbFeatureTable other = (GdbFeatureTable) obj;
		if (geodatabase == null) {
			if (other.geodatabase != null)
				return false;
		} else if (!geodatabase.equals(other.geodatabase))
			return false;
		if (layerId != other.layerId)
			return false;
		return true;
	}

	public LayerServiceInfo getServiceLayerInfo() {
		return this.serviceLayerInfo;
	}

	Symbol getFeatureSymbol(Feature feature) {
		Symbol symb = null;
		// Returns null when there is no drawing info or no renderer. A null serviceLayerInfo
		// throws here.
		DrawingInfo di = this.serviceLayerInfo.getDrawingInfo();
		if (di != null) {
			Renderer renderer = di.getRenderer();
			if (renderer != null) {
				symb = renderer.getSymbol(feature);
			}
		}

		return symb;
	}

	/**
	 * Returns null when the JSON does not start with an object. On a parse error it returns
	 * whatever features were collected so far.
	 */
	private List<Feature> parseFeatureList(String json)  {
		List<Feature> features = new ArrayList<Feature>();
		try {
			JsonParser jp = JsonUtil.createParser(json);
			if (!JsonUtil.isObjectStart(jp)) {
				return null;
			}

			while (jp.getCurrentToken() != JsonToken.END_OBJECT) {
				String name = jp.getCurrentName();
				JsonToken t = jp.nextToken();

				if (("features" == name) && (t == JsonToken.START_ARRAY)) {

					while (jp.nextToken() != JsonToken.END_ARRAY) {
						Feature feature = parseFeature(jp);

						if (feature != null)
							features.add(feature);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return features;
	}

	/**
	 * A feature is only built when an "attributes" object is present. Other keys are skipped
	 * together with their children.
	 */
	private Feature parseFeature(JsonParser jp)  {
		GdbFeature feature = null;

		if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
			Map<String, Object> attributes = null;
			Geometry geom = null;

			try {
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					String name = jp.getCurrentName();
					jp.nextToken();

					if ("geometry".equals(name)) {
						geom = JsonUtil.parseGeometry(jp);
					} else if ("attributes".equals(name)) {
						attributes = new HashMap<String, Object>();
						JsonUtil.readAttributes(jp, attributes);
					} else {
						jp.skipChildren();
					}
				}
				if (attributes != null) {
					long oid = -1;
					// The object id is taken from the id field only when it is an Integer or a Long.
					// Otherwise it stays -1.
					Object ooid = attributes.get(getObjectIdField());
					if (ooid != null) {
						if (ooid instanceof Integer) {
							oid = (Integer) ooid;
						} else if (ooid instanceof Long) {
							oid = (Long) ooid;
						}
					}
					feature = new GdbFeature(oid, attributes, geom, this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return feature;
	}

	/**
	 * Maps each source objectId to an ID-backed result on the related table. The related features
	 * are read lazily.
	 */
	private Map<Long, FeatureResult> parseRelatedRecords(String json,
			GdbFeatureTable relatedTable, SpatialReference outSR) {
		Map<Long, FeatureResult> relatedRecords = new HashMap<Long, FeatureResult>();
		try {
			JsonParser jp = JsonUtil.createParser(json);
			if (!JsonUtil.isObjectStart(jp)) {
				return null;
			}

			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String name = jp.getCurrentName();
				JsonToken t = jp.nextToken();
				if ("relatedRecordGroups".equals(name)) {
					if (t == JsonToken.START_ARRAY) {
						while (jp.nextToken() != JsonToken.END_ARRAY) {
							// member of group
							long record= -1;
							List<Long> ids = new ArrayList<Long>();
							while (jp.nextToken() != JsonToken.END_OBJECT) {
								String relatedName = jp.getCurrentName();
								jp.nextToken();
								if ("objectId".equals(relatedName)) {
									record = jp.getLongValue();
								} else if ("relatedRecords".equals(relatedName)) {
									if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
										while (jp.nextToken() != JsonToken.END_ARRAY) {
											ids.add(jp.getLongValue());
										}
									} else {
										jp.skipChildren();
									}
								}
							}
							// A group without an objectId is dropped. If the same objectId appears
							// twice, the later group replaces the earlier one.
							if (record != -1) {
								long[] oids = new long[ids.size()];
								int i = 0;
								for (long id : ids) {
									oids[i++] = id;
								}
								FeatureResult features = new FeatureIdResult(
										relatedTable, oids, outSR);
								
								features.setFields(relatedTable.getFields());
								features.setDisplayFieldName(relatedTable.getDisplayField());
								features.setObjectIdFieldName(relatedTable.getObjectIdField());
								relatedRecords.put(record,features);
							}
						}
					} else {
						jp.skipChildren();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return relatedRecords;
	}

	/**
	 * Returns the subset of the given IDs that the native layer reports for this layer.
	 */
	native long[] nativeCheckIDs(long handle, int layerId, long[] oids);
	
	native String nativeGetSchema(long handle, int layerId);

	native String nativeGetAttributes(long handle, int layerId, long eid);

	native byte[] nativeGetGeometry(long handle, int layerId, long eid);

	native boolean nativeAttachmentsEnabled(long handle, int layerId);

	native boolean nativeIsTable(long handle, int layerId);

	native String nativeQueryAttachmentInfos(long handle, int layerId, long eid);

	native byte[] nativeRetrieveAttachment(long handle, int layerId, long eid,
			long aid);

	native long nativeAddAttachment(long handle, int layerId, long eid,
			byte[] data, String contentType, String name);

	native void nativeUpdateAttachment(long handle, int layerId, long eid,
			long aid, byte[] data, String contentType, String name);

	native void nativeDeleteAttachment(long handle, int layerId, long eid,
			long aid);

	native void nativeUpdateAttributes(long handle, int layerId, long eid,
			String json) throws TableException;

	native void nativeUpdateGeometry(long handle, int layerId, long eid,
			byte[] shape) throws TableException;

	native String nativeGetRowId(long handle, int layerId);

	native long[] nativeAddFeature(long handle, int layerId, String json)
			throws TableException;

	native void nativeDeleteRows(long handle, int layerId, long[] eids);

	native long nativeGetRowCount(long handle, int layerId);

	native String nativeGetGlobalId(long handle, int layerId);

	native double[] nativeGetFullExtent(long handle, int layerId);

	native void nativeRevertChanges(long handle, int layerId);

	native String nativeGetInsertedRows(long handle, int layerId,
			boolean idsOnly, long outSRID);

	native String nativeGetDeletedRows(long handle, int layerId,
			boolean idsOnly, long outSRID);

	native String nativeGetChangedRows(long handle, int layerId,
			boolean idsOnly, long outSRID);

	native int nativeGetSpatialReference(long handle, int layerId);

}
