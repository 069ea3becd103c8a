/*
 * Holds a list of LayerSyncInfo entries and converts it to and from a JSON array. toJson writes
 * each entry in list order through one generator, and fromJson builds a new list by handing each
 * element to LayerSyncInfo.fromJson.
 */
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
 * Helper class for serializing collection of LayerSyncInfo objects
 * 
 */
@Beta
public class LayerSyncInfos extends ArrayList<LayerSyncInfo> {
	private static final long serialVersionUID = 1L;

	public String toJson() throws IOException {
		StringWriter writer = new StringWriter();
		JsonGenerator gen = JsonUtil.createGenerator(writer);

		{
			gen.writeStartArray();
			for (LayerSyncInfo item : this) {
				item.toJson(gen);
			}
			gen.writeEndArray();
		}
		gen.close();
		return writer.toString();
	}

	public static LayerSyncInfos fromJson(JsonParser p) throws Exception {
		LayerSyncInfos layerSyncInfos = new LayerSyncInfos();
		// The parser must already sit on the array's start token. Each nextToken then moves onto
		// the next element, so an empty array ends the loop at once with an empty list.
		while (p.nextToken() != JsonToken.END_ARRAY) {
			LayerSyncInfo item = LayerSyncInfo.fromJson(p);
			layerSyncInfos.add(item);
		}
		return layerSyncInfos;
	}
}
