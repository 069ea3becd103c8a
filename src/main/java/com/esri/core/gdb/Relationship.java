package com.esri.core.gdb;

import com.esri.core.annotations.Beta;
import com.esri.core.internal.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A relationship of a geodatabase table to another table of the same geodatabase, as the table's
 * schema lists it.
 */
@Beta
public class Relationship {

	/**
	 * Stays -1 when the schema entry has no "id"; relatedTableId likewise stays -1 without
	 * "relatedTableId".
	 */
	private int id = -1;
	private int relatedTableId = -1;
	/**
	 * Kept so that getRelatedTable can open the related table later, on demand.
	 */
	private Geodatabase geodatabase;

	private Relationship() {
	}

	/**
	 * Reads the "relationships" array of the table schema the parser is at. Other keys are skipped
	 * whole; a schema without relationships gives an empty list.
	 */
	public static List<Relationship> listFromJson(JsonParser jp, Geodatabase db) throws Exception {
		List<Relationship> list = new ArrayList<Relationship>();
		if (!JsonUtil.isObjectStart(jp)) {
			return list;
		}
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			JsonToken t = jp.nextToken();
			if ("relationships".equals(name) && t == JsonToken.START_ARRAY) {
				// Each object in the "relationships" array becomes one relationship.
				while (jp.nextToken() == JsonToken.START_OBJECT) {
					Relationship rel = new Relationship();
					rel.geodatabase = db;
					while (jp.nextToken() != JsonToken.END_OBJECT) {
						String field = jp.getCurrentName();
						// Steps onto the value. Unknown values are skipped whole, so their nested
						// keys are never read as relationship fields.
						jp.nextToken();
						if ("id".equals(field)) {
							rel.id = jp.getIntValue();
						} else if ("relatedTableId".equals(field)) {
							rel.relatedTableId = jp.getIntValue();
						} else {
							jp.skipChildren();
						}
					}
					list.add(rel);
				}
			} else {
				jp.skipChildren();
			}
		}
		return list;
	}

	/**
	 * Gets the id of the relationship, the same in both tables it relates.
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * Gets the related table. It is opened on each call, so that two tables that relate to each
	 * other do not open each other while their schemas are read.
	 */
	public GdbFeatureTable getRelatedTable() {
		return this.geodatabase.getGdbFeatureTableByLayerId(this.relatedTableId);
	}
}
