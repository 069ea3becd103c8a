package com.esri.core.tasks.gdb;

import com.esri.core.annotations.Beta;
import com.esri.core.internal.util.JsonUtil;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * An instance of this class is used to delimit data returned per layer when
 * dynamically creating geodatabase using {@link GeodatabaseTask#submitGenerateGeodatabaseJobAndDownload}.
 * 
 */
@Beta
public class LayerQuery {
  private int _layerId;
  private QueryOption _queryOption;
  private String _where = "";
  private boolean _includeRelated;
  private boolean _useGeometry;

  /**
   * Constructs a new instance given the layer ID that should be used to
   * delimit.
   * 
   * @param layerId
   *          the ID of the layer whose data should be returned
   */
  private LayerQuery(int layerId) {
    System.out.println("WARNING: " + LayerQuery.class.getSimpleName() + " is marked as " +
        "Beta functionality at the 10.2 release. " +
        "Please send us your feedback on this functionality through the " +
        "public forums. Please see license information.");
    this._layerId = layerId;
  }

  private LayerQuery(int layerId, QueryOption option, String where,
      boolean includeRelated, boolean useGeometry) {
    System.out.println("WARNING: " + LayerQuery.class.getSimpleName() + " is marked as " +
        "Beta functionality at the 10.2 release. " +
        "Please send us your feedback on this functionality through the " +
        "public forums. Please see license information.");
    this._layerId = layerId;
    this._queryOption = option;
    this._where = where;
    this._includeRelated = includeRelated;
    this._useGeometry = useGeometry;
  }

  /**
   * Constructs a new instance of {@linkplain LayerQuery} for delimiting data by
   * SQL filter
   * 
   * @param layerId
   *          the ID of the layer whose data should be returned
   * @param where
   *          the where clause to apply to the layer
   * @param useGeometry
   *          whether the geometry associated with the envelope should be used
   *          to filter on
   * @return LayerQuery instance
   */
  public static LayerQuery createUsingFilter(int layerId, String where,
      boolean useGeometry) {
    // includeRelated is always false for filter queries, and toJson does not write it for
    // USE_FILTER.
    return new LayerQuery(layerId, QueryOption.USE_FILTER, where, false,
        useGeometry);
  }

  /**
   * Constructs a new instance of LayerQuery that indicates that only related
   * records should return
   * 
   * @param layerId
   *          the ID of the layer whose data should be returned
   * @return LayerQuery instance
   */
  public static LayerQuery createRelatedFeatures(int layerId) {
    // Related-only and return-none both use NONE and differ only in includeRelated.
    return new LayerQuery(layerId, QueryOption.NONE, "", true, false);
  }

  /**
   * Constructs a new instance of LayerQuery that indicates that data in the
   * layer should be delimited by the entire dataset(s) extent
   * 
   * @param layerId
   *          the ID of the layer whose data should be returned
   * @return LayerQuery instance
   */
  public static LayerQuery createReturnAll(int layerId) {
    return new LayerQuery(layerId, QueryOption.ALL, "", false, false);
  }

  /**
   * Constructs a new instance of LayerQuery that indicates that data for the
   * layer should not be returned
   * 
   * @param layerId
   *          the ID of the layer whose data should not be returned
   * @return LayerQuery instance
   */
  public static LayerQuery createReturnNone(int layerId) {
    return new LayerQuery(layerId, QueryOption.NONE, "", false, false);
  }

  void toJson(JsonGenerator gen) throws JsonGenerationException, IOException {
    gen.writeFieldName(new Integer(_layerId).toString());
    gen.writeStartObject();

    // always write query option
    gen.writeStringField("queryOption", _queryOption.getValue());
    // Only the fields that apply to each option are written; ALL writes queryOption alone, so
    // where, includeRelated and useGeometry are dropped.
    switch (_queryOption) {
    case USE_FILTER:
      gen.writeBooleanField("useGeometry", _useGeometry);
      gen.writeStringField("where", _where);
      break;
    case NONE:
      gen.writeBooleanField("includeRelated", _includeRelated);
      break;
    default:
      break;
    }

    gen.writeEndObject();
  }

  public static LayerQuery fromJson(int layerId, JsonParser jsonParser)
      throws Exception {
    LayerQuery query = null;
    if (JsonUtil.isObjectStart(jsonParser)) {
      query = new LayerQuery(layerId);

      while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
        String propName = jsonParser.getCurrentName();
        jsonParser.nextToken();

        if (propName.equals("queryOption")) {
          // An unknown option string yields null, which makes toJson fail later.
          query._queryOption = QueryOption.fromString(jsonParser.getText());
        } else if (propName.equals("includeRelated")) {
          query._includeRelated = jsonParser.getBooleanValue();
        } else if (propName.equals("useGeometry")) {
          query._useGeometry = jsonParser.getBooleanValue();
        } else if (propName.equals("where")) {
          query._where = jsonParser.getText();
        } else {
          jsonParser.skipChildren();
        }
      }
    }

    return query;
  }

  private enum QueryOption {
    USE_FILTER("useFilter"), NONE("none"), ALL("all");

    public static QueryOption fromString(String v) {
      QueryOption option = null;
      if ("useFilter".equals(v)) {
        option = USE_FILTER;
      } else if ("none".equals(v)) {
        option = NONE;
      } else if ("all".equals(v)) {
        option = ALL;
      }
      return option;
    }

    private QueryOption(String v) {
      this._value = v;
    }

    @Override
    public String toString() {
      return _value;
    }

    public String getValue() {
      return _value;
    }

    private String _value;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // 1231 and 1237 are the constants Boolean.hashCode uses for true and false.
    result = prime * result + (_includeRelated ? 1231 : 1237);
    result = prime * result + _layerId;
    result = prime * result + ((_queryOption == null) ? 0 : _queryOption.hashCode());
    result = prime * result + (_useGeometry ? 1231 : 1237);
    result = prime * result + ((_where == null) ? 0 : _where.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    LayerQuery other = (LayerQuery) obj;
    if (_includeRelated != other._includeRelated) {
      return false;
    }
    if (_layerId != other._layerId) {
      return false;
    }
    // Enum identity comparison is enough here because enum constants are singletons.
    if (_queryOption != other._queryOption) {
      return false;
    }
    if (_useGeometry != other._useGeometry) {
      return false;
    }
    if (_where == null) {
      if (other._where != null) {
        return false;
      }
    } else if (!_where.equals(other._where)) {
      return false;
    }
    return true;
  }
}
