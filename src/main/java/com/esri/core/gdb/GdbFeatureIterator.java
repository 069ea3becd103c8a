package com.esri.core.gdb;

import com.esri.core.geometry.Geometry;
import com.esri.core.internal.util.LocalGDBUtil;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.map.Feature;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The iterator that can be used to navigate to a feature table.
 */
class GdbFeatureIterator implements Iterator<Object> {
	
    /**
     * Counts the rows read from the cursor. hasNext compares this count against featureCount.
     */
    AtomicInteger readCount = new AtomicInteger(0);
    private GdbFeatureTable table;
    private long cursor;
    private int featureCount;

    @Override
	public Object next() {
        return this.readFeature();
    }

    /**
     * Constructs a table iterator.
     * 
     * @param gdbFeatureTable
     * @param cursor
     * @param featureCount
     */
    public GdbFeatureIterator(final GdbFeatureTable gdbFeatureTable, final long cursor, final int featureCount) {
        if (gdbFeatureTable == null) {
            throw new RuntimeException("table cannot be null");
        }

        // A cursor below 1 is rejected.
        if (cursor < 1) {
            throw new RuntimeException("cursor cannot be null");
        }

        // A count of zero is allowed and makes hasNext false from the start.
        if (featureCount < 0) {
            throw new RuntimeException("Number of features can't be less than 0.");
        }

        this.table = gdbFeatureTable;
        this.cursor = cursor;
        this.featureCount = featureCount;
    }

    /**
     * Gets the total number of features of the cursor.
     * 
     * @return A number of features.
     */
    public int getFeatureCount() {
        return this.featureCount;
    }

    /**
     * Checks whether there are more items in the iterator.
     */
    @Override
    public boolean hasNext() {
        return readCount.get() < this.getFeatureCount();
    }

    /**
     * Reads a feature from the table cursor.
     * 
     * @return An object model of a Feature.
     */
    public Feature readFeature() {        
    	GdbFeature feature = null;
        try {
        	// Each call pulls the next row from the native cursor as JSON. The first nextToken
        	// moves onto the object start so that parseFeature can walk the fields.
        	JsonParser parser = JsonUtil.createParser(LocalGDBUtil.nativeQueryNextFeature(cursor));
            // The count advances once the cursor has moved past the row, parsed or not. A row
            // that fails to parse is thrown on.
            readCount.incrementAndGet();
        	parser.nextToken();        	
        	feature = parseFeature(parser, this.table);            
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return feature;
    }

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	private static GdbFeature parseFeature(JsonParser reader, GdbFeatureTable table) throws Exception {
		
		Geometry g = null;
		Map<String, Object> atts = null;
		  
		while (reader.nextToken() != JsonToken.END_OBJECT) {
			String name = reader.getCurrentName();
		    reader.nextToken();
		    if ("geometry".equals(name)) {
		    	g = JsonUtil.readMapGeometry(reader).getGeometry();
		    } else if ("attributes".equals(name)) {
		    	atts = new LinkedHashMap<String, Object>();
		        JsonUtil.readAttributes(reader, atts);
		    } else {
		    	// Unknown keys are skipped whole, so nested values do not derail the field loop.
		    	reader.skipChildren();
		    }
		 }

		long oid = -1;
		if (atts != null) {
			// The value under the table's object id field must be an Integer. It is widened to
			// long. Without attributes the id stays -1.
			oid =  (Integer) atts.get(table.getObjectIdField());
		}
		
		return new GdbFeature(oid, atts, g, table);
	}
}
