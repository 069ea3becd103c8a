/*
 * Holds the identify request's settings as plain fields set one by one and turns them into the
 * string map the map service takes. validate() should run before generateRequestParams(), since
 * the latter reads the geometry's type and the extent's corners without checking them for null.
 * Layer mode and layer ids are joined into one "layers" value, and layer definitions into one
 * "layerDefs" value. hashCode and equals compare all twelve settings, arrays by content.
 */
package com.esri.core.tasks.ags.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The identify request's parameters as the map service takes them. IdentifyParameters is the
 * public face of this class.
 */
class IdentifyTaskParametersInternal extends TaskParameters {

	private static final long serialVersionUID = 1L;

	private Geometry geometry;
	private Envelope mapExtent;
	private SpatialReference spatialReference;
	private int[] layers;
	/**
	 * Any mode other than TOP_MOST_LAYER or VISIBLE_LAYERS is sent as "all" (see
	 * generateRequestParams).
	 */
	private int layerMode = IdentifyParameters.ALL_LAYERS;
	private Map<String, String> layerDefs;
	private int tolerance = 5;
	private int mapWidth;
	private int mapHeight;
	/**
	 * Sent as the third value of "imageDisplay", after the map width and height.
	 */
	private int dpi = 96;
	private boolean returnGeometry = true;
	/**
	 * The default 0, or any negative value, leaves "maxAllowableOffset" out of the request.
	 */
	private double maxAllowableOffset;

	/**
	 * Throws EsriServiceException for a request the service cannot answer: no geometry, no map
	 * extent, or no map size to turn the pixel tolerance into map units.
	 */
	@Override
	public boolean validate() {
		if (geometry == null) {
			throw new EsriServiceException("The identify geometry is missing");
		}
		// An envelope that is present but empty is rejected like a missing one, since its corners
		// would give no usable extent.
		if (mapExtent == null || mapExtent.isEmpty()) {
			throw new EsriServiceException("The identify map extent is missing");
		}
		if (mapWidth <= 0 || mapHeight <= 0) {
			throw new EsriServiceException("The identify map width and height must be positive");
		}
		return true;
	}

	@Override
	public Map<String, String> generateRequestParams() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// The geometry JSON is written with the request's spatial reference; "sr" is added only
		// when that reference is set.
		params.put("geometry", GeometryEngine.geometryToJson(spatialReference, geometry));
		params.put("geometryType", JsonUtil.toGeometryTypeString(geometry.getType()));
		if (spatialReference != null) {
			params.put("sr", String.valueOf(spatialReference.getID()));
		}
		// With VISIBLE_LAYERS and layers {2, 5} the value is "visible:2,5"; with null or empty
		// layers it is just "visible".
		String mode = layerMode == IdentifyParameters.TOP_MOST_LAYER ? "top"
				: layerMode == IdentifyParameters.VISIBLE_LAYERS ? "visible" : "all";
		if (layers != null && layers.length > 0) {
			StringBuilder ids = new StringBuilder();
			for (int id : layers) {
				ids.append(ids.length() > 0 ? "," : "").append(id);
			}
			mode += ":" + ids;
		}
		params.put("layers", mode);
		if (layerDefs != null && !layerDefs.isEmpty()) {
			StringBuilder defs = new StringBuilder();
			for (Map.Entry<String, String> def : layerDefs.entrySet()) {
				// Entries keep the map's iteration order, so {"0": "POP>1000", "3": "TYPE='A'"}
				// gives "0:POP>1000;3:TYPE='A'"; a null or empty map sends no "layerDefs".
				defs.append(defs.length() > 0 ? ";" : "").append(def.getKey()).append(':').append(def.getValue());
			}
			params.put("layerDefs", defs.toString());
		}
		params.put("tolerance", String.valueOf(tolerance));
		// Written as "xmin,ymin,xmax,ymax", with the corners' doubles in Java's default text form.
		params.put("mapExtent", mapExtent.getXMin() + "," + mapExtent.getYMin() + "," + mapExtent.getXMax() + ","
				+ mapExtent.getYMax());
		// For an 800 by 600 map at the default dpi this gives "800,600,96".
		params.put("imageDisplay", mapWidth + "," + mapHeight + "," + dpi);
		params.put("returnGeometry", String.valueOf(returnGeometry));
		if (maxAllowableOffset > 0) {
			params.put("maxAllowableOffset", String.valueOf(maxAllowableOffset));
		}
		return params;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public Envelope getMapExtent() {
		return mapExtent;
	}

	public void setMapExtent(Envelope mapExtent) {
		this.mapExtent = mapExtent;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	public int[] getLayers() {
		return layers;
	}

	public void setLayers(int[] layers) {
		this.layers = layers;
	}

	public int getLayerMode() {
		return layerMode;
	}

	public void setLayerMode(int layerMode) {
		this.layerMode = layerMode;
	}

	public Map<String, String> getLayerDefs() {
		return layerDefs;
	}

	public void setLayerDefs(Map<String, String> layerDefs) {
		this.layerDefs = layerDefs;
	}

	public int getTolerance() {
		return tolerance;
	}

	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}

	public int getMapWidth() {
		return mapWidth;
	}

	public void setMapWidth(int mapWidth) {
		this.mapWidth = mapWidth;
	}

	public int getMapHeight() {
		return mapHeight;
	}

	public void setMapHeight(int mapHeight) {
		this.mapHeight = mapHeight;
	}

	public int getDPI() {
		return dpi;
	}

	public void setDPI(int dpi) {
		this.dpi = dpi;
	}

	public boolean isReturnGeometry() {
		return returnGeometry;
	}

	public void setReturnGeometry(boolean returnGeometry) {
		this.returnGeometry = returnGeometry;
	}

	public double getMaxAllowableOffset() {
		return maxAllowableOffset;
	}

	public void setMaxAllowableOffset(double maxAllowableOffset) {
		this.maxAllowableOffset = maxAllowableOffset;
	}

	@Override
	public int hashCode() {
		// deepHashCode is used so the int[] of layers hashes by content, matching deepEquals in
		// equals.
		return Arrays.deepHashCode(new Object[] { geometry, mapExtent, spatialReference, layers, layerMode,
				layerDefs, tolerance, mapWidth, mapHeight, dpi, returnGeometry, maxAllowableOffset });
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		IdentifyTaskParametersInternal other = (IdentifyTaskParametersInternal) obj;
		return Arrays.deepEquals(new Object[] { geometry, mapExtent, spatialReference, layers, layerMode,
				layerDefs, tolerance, mapWidth, mapHeight, dpi, returnGeometry, maxAllowableOffset },
				new Object[] { other.geometry, other.mapExtent, other.spatialReference, other.layers,
						other.layerMode, other.layerDefs, other.tolerance, other.mapWidth, other.mapHeight,
						other.dpi, other.returnGeometry, other.maxAllowableOffset });
	}
}
