package com.esri.core.gdb;

import com.esri.core.annotations.Beta;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Feature;
import com.esri.core.map.Field;
import com.esri.core.symbol.Symbol;
import com.esri.core.table.FeatureTable;
import com.esri.core.table.TableException;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The GDB Feature.
 */
@Beta
public class GdbFeature implements Feature {

    private Geometry geometry;
    /**
     * The map is synchronized and keeps insertion order. getAttributes hands out copies, so
     * callers never hold this map.
     */
    protected final Map<String, Object> attributes = Collections
            .synchronizedMap(new LinkedHashMap<String, Object>());
    private long objectId;
    private GdbFeatureTable table;

    /**
     * Constructs a feature with an optional geometry and some optional
     * attributes that adhere to the {link Field}s definition in the
     * {link FeatureTable}.
     *
     * @param objectId
     * @param attributes
     * @param geometry
     * @param table
     * @throws TableException
     */
    GdbFeature(long objectId, Map<String, Object> attributes,
            Geometry geometry, GdbFeatureTable table) throws TableException {
        System.out
                .println("WARNING: GdbFeature is marked as Beta functionality at the 10.2 release. "
                        + "Please send us your feedback on this functionality through the public forums. "
                        + "Please see license information.");
        this.objectId = objectId;
        // Validation runs before any field is set, so a TableException leaves no partly built
        // feature.
        validate(attributes, geometry, table);
        setAttributes(attributes);
        setGeometry(geometry);
        this.table = table;
    }

    /**
     * Every attribute key must name a field of the table, and a non-null geometry must match the
     * table's geometry type. Null attributes or a null geometry skip their check. The table must
     * be non-null whenever either one is given.
     */
    void validate(Map<String, Object> attributes, Geometry geometry,
            GdbFeatureTable table) throws TableException {
        if (attributes != null) {
            Iterator<String> keyIter = attributes.keySet().iterator();
            while (keyIter.hasNext()) {
                String fieldName = keyIter.next();
                if (table.getField(fieldName) == null) {
                    throw new TableException(fieldName
                            + " not found in schema.");
                }
            }
        }

        if (geometry != null && geometry.getType() != table.getGeometryType()) {
            throw new TableException("Geometry type of " + geometry.getType()
                    + " does not match table geometry type of "
                    + table.getGeometryType() + ".");
        }
    }

    /**
     * Constructs a feature with some optional attributes that adhere to the
     * {link Field}s definition in the {link FeatureTable}.
     *
     * @param attributes
     * @param gdbFeatureTable
     * @throws TableException
     */
    public GdbFeature(Map<String, Object> attributes, GdbFeatureTable gdbFeatureTable) throws TableException {
        // An object id of -1 is used when no id is supplied. The iterator also uses -1 for a row
        // without attributes.
        this(-1, attributes, null, gdbFeatureTable);
    }

    /**
     * Constructs a feature with an optional geometry and some optional
     * attributes that adhere to the {link Field}s definition in the
     * {link FeatureTable}.
     *
     * @param attributes
     * @param geometry
     * @param table
     * @throws TableException
     */
    public GdbFeature(Map<String, Object> attributes, Geometry geometry,
            GdbFeatureTable table) throws TableException {
        this(-1, attributes, geometry, table);
    }

    /**
     * {@inheritDoc}
     *
     * Gets a copy of the attributes of the features.
     */
    @Override
    public Map<String, Object> getAttributes() {
        // Returns a new LinkedHashMap, so changing the result does not change the feature, and
        // field order is kept.
        return attributes == null ? null : new LinkedHashMap<String, Object>(
                attributes);
    }

    /**
     * Convenience method for obtaining the value of a given field.
     *
     * @param field
     * @return The field value. Could be null.
     */
    public Object getAttributeValue(Field field) {
        return attributes.get(field.getName());
    }

    /**
     * Convenience method for obtaining the value of a given field.
     *
     * @param name
     * @return The field value. Could be null.
     */
    @Override
    public Object getAttributeValue(String name) {
        return attributes.get(name);
    }

    @Override
    public Geometry getGeometry() {
        return geometry;
    }

    @Override
    public long getId() {
        return objectId;
    }

    @Override
    public SpatialReference getSpatialReference() {
        // This feature never carries its own spatial reference.
        return null;
    }

    /**
     * Convenience method to get the associated table.
     *
     * @return The FeatureTable of the feature.
     */
    public FeatureTable getTable() {
        return table;
    }

    /**
     * Sets the geometry.
     *
     * @param geometry
     */
    private void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    /**
     * Sets the attributes.
     *
     * @param attributes
     */
    private void setAttributes(Map<String, Object> attributes) {
        // A null or empty map clears the attributes. Otherwise the entries are merged into the
        // existing map, which is empty when called from the constructor.
        if (attributes != null && attributes.size() > 0) {
            this.attributes.putAll(attributes);
        } else {
            this.attributes.clear();
        }
    }

    /**
     * String representation of the object.
     *
     * @return A string representation of the feature.
     */
    @Override
    public String toString() {
        return "GdbFeature [geometry=" + geometry + ", attributes="
                + attributes + ", table=" + table + ", oid=" + objectId + "]";
    }

    /**
     * Gets the symbol for the Feature.
     */
    @Override
    public Symbol getSymbol() {
        // The symbol is chosen by the table, so this needs a non-null table.
        return table.getFeatureSymbol(this);
    }
}
