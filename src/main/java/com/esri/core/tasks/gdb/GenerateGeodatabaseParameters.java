package com.esri.core.tasks.gdb;

import com.esri.core.annotations.Beta;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.MultiPoint;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.internal.util.JsonUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A parameter object used to generate a local file geodatabase stored on a local
 * device.
 * 
 */
@Beta
public class GenerateGeodatabaseParameters extends TaskParameters {
	/**
	 * These strings are the JSON keys shared by generateRequestParams, toJson and fromJson.
	 * Renaming one breaks the round trip between toJson and fromJson.
	 */
	private static final String REPLICA_SR_FIELD = "replicaSR";
	private static final String REPLICA_OPTIONS_FIELD = "replicaOptions";
	private static final String REPLICA_NAME_FIELD = "replicaName";
	private static final String LAYERS_FIELD = "layers";
	private static final String LAYER_QUERIES_FIELD = "layerQueries";
	private static final String GEOMETRY_FIELD = "geometry";
	private static final String GEOMETRY_TYPE_FIELD = "geometryType";
	private static final String IN_SR_FIELD = "inSR";

	private static final long serialVersionUID = 1L;
	private static final String RETURN_ATTACHMENTS_FIELD = "returnAttachments";
	private static final String SYNC_MODEL_FIELD = "syncModel";
	private static final String DATA_FORMAT_FIELD = "dataFormat";
	private static final String ASYNC_FIELD = "async";
	private static final String TRANSPORT_TYPE_FIELD = "transportType";
	private static final String CLIENT_TIME_FIELD = "clientTime";
	private String _replicaName;
	/**
	 * True selects register mode. Both generateRequestParams and toJson then send only
	 * replicaOptions in place of layers, geometry, spatial references, attachments and sync model.
	 */
	private boolean _isForRegisterGeodatabase = false;
	private String _replicaOptions;
	private int[] _layerIds;
	private LayerQueries _queries;
	private Geometry _replicaExtent;
	private SpatialReference _inSpatialRef;
	private SpatialReference _outSpatialRef;
	private boolean _returnAttachments;
	private SyncModel _syncModel;

	/**
	 * Used only by fromJson, which fills the fields afterwards. Like every constructor, it prints
	 * the Beta warning, so each parse prints it too.
	 */
	private GenerateGeodatabaseParameters() {
		System.out
				.println("WARNING: GenerateGeodatabaseParameters is marked as Beta functionality at the 10.2 release. Please send us your feedback on this functionality through the public forums. Please see license information.");

	}

	/**
	 * Creates a GenerateGeodatabaseParameters object which registers an existing
	 * offline geodatabase with the server.
	 * 
	 * @param syncInfo
	 *            The SyncGeodatabaseInfo object representing an offline file
	 *            geodatabase.
	 */
	public GenerateGeodatabaseParameters(SyncGeodatabaseInfo syncInfo)
			throws IOException {

		System.out
				.println("WARNING: GenerateGeodatabaseParameters is marked as Beta functionality at the 10.2 release. Please send us your feedback on this functionality through the public forums. Please see license information.");

		// Wraps the sync info's JSON as the value of one key, giving text of the form
		// {"registerExistingData":<syncInfo JSON>}. syncInfo must not be null.
		this._replicaOptions = "{\"registerExistingData\":" + syncInfo.toJson(true)
				+ "}";
		this._isForRegisterGeodatabase = true;

	}

	/**
	 * Creates a GenerateGeodatabaseParameters object to generate an offline
	 * geodatabase with the feature data in the given service layers of a map
	 * service or a feature service.
	 * 
	 * 
	 * @param layerIds
	 *            IDs of the feature layers or feature tables in the map
	 *            service/feature service.
	 * @param queries
	 *            A LayerQueries object used to restrict the extracted data.
	 * @param featureCacheExtent
	 *            A geometry representing the extent of the data to be
	 *            extracted.
	 * @param inSpatialRef
	 *            Specifies the reference system of featureCacheExtent.
	 * @param returnAttachments
	 *            Indicates whether attachments should be included in the
	 *            offline geodatabase.
	 * @param syncModel
	 *            Indicates the child version synchronization model.
	 * @param outSpatialRef
	 *            Specifies the spatial reference to be used for the offline
	 *            geodatabase.
	 */

	public GenerateGeodatabaseParameters(int[] layerIds,
			LayerQueries queries, Geometry featureCacheExtent,
			SpatialReference inSpatialRef, boolean returnAttachments,
			SyncModel syncModel, SpatialReference outSpatialRef) {

		System.out
				.println("WARNING: GenerateGeodatabaseParameters is marked as Beta functionality at the 10.2 release. Please send us your feedback on this functionality through the public forums. Please see license information.");

		// The array and geometry are stored by reference, so later changes by the caller show up
		// in requests.
		this._layerIds = layerIds;
		this._queries = queries;
		this._replicaExtent = featureCacheExtent;
		this._inSpatialRef = inSpatialRef;
		this._outSpatialRef = outSpatialRef;
		this._returnAttachments = returnAttachments;
		this._syncModel = syncModel;
	}
	
	/**
	 * Creates a GenerateGeodatabaseParameters object to generate an offline
	 * geodatabase with the feature data in the given service layers of a map
	 * service or a feature service.
	 * 
	 * Note: This constructor does not specify the output spatial reference.
	 * 
	 * @param layerIds
	 *            IDs of the feature layers or feature tables in the map
	 *            service/feature service.
	 * @param queries
	 *            A LayerQueries object used to restrict the extracted data.
	 * @param featureCacheExtent
	 *            A geometry representing the extent of the data to be
	 *            extracted.
	 * @param inSpatialRef
	 *            Specifies the reference system of featureCacheExtent.
	 * @param returnAttachments
	 *            Indicates whether attachments should be included in the
	 *            offline geodatabase.
	 * @param syncModel
	 *            Indicates the child version synchronization model.
	 */
	public GenerateGeodatabaseParameters(int[] layerIds,
			LayerQueries queries, Geometry featureCacheExtent,
			SpatialReference inSpatialRef, boolean returnAttachments,
			SyncModel syncModel) {

		// A null outSpatialRef means replicaSR is left out of both the request and toJson.
		this(layerIds, queries, featureCacheExtent, inSpatialRef,
				returnAttachments, syncModel, null);
	}

	/**
	 * Creates a GenerateGeodatabaseParameters object to generate an offline
	 * geodatabase with the feature data in the given service layers of a map
	 * service or a feature service.
	 * 
	 * Note: This constructor specifies neither a LayerQueries object nor the
	 * output spatial reference.
	 * 
	 * @param layerIds
	 *            IDs of the feature layers or feature tables in the map
	 *            service/feature service.
	 * @param featureCacheExtent
	 *            A geometry representing the extent of the data to be
	 *            extracted.
	 * @param inSpatialRef
	 *            Specifies the reference system of featureCacheExtent.
	 * @param returnAttachments
	 *            Indicates whether attachments should be included in the
	 *            offline geodatabase.
	 * @param syncModel
	 *            Indicates the child version synchronization model.
	 */
	public GenerateGeodatabaseParameters(int[] layerIds, Geometry featureCacheExtent, SpatialReference inSpatialRef, boolean returnAttachments, SyncModel syncModel) {

		this(layerIds, null, featureCacheExtent, inSpatialRef,
				returnAttachments, syncModel, null);
	}
	
	/**
	 * Creates a GenerateGeodatabaseParameters object to generate an offline
	 * geodatabase with the feature data in the given service layers of a map
	 * service or a feature service.
	 * 
	 * Note: This constructor does not specify a LayerQueries object.
	 * 
	 * @param layerIds
	 *            IDs of the feature layers or feature tables in the map
	 *            service/feature service.
	 * @param featureCacheExtent
	 *            A geometry representing the extent of the data to be
	 *            extracted.
	 * @param inSpatialRef
	 *            Specifies the reference system of featureCacheExtent.
	 * @param returnAttachments
	 *            Indicates whether attachments should be included in the
	 *            offline geodatabase.
	 * @param syncModel
	 *            Indicates the child version synchronization model.
	 * @param outSpatialRef
	 *            Specifies the spatial reference to be used for the offline
	 *            geodatabase.
	 */
	public GenerateGeodatabaseParameters(int[] layerIds, Geometry featureCacheExtent, SpatialReference inSpatialRef, boolean returnAttachments, SyncModel syncModel, SpatialReference outSpatialRef) {

		this(layerIds, null, featureCacheExtent, inSpatialRef,
				returnAttachments, syncModel, outSpatialRef);
	}

	/**
	 * In generate mode, _replicaExtent and _syncModel must not be null, since getType and getValue
	 * are called on them. A null or empty replica name is left out.
	 */
	@Override
	public Map<String, String> generateRequestParams() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "json");
		if (_replicaName != null && _replicaName.length() > 0) {
			params.put(REPLICA_NAME_FIELD, _replicaName);
		}
		if (!_isForRegisterGeodatabase) {
			params.put(LAYERS_FIELD, JsonUtil.toJsonArray(_layerIds));
			if (_queries != null && _queries.size() > 0) {
				params.put(LAYER_QUERIES_FIELD, _queries.toJson());
			}
			// The geometry JSON is written without a spatial reference here; its reference travels
			// separately as inSR.
			params.put(GEOMETRY_FIELD, GeometryEngine.geometryToJson(null,
					_replicaExtent));
			params.put(GEOMETRY_TYPE_FIELD,
					JsonUtil.toGeometryTypeString(_replicaExtent.getType()));
			if (_inSpatialRef != null) {
				// The spatial reference is sent by its integer ID only, so an ID of 4326 becomes
				// the string "4326".
				params.put(IN_SR_FIELD,
						new Integer(_inSpatialRef.getID()).toString());
			}
			if (_outSpatialRef != null) {
				params.put(REPLICA_SR_FIELD,
						new Integer(_outSpatialRef.getID()).toString());
			}
			params.put(RETURN_ATTACHMENTS_FIELD, _returnAttachments ? "true"
					: "false");
			params.put(SYNC_MODEL_FIELD, _syncModel.getValue());
		} else {
			params.put(REPLICA_OPTIONS_FIELD, _replicaOptions);
		}
		// These four keys are sent in both modes.
		params.put(TRANSPORT_TYPE_FIELD, "esriTransportTypeUrl");
		params.put(ASYNC_FIELD, "true");
		params.put(DATA_FORMAT_FIELD, "sqlite");
		// Current epoch milliseconds at call time, so two calls never yield equal maps unless they
		// fall in the same millisecond.
		params.put(CLIENT_TIME_FIELD, new Long(System.currentTimeMillis())
				.toString());

		return params;
	}

	@Override
	public boolean validate() {
		return true;
	}

	/**
	 * Sets the replica name.
	 * 
	 * @param featureCacheName
	 */
	public void setFeatureCacheName(String featureCacheName) {
		this._replicaName = featureCacheName;
	}

	/**
	 * Gets the replica name.
	 * 
	 * @return featureCacheName
	 */
	public String getFeatureCacheName() {
		return _replicaName;
	}

	/** @exclude */
	public String toJson() throws Exception {
		StringWriter writer = new StringWriter();
		JsonGenerator g = JsonUtil.createGenerator(writer);
		g.writeStartObject();
		if (_replicaName != null && _replicaName.length() > 0) {
			g.writeStringField(REPLICA_NAME_FIELD, _replicaName);
		}
		if (!_isForRegisterGeodatabase) {
			g.writeFieldName(LAYERS_FIELD);
			// Raw value, so layers is written as a JSON array and not as a quoted string.
			g.writeRawValue(JsonUtil.toJsonArray(_layerIds));
			if (_queries != null && _queries.size() > 0) {
				// Written as a string field, so the layer queries appear as quoted JSON text
				// inside this object.
				g.writeStringField(LAYER_QUERIES_FIELD, _queries.toJson());
			}
			g.writeFieldName(GEOMETRY_FIELD);
			g.writeRawValue(GeometryEngine.geometryToJson(_inSpatialRef,
					_replicaExtent));
			if (_outSpatialRef != null) {
				g.writeNumberField(REPLICA_SR_FIELD, _outSpatialRef.getID());
			}
			g.writeBooleanField(RETURN_ATTACHMENTS_FIELD, _returnAttachments);
			g.writeStringField(SYNC_MODEL_FIELD, _syncModel.getValue());
		} else {
			g.writeStringField(REPLICA_OPTIONS_FIELD, _replicaOptions);
		}
		g.writeEndObject();
		// Closing flushes the generator into the writer; reading the writer before this could
		// return partial text.
		g.close();
		return writer.toString();
	}

	/** @exclude */
	public static GenerateGeodatabaseParameters fromJson(JsonParser jp)
			throws Exception {

		// Returns null unless the parser is at an object start. Unknown keys are skipped whole.
		GenerateGeodatabaseParameters gdbParams;
		if (!JsonUtil.isObjectStart(jp)) {
			gdbParams = null;
		} else {
			gdbParams = new GenerateGeodatabaseParameters();
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String name = jp.getCurrentName();
				jp.nextToken();
				if (name.equals(REPLICA_NAME_FIELD)) {
					gdbParams._replicaName = jp.getText();
				} else if (name.equals(REPLICA_OPTIONS_FIELD)) {
					gdbParams._replicaOptions = jp.getText();
					// The presence of replicaOptions alone switches the parsed object into
					// register mode.
					gdbParams._isForRegisterGeodatabase = true;
				} else if (name.equals(LAYERS_FIELD)) {

					ArrayList<Integer> items = new ArrayList<Integer>();

					while (jp.nextToken() != JsonToken.END_ARRAY) {
						items.add(jp.getIntValue());
					}

					// Copies the boxed list into the int array. An empty list gives a zero-length
					// array, not null.
					gdbParams._layerIds = new int[items.size()];
					for (int i = 0; i < items.size(); i++) {
						gdbParams._layerIds[i] = items.get(i);
					}

				} else if (name.equals(LAYER_QUERIES_FIELD)) {
					gdbParams._queries = LayerQueries.fromJson(jp);
				} else if (name.equals(GEOMETRY_FIELD)) {

					// The geometry's embedded spatial reference becomes _inSpatialRef, mirroring
					// toJson, which writes _inSpatialRef into the geometry.
					MapGeometry mapGeom = GeometryEngine.jsonToGeometry(jp);
					gdbParams._replicaExtent = mapGeom.getGeometry();
					gdbParams._inSpatialRef = mapGeom.getSpatialReference();
				} else if (name.equals(REPLICA_SR_FIELD)) {
					// replicaSR is read back as an integer ID, the same form toJson writes.
					gdbParams._outSpatialRef = SpatialReference.create(jp
							.getIntValue());
				} else if (name.equals(RETURN_ATTACHMENTS_FIELD)) {
					gdbParams._returnAttachments = jp.getBooleanValue();
				} else if (name.equals(SYNC_MODEL_FIELD)) {
					gdbParams._syncModel = SyncModel.fromString(jp.getText());
				} else {
					jp.skipChildren();
				}
			}
		}
		return gdbParams;
	}

	/** @exclude */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ (_inSpatialRef == null ? 0 : _inSpatialRef.getID());
		result = prime * result
				+ (_outSpatialRef == null ? 0 : _outSpatialRef.getID());
		result = prime * result + (_isForRegisterGeodatabase ? 1231 : 1237);
		result = prime * result + Arrays.hashCode(_layerIds);
		result = prime * result + (_queries == null ? 0 : _queries.hashCode());
		result = prime
				* result
				+ (_replicaExtent == null ? 0
						: generateGeometryHashcode(_replicaExtent));
		result = prime * result
				+ (_replicaName == null ? 0 : _replicaName.hashCode());
		result = prime * result
				+ (_replicaOptions == null ? 0 : _replicaOptions.hashCode());
		result = prime * result + (_returnAttachments ? 1231 : 1237);
		result = prime * result + (_syncModel == null ? 0 : _syncModel.hashCode());
		return result;
	}

	/** @exclude */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GenerateGeodatabaseParameters other = (GenerateGeodatabaseParameters) obj;
		if (_inSpatialRef == null) {
			if (other._inSpatialRef != null)
				return false;
		} else if (other._inSpatialRef == null || _inSpatialRef.getID() != other._inSpatialRef.getID())
			return false;
		if (_outSpatialRef == null) {
			if (other._outSpatialRef != null)
				return false;
		} else if (other._outSpatialRef == null || _outSpatialRef.getID() != other._outSpatialRef.getID())
			return false;
		if (_isForRegisterGeodatabase != other._isForRegisterGeodatabase)
			return false;
		if (!Arrays.equals(_layerIds, other._layerIds))
			return false;
		if (_queries == null) {
			if (other._queries != null)
				return false;
		} else if (!_queries.equals(other._queries))
			return false;
		if (_replicaExtent == null) {
			if (other._replicaExtent != null)
				return false;
		} else if (!_replicaExtent.equals(other._replicaExtent))
			return false;
		if (_replicaName == null) {
			if (other._replicaName != null)
				return false;
		} else if (!_replicaName.equals(other._replicaName))
			return false;
		if (_replicaOptions == null) {
			if (other._replicaOptions != null)
				return false;
		} else if (!_replicaOptions.equals(other._replicaOptions))
			return false;
		if (_returnAttachments != other._returnAttachments)
			return false;
		if (_syncModel != other._syncModel)
			return false;
		return true;
	}

	/**
	 * Hashes only vertex coordinates, in order. A MultiPath or MultiPoint uses every point, and an
	 * Envelope uses its four corners. Any other geometry is cast to Point. Null gives 1.
	 */
	private int generateGeometryHashcode(Geometry replicaExtent) {

		int prime = 31;
		int result = 1;
		if (replicaExtent != null) {
			if (replicaExtent instanceof MultiPath) {
				MultiPath multiPath = (MultiPath) replicaExtent;
				for (int i = 0; i < multiPath.getPointCount(); i++) {
					result = generatePointHashCode(prime, result,
							multiPath.getPoint(i));
				}
			} else if (replicaExtent instanceof MultiPoint) {
				MultiPoint multiPoint = (MultiPoint) replicaExtent;
				for (int i = 0; i < multiPoint.getPointCount(); i++) {
					result = generatePointHashCode(prime, result,
							multiPoint.getPoint(i));
				}
			} else if (replicaExtent instanceof Envelope) {
				Envelope envelope = (Envelope) replicaExtent;
				result = generatePointHashCode(prime, result,
						envelope.getUpperLeft());
				result = generatePointHashCode(prime, result,
						envelope.getUpperRight());
				result = generatePointHashCode(prime, result,
						envelope.getLowerLeft());
				result = generatePointHashCode(prime, result,
						envelope.getLowerRight());
			} else {
				Point point = (Point) replicaExtent;
				result = generatePointHashCode(prime, result, point);
			}
		}

		return result;
	}

	/**
	 * The x and y hashes are added, so swapping them gives the same value: from result 1, (1,2)
	 * and (2,1) both give 31 + h(1) + h(2).
	 */
	private int generatePointHashCode(int prime, int result, Point point) {
		result = prime * result
				+ Double.valueOf(point.getX()).hashCode()
				+ Double.valueOf(point.getY()).hashCode();
		return result;
	}

}
