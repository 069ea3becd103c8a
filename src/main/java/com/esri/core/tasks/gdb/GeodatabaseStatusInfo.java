package com.esri.core.tasks.gdb;

import com.esri.core.annotations.Beta;
import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.io.handler.RequestHandlerFactory;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.ServerError;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * {@linkplain GeodatabaseStatusInfo} represents the geodatabase sync/replica
 * status. This class reports on the completion status of the asynchronous calls
 * from {@link GeodatabaseTask}.
 * 
 * @beta
 */
@Beta
public class GeodatabaseStatusInfo {

  private String _replicaName;
  /**
   * -1 marks an unknown generation; toJson writes replicaServerGen only when the value is above
   * -1, so 0 is still written.
   */
  private long _replicaServerGen = -1;
  private HashMap<Integer, Long> _layerServerGens = new HashMap<Integer, Long>();
  private long _submissionTime;
  private long _lastUpdateTime;
  /**
   * A fresh instance reports PENDING until a status field or an error is parsed.
   */
  private Status _status = Status.PENDING;
  private String _resultUrl;
  private String _updateUrl;
  /**
   * NORMAL is the default because fromString maps any text other than the no-edits and register
   * data values to NORMAL.
   */
  private ResponseType _responseType = ResponseType.NORMAL;
  private ServerError _error;
  private static final String REPLICA_NAME_FIELD = "replicaName";
  private static final String REPLICA_SERVER_GEN_FIELD = "replicaServerGen";
  private static final String LAYER_SERVER_GENS_FIELD = "layerServerGens";
  private static final String SUBMISSION_TIME_FIELD = "submissionTime";
  private static final String LAST_UPDATED_TIME_FIELD = "lastUpdatedTime";
  private static final String STATUS_FIELD = "status";
  private static final String RESULT_URL_FIELD = "resultUrl";
  private static final String RESPONSE_TYPE_FIELD = "responseType";
  private static final String UPDATE_URL_FIELD = "updateUrl";

  /**
   * Constructs a new instance of GeodatabaseStatusInfo using the provided
   * exception that caused an error
   * 
   * @param e
   *          the exception
   */
  public GeodatabaseStatusInfo(Exception e) {
    System.out.println("WARNING: " + GeodatabaseStatusInfo.class.getSimpleName() + " is marked as Beta"
        + " functionality at the 10.2 release. Please send us your feedback on this functionality through the public forums. Please see license information.");
    _error = new ServerError(e);
    // An instance built from an exception is already in a final state, so a poller that treats
    // FAILED as complete stops at once.
    _status = Status.FAILED;
  }

  /**
   * Constructs a new instance using provided update URL
   * 
   * @param updateUrl
   *          the update URL which provides information on the progression of
   *          the on-going task
   */
  GeodatabaseStatusInfo(String updateUrl) {
    System.out.println("WARNING: " + GeodatabaseStatusInfo.class.getSimpleName() + " is marked as Beta"
        + " functionality at the 10.2 release. Please send us your feedback on this functionality through the public forums. Please see license information.");
    _updateUrl = updateUrl;

    // Without an update URL the operation cannot be polled, so the instance is marked FAILED
    // instead of staying PENDING.
    if (_updateUrl == null) {
      _error = new ServerError(
          "Part of the request or sync. process has failed and no status url is available.");
      _status = Status.FAILED;
    }
  }

  private GeodatabaseStatusInfo() {
    System.out.println("WARNING: " + GeodatabaseStatusInfo.class.getSimpleName() + " is marked as Beta"
        + " functionality at the 10.2 release. Please send us your feedback on this functionality through the public forums. Please see license information.");
  }

  /**
   * Deserializes JSON into a newly created instance of this class
   * 
   * @param parser
   *          the JSON parser positioned at a geodatabase sync status
   * @return a new instance of GeodatabaseStatusInfo created from the provided
   *         parser
   * @throws Exception
   */
  public static GeodatabaseStatusInfo fromJson(JsonParser parser) throws Exception {
    GeodatabaseStatusInfo geodatabaseStatusInfo = null;
    // Returns null when the parser is not at an object start, so callers must handle a null result.
    if (JsonUtil.isObjectStart(parser)) {
      geodatabaseStatusInfo = new GeodatabaseStatusInfo();
      fromJsonInternal(parser, geodatabaseStatusInfo);
    }

    return geodatabaseStatusInfo;
  }

  /**
   * Returns the name of the related geodatabase for this synchronization
   * operation.
   * 
   * @return the replica name
   */
  public String getGeodatabaseName() {
    return _replicaName;
  }

  /**
   * Returns the geodatabase replica version.
   * 
   * @return the replica version
   */
  long getReplicaServerGen() {
    return _replicaServerGen;
  }

  /**
   * Returns the versions of the layers participating in the asynchronous
   * operation.
   * 
   * @return the layer versions
   */
  Map<Integer, Long> getLayerServerGens() {
    // This is the live map, not a copy; parseLayerInfo adds entries through this getter.
    return _layerServerGens;
  }

  /**
   * Return the value of the operation's submission time as the number of
   * milliseconds that have elapsed since January 1, 1970, 00:00:00 GMT.
   * 
   * @return the submission time
   */
  public long getSubmissionTime() {
    return _submissionTime;
  }

  /**
   * Return the value of the operation's last updated time as the number of
   * milliseconds that have elapsed since January 1, 1970, 00:00:00 GMT.
   * 
   * @return the last updated time
   */
  public long getLastUpdatedTime() {
    return _lastUpdateTime;
  }

  /**
   * Returns an object representing the current status of the synchronization
   * task.
   * 
   * @return the geodatabase status
   */
  public Status getStatus() {
    return _status;
  }

  /**
   * Returns the URL of the operation's result.
   * 
   * @return the result URL
   */
  public String getResultUrl() {
    return _resultUrl;
  }

  /**
   * Returns a URL that can be used to check the progress of the offline
   * synchronization task.
   * 
   * @return the update URL
   */
  public String getUpdateUrl() {
    return _updateUrl;
  }

  public void setUpdateUrl(String url) {
    _updateUrl = url;
  }

  /**
   * Returns the type of response. Valid types are currently "normal",
   * "registerdata" and "no edits".
   * 
   * @return the response type
   */
  ResponseType getResponseType() {
    return _responseType;
  }

  /**
   * Indicates there were no edits for the replica(s).
   * 
   * @return true if there are no edits for the replica(s), false otherwise
   */
  public boolean hasNoEdits() {
    return _responseType == ResponseType.NO_EDITS;
  }

  /**
   * If an error occurred, this value contains {@linkplain ServerError}
   * information.
   * <P>
   * Could return null if not supported by server
   * 
   * @return the geodatabase sync error
   */
  public ServerError getError() {
    return _error;
  }

  /**
   * Indicates whether the synchronization has successfully completed.
   * 
   * @return true upon successful completion, false otherwise
   */
  public boolean succeeded() {
    // COMPLETED_WITH_ERRORS does not count as success here, even though the poll helper treats it
    // as a finished state.
    return Status.COMPLETED == _status;
  }

  /**
   * Fetches updated status information pertaining to asynchronous operation
   * execution.
   * 
   * @param userCredentials
   *          the user credentials
   * @throws Exception
   */
  public void updateFromResult(UserCredentials userCredentials) throws Exception {
    // A register data response is another characteristic affecting the final
    // result. In this case, a callback performed to obtain the final result.
    if (_responseType == ResponseType.REGISTER_DATA) {
      // Call the end-point to fetch the updated GeodatabaseStatusInfo
      String token = RequestHandlerFactory.create(_resultUrl, userCredentials);
      JsonParser parser = RequestHandler.getParser(_resultUrl, null, token);
      try {
        if (parser != null && JsonUtil.isObjectStart(parser)) {
          // Fields absent from the new response keep their earlier values, and layer generations
          // are added to the existing map rather than replacing it.
          fromJsonInternal(parser, this);
        }
      } finally {
        if (parser != null) {
          parser.close();
        }
      }
    }
  }

  /**
   * Serializes this GeodatabaseStatusInfo to json string
   * 
   * @throws IOException
   */
  public String toJson() throws IOException {
    StringWriter writer = new StringWriter();
    JsonGenerator generator = JsonUtil.createGenerator(writer);
    // Though not all data members are serialized by our API, this is for
    // consistent marshalling and unmarshalling.
    generator.writeStartObject();
    // NORMAL serializes as an empty string, which fromString reads back as NORMAL.
    generator.writeStringField(RESPONSE_TYPE_FIELD, _responseType.getValue());
    if (_replicaServerGen > -1) {
      generator.writeNumberField(REPLICA_SERVER_GEN_FIELD, _replicaServerGen);
    }

    if (!_layerServerGens.isEmpty()) {
      generator.writeFieldName(LAYER_SERVER_GENS_FIELD);
      generator.writeStartArray();
      // Entries are written in HashMap iteration order, so layer order in the output is not
      // stable.
      for (final Integer layerId : _layerServerGens.keySet()) {
        generator.writeStartObject();
        generator.writeNumberField("id", layerId);
        generator.writeNumberField("serverGen", _layerServerGens.get(layerId));
        generator.writeEndObject();
      }
      generator.writeEndArray();
    }
    // Null URLs and a null replica name are still written, so the field names are present on every
    // round trip.
    generator.writeStringField(RESULT_URL_FIELD, _resultUrl);
    generator.writeStringField(REPLICA_NAME_FIELD, _replicaName);
    generator.writeNumberField(SUBMISSION_TIME_FIELD, _submissionTime);
    generator.writeNumberField(LAST_UPDATED_TIME_FIELD, _lastUpdateTime);
    // A status text that Status does not know was read as null, and is written as null.
    generator.writeStringField(STATUS_FIELD, _status == null ? null : _status.getValue());
    generator.writeStringField(UPDATE_URL_FIELD, _updateUrl);
    generator.writeEndObject();
    generator.close();
    return writer.toString();
  }

  private static void fromJsonInternal(JsonParser parser,
      GeodatabaseStatusInfo geodatabaseStatusInfo) throws Exception {
    // Expects the parser to sit on START_OBJECT; each loop reads a field name and then moves onto
    // its value.
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String propName = parser.getCurrentName();
      parser.nextToken();

      if (propName.equals(REPLICA_NAME_FIELD)) {
        geodatabaseStatusInfo._replicaName = parser.getText();
      } else if (propName.equals(REPLICA_SERVER_GEN_FIELD)) {
        geodatabaseStatusInfo._replicaServerGen = parser.getLongValue();
      } else if (propName.equals(LAYER_SERVER_GENS_FIELD)) {
        // layerServerGens may arrive as a JSON array or as a string that holds an encoded array,
        // and both forms are handled.
        if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
          parseLayerInfo(parser, geodatabaseStatusInfo);
        } else if (parser.getCurrentToken() == JsonToken.VALUE_STRING) {
          JsonParser layersParser = JsonUtil.createParser(parser.getText());
          layersParser.nextToken();
          if (layersParser.getCurrentToken() == JsonToken.START_ARRAY) {
            parseLayerInfo(layersParser, geodatabaseStatusInfo);
          }
          layersParser.close();
        }
      } else if (propName.equals(SUBMISSION_TIME_FIELD)) {
        geodatabaseStatusInfo._submissionTime = parser.getLongValue();
      } else if (propName.equals(LAST_UPDATED_TIME_FIELD)) {
        geodatabaseStatusInfo._lastUpdateTime = parser.getLongValue();
      } else if (propName.equals(STATUS_FIELD)) {
        // An unrecognized status text yields null, and the poll helper then treats the operation
        // as not complete.
        geodatabaseStatusInfo._status = Status.fromString(parser.getText());
      } else if (propName.equals(RESULT_URL_FIELD)) {
        geodatabaseStatusInfo._resultUrl = parser.getText();
      } else if (propName.equals(UPDATE_URL_FIELD)) {
        geodatabaseStatusInfo._updateUrl = parser.getText();
      } else if (propName.equals(RESPONSE_TYPE_FIELD)) {
        geodatabaseStatusInfo._responseType = ResponseType.fromString(parser.getText());
      } else if (propName.equals("error")) {
        // Any error object forces FAILED, whatever the status field said, and a status field read
        // later overwrites it.
        geodatabaseStatusInfo._error = ServerError.fromJson(parser);
        geodatabaseStatusInfo._status = Status.FAILED;
      } else {
        parser.skipChildren();
      }
    }
  }

  private static void parseLayerInfo(JsonParser parser, GeodatabaseStatusInfo geodatabaseStatusInfo)
      throws IOException, JsonParseException {
    while (parser.nextToken() != JsonToken.END_ARRAY) {
      if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
        int layerId = -1;
        long serverGen = -1;
        while (parser.nextToken() != JsonToken.END_OBJECT) {
          String propName = parser.getCurrentName();
          parser.nextToken();

          if ("id".equals(propName)) {
            layerId = parser.getIntValue();
          } else if ("serverGen".equals(propName)) {
            serverGen = parser.getLongValue();
          } else {
            parser.skipChildren();
          }
        }

        // An entry with a missing id is stored under -1, and a missing serverGen is stored as -1;
        // a duplicate id overwrites the earlier value.
        geodatabaseStatusInfo.getLayerServerGens().put(new Integer(layerId), new Long(serverGen));
      }
    }
  }

  enum ResponseType {
    NO_EDITS("esriReplicaResponseTypeNoEdits"), REGISTER_DATA(
        "esriReplicaResponseTypeRegisterData"), NORMAL("");

    private String _value;

    ResponseType(String value) {
      _value = value;
    }

    public String getValue() {
      return _value;
    }

    /**
     * Any text other than the no-edits and register data values is NORMAL.
     */
    public static ResponseType fromString(String text) {
      if (NO_EDITS.getValue().equals(text)) {
        return NO_EDITS;
      }
      if (REGISTER_DATA.getValue().equals(text)) {
        return REGISTER_DATA;
      }
      return NORMAL;
    }

    @Override
    public String toString() {
      return _value;
    }
  };

  /**
   * Enumeration of geodatabase status information.
   * 
   */
  public enum Status {
    /**
     * The operation is pending.
     */
    PENDING("Pending"),
    /**
     * The operation is in progress.
     */
    IN_PROGRESS("InProgress"),
    /**
     * The operation is completed.
     */
    COMPLETED("Completed"),
    /**
     * The operation has failed.
     */
    FAILED("Failed"),
    /**
     * The import of the changes has failed.
     */
    FAILED_IMPORT_CHANGES("Failed ImportChanges"),
    /**
     * The changes are being exported.
     */
    EXPORT_CHANGES("ExportChanges"),
    /**
     * The data is being exported.
     */
    EXPORTING_DATA("ExportingData"),
    /**
     * A snapshot is being exported.
     */
    EXPORTING_SNAPSHOT("ExportingSnapshot"),
    /**
     * The attachments are being exported.
     */
    EXPORT_ATTACHMENTS("ExportAttachments"),
    /**
     * The attachments are being imported.
     */
    IMPORT_ATTACHMENTS("ImportAttachments"),
    /**
     * The replica is being provisioned.
     */
    PROVISIONING_REPLICA("ProvisioningReplica"),
    /**
     * The replica is getting unregistered.
     */
    UNREGISTERING_REPLICA("UnRegisteringReplica"),
    /**
     * Replicas were provisioned with errors.
     */
    COMPLETED_WITH_ERRORS("CompletedWithErrors");

    private String _value;

    Status(String text) {
      this._value = text;
    }

    /**
     * Returns the string representation of this enum value.
     * 
     * @return the string representation of this enum value
     */
    public String getValue() {
      return _value;
    }

    /**
     * Returns the enum value corresponding to the provided string.
     * 
     * @param text
     *          the string to convert to its enum equivalent
     * @return the enum value corresponding to the provided string
     */
    public static Status fromString(String text) {
      // Matching is exact and case-sensitive; any other text, including null, returns null.
      Status status = null;
      if ("Pending".equals(text)) {
        status = PENDING;
      } else if ("InProgress".equals(text)) {
        status = IN_PROGRESS;
      } else if ("Completed".equals(text)) {
        status = COMPLETED;
      } else if ("Failed".equals(text)) {
        status = FAILED;
      } else if ("Failed ImportChanges".equals(text)) {
        status = FAILED_IMPORT_CHANGES;
      } else if ("ExportChanges".equals(text)) {
        status = EXPORT_CHANGES;
      } else if ("ExportingData".equals(text)) {
        status = EXPORTING_DATA;
      } else if ("ExportingSnapshot".equals(text)) {
        status = EXPORTING_SNAPSHOT;
      } else if ("ExportAttachments".equals(text)) {
        status = EXPORT_ATTACHMENTS;
      } else if ("ImportAttachments".equals(text)) {
        status = IMPORT_ATTACHMENTS;
      } else if ("ProvisioningReplica".equals(text)) {
        status = PROVISIONING_REPLICA;
      } else if ("UnRegisteringReplica".equals(text)) {
        status = UNREGISTERING_REPLICA;
      } else if ("CompletedWithErrors".equals(text)) {
        status = COMPLETED_WITH_ERRORS;
      }

      return status;
    }

    @Override
    public String toString() {
      return _value;
    }
  };
}
