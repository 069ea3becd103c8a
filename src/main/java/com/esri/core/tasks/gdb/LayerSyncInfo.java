package com.esri.core.tasks.gdb;

import com.esri.core.annotations.Beta;
import com.esri.core.internal.util.JsonUtil;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * {@linkplain LayerSyncInfo} represents layer versions as well as the sync
 * direction.
 * 
 * @beta
 */
@Beta
public class LayerSyncInfo {
  /**
   * -1 marks a layer id that was never set or parsed.
   */
  private int _layerId = -1;
  private long _serverGen = 0;
  private long _clientGen = 0;
  /**
   * No default is set; toJson throws NullPointerException until a direction is set or parsed.
   */
  private SyncDirection _syncDirection;

  // Field names for serialization/deserialization.
  private static final String ID_FIELDNAME = "id";
  private static final String SERVER_GEN_FIELDNAME = "serverGen";
  private static final String CLIENT_GEN_FIELDNAME = "clientGen";
  private static final String SYNC_DIRECTION_FIELDNAME = "syncDirection";

  /**
   * Gets the ID of the layer.
   * 
   * @return the layer ID
   */
  public int getLayerId() {
    return _layerId;
  }

  /**
   * Sets the ID of the layer.
   * 
   * @param layerId
   *          the layer ID
   */
  public void setLayerId(int layerId) {
    this._layerId = layerId;
  }

  /**
   * Gets the server version of the layer.
   * 
   * @return the server version
   */
  public long getServerGen() {
    return _serverGen;
  }

  /**
   * Sets the server version of the layer, as an 8 byte value (long).
   * 
   * @param serverGen
   *          the server version
   */
  public void setServerGen(long serverGen) {
    this._serverGen = serverGen;
  }

  /**
   * Gets the client version of the layer.
   * 
   * @return the client version
   */
  public long getClientGen() {
    return _clientGen;
  }

  /**
   * Sets the client version of the layer, as an 8 byte value (long).
   * 
   * @param clientGen
   *          the client version
   */
  public void setClientGen(long clientGen) {
    this._clientGen = clientGen;
  }

  /**
   * Gets the synchronization direction for a layer during a two-way
   * synchronization operation. To learn more, see {@linkplain SyncDirection}.
   * 
   * @return a reference to {@linkplain SyncDirection}
   */
  public SyncDirection getSyncDirection() {
    return _syncDirection;
  }

  /**
   * Sets the synchronization direction for a layer during a two-way
   * synchronization operation. To learn more, see {@linkplain SyncDirection}.
   * 
   * @param syncDirection
   *          the synchronization direction
   */
  public void setSyncDirection(SyncDirection syncDirection) {
    this._syncDirection = syncDirection;
  }

  void toJson(JsonGenerator gen) throws JsonGenerationException, IOException {
    gen.writeStartObject();
    gen.writeNumberField(ID_FIELDNAME, _layerId);
    gen.writeNumberField(SERVER_GEN_FIELDNAME, _serverGen);
    gen.writeNumberField(CLIENT_GEN_FIELDNAME, _clientGen);
    // Requires a non-null sync direction, as noted above.
    gen.writeStringField(SYNC_DIRECTION_FIELDNAME, _syncDirection.getValue());
    gen.writeEndObject();
  }

  /**
   * Deserializes JSON into a newly created instance of this class
   * 
   * @param jsonParser
   *          the JSON parser positioned at the layer synchronization
   *          information
   * @return a new instance of LayerSyncInfo created from the provided parser
   * @throws Exception
   */
  public static LayerSyncInfo fromJson(JsonParser jsonParser) throws Exception {
    System.out.println("WARNING: " + LayerSyncInfo.class.getSimpleName()
        + " is marked as "
        + "Beta"
        + " functionality at the 10.2 release. "
        + "Please send us your feedback on this functionality through the "
        + "public forums. Please see license information.");
    LayerSyncInfo syncInfo = null;
    // Returns null when the parser is not at an object start; otherwise fields missing from the JSON keep their
    // defaults of -1 and 0.
    if (JsonUtil.isObjectStart(jsonParser)) {
      syncInfo = new LayerSyncInfo();
      while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
        String propName = jsonParser.getCurrentName();
        jsonParser.nextToken();

        if (ID_FIELDNAME.equals(propName)) {
          syncInfo._layerId = jsonParser.getIntValue();
        } else if (SERVER_GEN_FIELDNAME.equals(propName)) {
          syncInfo._serverGen = jsonParser.getLongValue();
        } else if (CLIENT_GEN_FIELDNAME.equals(propName)) {
          syncInfo._clientGen = jsonParser.getLongValue();
        } else if (SYNC_DIRECTION_FIELDNAME.equals(propName)) {
          // The result depends on SyncDirection.fromString and may be null for unexpected text,
          // which would make a later toJson call fail.
          syncInfo._syncDirection = SyncDirection.fromString(jsonParser.getText());
        } else {
          // Unknown fields are skipped along with any nested content, so extra server fields do
          // not break parsing.
          jsonParser.skipChildren();
        }
      }
    }

    return syncInfo;
  }
}
