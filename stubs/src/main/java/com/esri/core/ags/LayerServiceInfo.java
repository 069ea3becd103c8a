/*
 * Stand-in for the SDK's layer description, written from its uses in this repository: it reads a
 * feature service layer's JSON (a local table's schema) for its name, fields, geometry type,
 * templates, types, edit fields and capabilities. Drawing info is not read: no renderer stands in.
 */
package com.esri.core.ags;

import com.esri.core.geometry.Geometry;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.map.DrawingInfo;
import com.esri.core.map.EditFieldsInfo;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;
import com.esri.core.map.OwnershipBasedAccessControlForFeatures;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class LayerServiceInfo {

	private JsonNode json;
	private Field[] fields;
	private final Map<String, FeatureType> subTypes = new LinkedHashMap<String, FeatureType>();

	public static LayerServiceInfo fromJson(JsonParser parser) throws Exception {
		LayerServiceInfo info = new LayerServiceInfo();
		info.json = new ObjectMapper().readTree(parser);
		List<Field> fields = new ArrayList<Field>();
		for (JsonNode f : info.json.path("fields")) {
			// Each field keeps only its name and editable flag (editable when the JSON omits it);
			// the SDK's Field also reads the type, alias and length, which stay unset in this
			// stub.
			fields.add(new Field(f.path("name").asText(), f.path("editable").asBoolean(true)));
		}
		info.fields = fields.toArray(new Field[0]);
		for (JsonNode t : info.json.path("types")) {
			info.subTypes.put(t.path("id").asText(), new FeatureType(templates(t).toArray(new FeatureTemplate[0])));
		}
		return info;
	}

	private static List<FeatureTemplate> templates(JsonNode owner) {
		List<FeatureTemplate> templates = new ArrayList<FeatureTemplate>();
		for (JsonNode t : owner.path("templates")) {
			templates.add(new FeatureTemplate(JsonUtil.parseAttributes(t.path("prototype").path("attributes").toString())));
		}
		return templates;
	}

	private String text(String name) {
		return text(json, name);
	}

	private static String text(JsonNode owner, String name) {
		JsonNode v = owner.path(name);
		return v.isValueNode() && !v.isNull() ? v.asText() : null;
	}

	public int getId() {
		return json.path("id").asInt(-1);
	}

	public String getName() {
		return text("name");
	}

	public String getDisplayField() {
		return text("displayField");
	}

	public String getTypeIdField() {
		return text("typeIdField");
	}

	public String getDefinitionExpression() {
		return text("definitionExpression");
	}

	public String getCapabilities() {
		return text("capabilities") == null ? "" : text("capabilities");
	}

	public boolean isAllowGeometryUpdates() {
		return json.path("allowGeometryUpdates").asBoolean(true);
	}

	/** The type named by the schema's geometryType, e.g. esriGeometryPolygon; Unknown for a table. */
	public Geometry.Type getGeometryType() {
		String name = String.valueOf(text("geometryType")).replace("esriGeometry", "");
		for (Geometry.Type type : Geometry.Type.values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return Geometry.Type.Unknown;
	}

	public Field[] getFields() {
		return fields;
	}

	/** The field of that name, in any case; null when there is none. */
	public Field getField(String name) {
		for (Field f : fields) {
			if (f.getName().equalsIgnoreCase(name)) {
				return f;
			}
		}
		return null;
	}

	public List<FeatureTemplate> getTemplates() {
		return templates(json);
	}

	public FeatureType getSubType(String typeId) {
		return subTypes.get(typeId);
	}

	public FeatureType[] getSubTypes() {
		return subTypes.values().toArray(new FeatureType[0]);
	}

	public EditFieldsInfo getEditFieldInfo() {
		JsonNode e = json.path("editFieldsInfo");
		return e.isObject() ? new EditFieldsInfo(text(e, "creationDateField"),
				text(e, "creatorField"), text(e, "editDateField"),
				text(e, "editorField")) : null;
	}

	public OwnershipBasedAccessControlForFeatures getOwnershipBasedAccessControlForFeatures() {
		// The stub gives an empty access-control object whenever the key holds an object, ignoring
		// its contents; the SDK's class reads allowOthersToUpdate and allowOthersToDelete from it.
		return json.path("ownershipBasedAccessControlForFeatures").isObject()
				? new OwnershipBasedAccessControlForFeatures() : null;
	}

	public DrawingInfo getDrawingInfo() {
		return null;
	}
}
