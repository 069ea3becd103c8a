package com.esri.core.tasks.gdb;

import com.esri.core.annotations.Beta;
import com.esri.core.internal.util.JsonUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A collection of {@linkplain LayerQuery} objects. An instance of this class is
 * used to delimit data for each layer.
 * 
 */
@Beta
public class LayerQueries extends ArrayList<LayerQuery> {

  private static final long serialVersionUID = 1L;

  /**
   * Serializes this instance to Json string
   * 
   * @throws IOException
   */
  public String toJson() throws IOException {
    StringWriter writer = new StringWriter();
    JsonGenerator gen = JsonUtil.createGenerator(writer);
    gen.writeStartObject();
    // Each query writes its layer id as a field name, so two queries for the same layer produce
    // duplicate keys in the object.
    for (LayerQuery q : this) {
      q.toJson(gen);
    }

    gen.writeEndObject();
    gen.close();

    return writer.toString();
  }

  /**
   * Deserializes JSON into a newly created instance of this class
   * 
   * @param jsonParser
   *          the JSON parser positioned at the layer queries
   * @return a new instance of LayerQueries created from the provided parser
   * @throws Exception
   */
  public static LayerQueries fromJson(JsonParser jsonParser) throws Exception {
    System.out.println("WARNING: " + LayerQueries.class.getSimpleName() + " is marked as Beta"
        + " functionality at the 10.2 release. Please send us your feedback on this functionality through the public forums. Please see license information.");

    LayerQueries layerQueries = null;
    if (JsonUtil.isObjectStart(jsonParser)) {
      layerQueries = new LayerQueries();

      while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
        String propName = jsonParser.getCurrentName();
        jsonParser.nextToken();

        // Every key must be a numeric layer id, otherwise Integer.valueOf throws
        // NumberFormatException. Example: "3" maps to layer 3.
        int layerId = Integer.valueOf(propName);
        // fromJson may return null for a value that is no object, and that null is still added to the
        // list.
        LayerQuery query = LayerQuery.fromJson(layerId, jsonParser);
        layerQueries.add(query);
      }
    }

    return layerQueries;
  }
}
