package com.esri.core.tasks.gdb;

import com.esri.core.annotations.Beta;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.internal.util.JsonUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Parameters used for syncing a geodatabase.
 *
 */
@Beta
public class SyncGeodatabaseParameters extends TaskParameters {
    private static final String SYNC_GEODATABASE_INFO_FIELDNAME = "syncGeodatabaseInfo";
	private static final String EDITS_UPLOAD_ID_FIELDNAME = "editsUploadId";
	private static final String REPLICA_ID_FIELDNAME = "replicaID";
	private static final String REPLICA_SERVER_GEN_FIELDNAME = "replicaServerGen";
	private static final String SYNC_MODEL_FIELDNAME = "syncModel";
	private static final String SYNC_DIRECTION_FIELDNAME = "syncDirection";
	private static final String SYNC_LAYERS_FIELDNAME = "syncLayers";
	private static final String ASYNC_FIELDNAME = "async";
	private static final String EDITS_UPLOAD_FORMAT_FIELDNAME = "editsUploadFormat";
	private static final String DATA_FORMAT_FIELDNAME = "dataFormat";

	private static final long serialVersionUID = 1L;

    private SyncGeodatabaseInfo _syncInfo;
	private String _uploadId;

	/**
	 * Constructs a new instance of the class from the information on the geodatabase to sync.
	 *
	 * @param syncInfo The information on the geodatabase to sync.
	 */
	 public SyncGeodatabaseParameters(SyncGeodatabaseInfo syncInfo) {
	     System.out.println("WARNING: SyncGeodatabaseParameters is marked as Beta functionality at the 10.2 release. Please send us your feedback on this functionality through the public forums. Please see license information.");
	     _syncInfo = syncInfo;
	 }
	     
    /**
     * Used only by fromJson, which fills the sync info afterwards; the info stays null if the JSON
     * has no syncGeodatabaseInfo field.
     */
    private SyncGeodatabaseParameters() {
        System.out.println("WARNING: SyncGeodatabaseParameters is marked as Beta functionality at the 10.2 release. Please send us your feedback on this functionality through the public forums. Please see license information.");
    }
    
    /**
     * Returns the id of the replica to sync.
     */
    public String getReplicaId() {
        // All replica accessors delegate to the wrapped info and therefore need it to be non-null.
        return _syncInfo.getReplicaId();
    }
    
    /**
     * Sets the id of the replica to sync.
     */
    public void setReplicaId(String replicaId) {
        _syncInfo.setReplicaId(replicaId);
    }
    
    /**
     * Returns the syncModel.
     */
    public SyncModel getSyncModel() {
        return _syncInfo.getSyncModel();
    }
    
    /**
     * Returns the server generation value of the replica to sync.
     */
    public long getReplicaServerGen() {
        return _syncInfo.getReplicaServerGen();
    }

    /**
     * Sets the server generation value of the replica to sync.
     */
    public void setReplicaServerGen(long replicaServerGen) {
        _syncInfo.setReplicaServerGen(replicaServerGen);
    }

    /**
     * Returns the sync direction describing the direction of the sync.
     */
    public SyncDirection getSyncDirection() {
        return _syncInfo.getSyncDirection();
    }

    /**
     * Sets the sync direction describing the direction of the sync.
     */
    public void setSyncDirection(SyncDirection syncDirection) {
        _syncInfo.setSyncDirection(syncDirection);
    }

    /**
     * Returns the layer-specific data replica information to be synced.
     */
    public LayerSyncInfos getSyncLayers() {
        return _syncInfo.getSyncLayers();
    }

    /**
     * Sets the layer-specific data replica information to be synced.
     */
    public void setSyncLayers(LayerSyncInfos syncLayers) {
        _syncInfo.setSyncLayers(syncLayers);
    }

    /**
     * Returns the sync geodatabase information to be synced.
     */
    public SyncGeodatabaseInfo getSyncInfo() {
        return _syncInfo;
    }
    
	/**
	 * Returns the upload id used to identify the uploaded edits.
	 */
	public String getUploadId() {
		return _uploadId;
	}

	/**
	 * Sets the upload id used to identify the uploaded edits.
	 */
	public void setUploadId(String uploadId) {
		_uploadId = uploadId;
	}

	/**
	 * The request is always asynchronous and uses sqlite for both uploaded edits and returned
	 * data.
	 */
	@Override
	public Map<String,String> generateRequestParams() throws Exception {
		Map<String,String> para = new HashMap<String,String>();
		para.put("f", "json");
		para.put(REPLICA_ID_FIELDNAME, this.getReplicaId());
		// The server generation is sent only for the per-replica model; otherwise it is left out.
		if( this.getSyncModel() == SyncModel.REPLICA ) {
			para.put(REPLICA_SERVER_GEN_FIELDNAME, new Long(this.getReplicaServerGen()).toString());
		}
		para.put(ASYNC_FIELDNAME, "true");
		// The sync direction must be set, because its value is read without a null check.
		para.put(SYNC_DIRECTION_FIELDNAME, this.getSyncDirection().getValue());
		LayerSyncInfos layers = this.getSyncLayers();
		// Layers are sent whenever present, regardless of the sync model.
		if( layers != null ) {
			para.put(SYNC_LAYERS_FIELDNAME, layers.toJson());
		}
		// An empty upload id is treated the same as null and is left out.
		if( _uploadId != null && _uploadId.length() > 0 ) {
			para.put(EDITS_UPLOAD_ID_FIELDNAME, _uploadId);
		}
		para.put(EDITS_UPLOAD_FORMAT_FIELDNAME, "sqlite");
		para.put(DATA_FORMAT_FIELDNAME, "sqlite");
		return para;
	}

	/**
	 * Always reports valid; missing values show up instead as null entries or exceptions when the
	 * parameters are generated.
	 */
	@Override
	public boolean validate() {
		return true;
	}

    public static SyncGeodatabaseParameters fromJson(JsonParser p) throws Exception {
        SyncGeodatabaseParameters syncGeodatabaseParameters = null;
        if(!JsonUtil.isObjectStart(p)) {
            return syncGeodatabaseParameters;
        }
        syncGeodatabaseParameters = new SyncGeodatabaseParameters();
        while (p.nextToken() != JsonToken.END_OBJECT)  {
            String name = p.getCurrentName();
            // move to the value
            p.nextToken();

            // Field names are compared on the name object, so a null current name would throw
            // here.
            if(name.equals(SYNC_GEODATABASE_INFO_FIELDNAME)) {
                syncGeodatabaseParameters._syncInfo = SyncGeodatabaseInfo.fromJson(p);
            } else if(name.equals(EDITS_UPLOAD_ID_FIELDNAME)) {
                syncGeodatabaseParameters._uploadId = p.getCurrentToken() == JsonToken.VALUE_NULL ? null : p.getText();
            } else {
                p.skipChildren();
            }
        }
        return syncGeodatabaseParameters;
    }

    public String toJson() throws IOException {
        StringWriter writer = new StringWriter();
        JsonGenerator gen = JsonUtil.createGenerator(writer);
        gen.writeStartObject();
        gen.writeFieldName(SYNC_GEODATABASE_INFO_FIELDNAME);
        // The nested info is embedded as raw JSON text rather than being re-serialized through
        // this generator.
        gen.writeRawValue(_syncInfo.toJson());

        // optional field
        gen.writeStringField(EDITS_UPLOAD_ID_FIELDNAME, _uploadId);

        gen.writeEndObject();
        gen.close();
        return writer.toString();
    }
}
