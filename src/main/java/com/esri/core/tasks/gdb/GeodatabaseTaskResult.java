package com.esri.core.tasks.gdb;

import com.esri.core.internal.util.JsonUtil;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * {@linkplain GeodatabaseTaskResult} represents the result of geodatabase
 * operations (creation, registration or unregistration).
 */
public class GeodatabaseTaskResult {
    private String _code = null;
    private String _message = null;
    private String _details = null;
    /**
     * The result defaults to failure unless the response contains a truthy success field.
     */
    private boolean _succeeded = false;

    /**
     * Deserializes JSON into a newly created instance of this class
     * 
     * @param parser the binary stream JSON parser positioned at the current
     *        value.
     */
    public static GeodatabaseTaskResult fromJson(JsonParser parser) throws Exception {
        GeodatabaseTaskResult status = null;
        // Returns null for a null parser or one that is not at an object start.
        if (parser != null && JsonUtil.isObjectStart(parser)) {
            status = new GeodatabaseTaskResult();
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String propName = parser.getCurrentName();
                parser.nextToken();

                if ("error".equals(propName)) {
                    // Only message, details and code are read from the error object, and other
                    // nested values are skipped. Details given as an array of texts are joined.
                    while (parser.nextToken() != JsonToken.END_OBJECT) {
                        String errorPropName = parser.getCurrentName();
                        parser.nextToken();

                        if ("message".equals(errorPropName)) {
                            status._message = parser.getText();
                        } else if ("details".equals(errorPropName) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
                            StringBuilder details = new StringBuilder();
                            while (parser.nextToken() != JsonToken.END_ARRAY) {
                                details.append(details.length() > 0 ? " " : "").append(parser.getText());
                            }
                            status._details = details.toString();
                        } else if ("details".equals(errorPropName)) {
                            status._details = parser.getText();
                        } else if ("code".equals(errorPropName)) {
                            status._code = parser.getText();
                        } else {
                            parser.skipChildren();
                        }
                    }
                } else if ("success".equals(propName)) {
                    // getValueAsBoolean tolerates non-boolean tokens, so a missing or odd success
                    // value leaves the result false.
                    status._succeeded = parser.getValueAsBoolean();
                } else {
                    parser.skipChildren();
                }
            }
        }

        return status;
    }

    /**
     * Gets the error code (if one exist) for the geodatabase operation
     * (creation, registration or unregistration).
     * 
     * @return the error code
     */
    public String getCode() {
        return _code;
    }

    /**
     * Gets the error message (if one exist) for the geodatabase operation
     * (creation, registration or unregistration).
     * 
     * @return the error message
     */
    public String getMessage() {
        return _message;
    }

    /**
     * Gets the error details (if one exist) for the geodatabase operation
     * (creation, registration or unregistration).
     * 
     * @return error details
     */
    public String getDetails() {
        return _details;
    }

    /**
     * Indicates whether the geodatabase operation (creation, registration,
     * unregistration) succeeded or not.
     * 
     * @return true if the operation succeeded, false otherwise
     */
    public boolean succeeded() {
        return _succeeded;
    }
}
