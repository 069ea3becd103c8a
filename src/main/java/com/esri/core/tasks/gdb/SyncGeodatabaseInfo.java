package com.esri.core.tasks.gdb;

import com.esri.core.annotations.Beta;
import com.esri.core.internal.util.JsonUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The information on the geodatabase to sync as an input or the information returned as an output 
 * after syncing.
 *
 */
@Beta
public class SyncGeodatabaseInfo {
	private static final String REPLICA_ID_FIELDNAME = "replicaID";
	private static final String REPLICA_SERVER_GEN_FIELDNAME = "replicaServerGen";
	private static final String REPLICA_CLIENT_GEN_FIELDNAME = "replicaClientGen";
	private static final String SYNC_DIRECTION_FIELDNAME = "syncDirection";
	private static final String SYNC_MODEL_FIELDNAME = "syncModel";
	private static final String SYNC_LAYERS_FIELDNAME = "syncLayers";
	private static final String REF_REPLICA_ID_FIELDNAME = "refReplicaId";
	private static final String REF_REPLICA_SERVER_GEN_FIELDNAME = "refReplicaServerGen";
	private static final String REF_LAYER_SERVER_GENS_FIELDNAME = "refLayerServerGens";
	
	private String _replicaId;
	private long   _replicaServerGen;
	private long _replicaClientGen;
	private SyncDirection _syncDirection;
	private LayerSyncInfos _syncLayers;
	private SyncModel _syncModel;
	
	/**
	 * Returns the id of the replica to sync.
	 */
	public String getReplicaId() {
		return _replicaId;
	}
	/**
	 * Sets the id of the replica to sync.
	 */
	public void setReplicaId(String replicaId) {
		this._replicaId = replicaId;
	}
	/**
	 * Returns the server generation value of the replica to sync.
	 */
	public long getReplicaServerGen() {
		return _replicaServerGen;
	}
	/**
	 * Sets the server generation value of the replica to sync.
	 */
	public void setReplicaServerGen(long replicaServerGen) {
		this._replicaServerGen = replicaServerGen;
	}

	/**
	 * Returns the client generation value of the replica to sync.
	 */
    public long getReplicaClientGen() {
        return _replicaClientGen;
    }
    
    /**
     * Sets the client generation of the replica to sync.
     */
    public void setReplicaClientGen(long replicaClientGen) {
        this._replicaClientGen = replicaClientGen;
    }

	/**
	 * Returns the sync direction describing the direction of the sync.
	 */
	public SyncDirection getSyncDirection() {
	    return _syncDirection;
	}

    /**
     * Sets the sync direction describing the direction of the sync.
     */
	public void setSyncDirection(SyncDirection syncDirection) {
        this._syncDirection = syncDirection;
    }
	
	/**
	 * Returns the layer-specific data replica information to be synced.
	 */
    public LayerSyncInfos getSyncLayers() {
        return _syncLayers;
    }
    
    /**
     * Sets the layer-specific data replica information to be synced.
     */
    public void setSyncLayers(LayerSyncInfos syncLayers) {
        this._syncLayers = syncLayers;
    }

    /**
     * Returns the sync model describing how layers sync.
     */
    public SyncModel getSyncModel() {
        return _syncModel;
    }

    /**
     * Sets the sync model describing how layers sync.
     */
    public void setSyncModel(SyncModel syncModel) {
        this._syncModel = syncModel;
    }

	/**
	 * Returns null when the parser is not at an object start; unknown fields and their children
	 * are skipped.
	 */
	public static SyncGeodatabaseInfo fromJson(JsonParser p) throws Exception {
        System.out.println("WARNING: SyncGeodatabaseInfo is marked as Beta functionality at the 10.2 release. Please send us your feedback on this functionality through the public forums. Please see license information.");
		SyncGeodatabaseInfo syncGeodatabaseInfo = null;
	    if(!JsonUtil.isObjectStart(p)) {
	    	return syncGeodatabaseInfo;
	    }
	    syncGeodatabaseInfo = new SyncGeodatabaseInfo();
        // move to the next field
	    while (p.nextToken() != JsonToken.END_OBJECT)  {
            String name = p.getCurrentName();
            // move to the value
        	p.nextToken();
            // The field name is read before the parser moves on to the value, so name and value
            // stay paired.
            if(REPLICA_ID_FIELDNAME.equals(name)) {
            	syncGeodatabaseInfo._replicaId = p.getText();
            } else if(REPLICA_SERVER_GEN_FIELDNAME.equals(name)) {
                syncGeodatabaseInfo._replicaServerGen = p.getLongValue();
            } else if(REPLICA_CLIENT_GEN_FIELDNAME.equals(name)) {
                syncGeodatabaseInfo._replicaClientGen = p.getLongValue();
            } else if(SYNC_DIRECTION_FIELDNAME.equals(name)) {
                // An unrecognized direction or model string leaves the field null, which toJson
                // later dereferences.
                syncGeodatabaseInfo._syncDirection = SyncDirection.fromString(p.getText());
            } else if(SYNC_MODEL_FIELDNAME.equals(name)) {
                syncGeodatabaseInfo._syncModel = SyncModel.fromString(p.getText());
            } else if(SYNC_LAYERS_FIELDNAME.equals(name)) {
                syncGeodatabaseInfo._syncLayers = LayerSyncInfos.fromJson(p);
            } else {
            	p.skipChildren();
            }
	    }
		return syncGeodatabaseInfo;
    }

	public String toJson() throws IOException {
	    return toJson(false);
	}
	
	/**
	 * The register form writes only the reference replica id plus either the replica server
	 * generation (perReplica) or the layer generations; the sync form also writes the model and
	 * direction.
	 */
	String toJson(boolean forRegisterGeodatabase) throws IOException {
		StringWriter writer = new StringWriter();
		JsonGenerator gen = JsonUtil.createGenerator(writer);
		gen.writeStartObject();
        if(forRegisterGeodatabase) {
            gen.writeStringField(REF_REPLICA_ID_FIELDNAME, _replicaId);
            // Any model other than REPLICA, including null, takes the per-layer branch, which
            // needs non-null sync layers.
            if(SyncModel.REPLICA == _syncModel) {
                gen.writeNumberField(REF_REPLICA_SERVER_GEN_FIELDNAME, _replicaServerGen);
            } else {
                gen.writeFieldName(REF_LAYER_SERVER_GENS_FIELDNAME);
                gen.writeRawValue(_syncLayers.toJson());
            }
        } else {
    		gen.writeStringField(REPLICA_ID_FIELDNAME, _replicaId);
    		// Sync model and direction must be set, because their values are read without a null
    		// check.
    		gen.writeStringField(SYNC_MODEL_FIELDNAME, _syncModel.getValue());
    		gen.writeStringField(SYNC_DIRECTION_FIELDNAME, _syncDirection.getValue());
    		// Per-replica sync sends both generation numbers and no layer list; per-layer sync
    		// sends only the layer list.
    		if(SyncModel.REPLICA == _syncModel) {
    			gen.writeNumberField(REPLICA_SERVER_GEN_FIELDNAME, _replicaServerGen);
    			gen.writeNumberField(REPLICA_CLIENT_GEN_FIELDNAME, _replicaClientGen);
    		} else {
    			gen.writeFieldName(SYNC_LAYERS_FIELDNAME);
    			gen.writeRawValue(_syncLayers.toJson());
    		}
        }
		gen.writeEndObject();
		gen.close();
		return writer.toString();
	}
}
