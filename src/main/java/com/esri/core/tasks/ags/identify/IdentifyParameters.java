package com.esri.core.tasks.ags.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;

import java.util.Map;

/**
 * The input parameters based on which one of the Identify task can be
 * perfomred.
 * 
 * @see IdentifyTask
 */
public class IdentifyParameters {

	/**
	 * All state lives in this internal object, and every accessor below reads or writes it
	 * directly, so no value is copied on set or get.
	 */
	IdentifyTaskParametersInternal _params;

	/**
	 * Default constructor.
	 */
	public IdentifyParameters() {
		// The no-argument constructor leaves every value at the internal object's own defaults.
		_params = new IdentifyTaskParametersInternal();
	}

	/**
	 * Parameters to perfom Identify task.
	 * 
	 * @param geometry
	 *            Input geometry
	 * @param mapExtent
	 *            Extent of the map
	 * @param extentSR
	 *            SpatialReference of the extent
	 * @param layers
	 *            Array of layer Ids
	 * @param mapWidth
	 *            Map width
	 * @param mapHeight
	 *            Map height
	 * @param dpi
	 *            Dpi of the map
	 * @param returnGeometry
	 *            True if the geometry is required; False otherwise
	 */
	public IdentifyParameters(Geometry geometry, Envelope mapExtent,
			SpatialReference extentSR, int[] layers, int mapWidth,
			int mapHeight, int dpi, boolean returnGeometry) {
		// Chaining to the default constructor creates _params before any setter runs, so the
		// setters below never see a null target.
		this();
		_params.setGeometry(geometry);
		_params.setMapExtent(mapExtent);
		_params.setLayers(layers);
		_params.setMapWidth(mapWidth);
		_params.setMapHeight(mapHeight);
		_params.setDPI(dpi);
		// The extent's spatial reference is stored separately from the envelope, so a caller who
		// replaces the extent later must set it again if it differs.
		_params.setSpatialReference(extentSR);
		_params.setReturnGeometry(returnGeometry);
	}

	/**
	 * Package-private so only the task classes in this package can reach the internal form sent
	 * with the request.
	 */
	IdentifyTaskParametersInternal getParams() {
		return _params;
	}

	/**
	 * The request normally returns attributes and geometry for each identified
	 * feature. The geometry may add significant overhead depending on the
	 * number of features identified. If the geometry is not required, it can be
	 * omitted from the response.
	 */
	public boolean getReturnGeometry() {
		return _params.isReturnGeometry();
	}

	/**
	 * The request normally returns attributes and geometry for each identified
	 * feature. The geometry may add significant overhead depending on the
	 * number of features identified. If the geometry is not required, it can be
	 * omitted from the response.
	 * 
	 * @param returnGeometry
	 *            - True if the geometry is required; False otherwise
	 */
	public void setReturnGeometry(boolean returnGeometry) {
		this._params.setReturnGeometry(returnGeometry);
	}

	/**
	 * Get the maximum distance or offset in screen pixels that will be used for
	 * generalization of the geometries returned by the identify operation.
	 * 
	 * @return maximumAllowableOffset value
	 */
	public double getMaxAllowableOffset() {
		return _params.getMaxAllowableOffset();
	}

	/**
	 * Set the maximum distance or offset in screen pixels that will be used for
	 * generalization of the geometries returned by the identify operation.
	 * 
	 * @param maximumAllowableOffset
	 *            value in screen pixels
	 */
	public void setMaxAllowableOffset(double maximumAllowableOffset) {
		this._params.setMaxAllowableOffset(maximumAllowableOffset);
	}

	/**
	 * Get the layer definitions. A layer definition is an expression used to
	 * define or filter the data being displayed in a layer.
	 * 
	 * The layer definition is composed of a statement such as "STATE_NAME =
	 * 'CALIFORNIA'".
	 * 
	 * @return map of layer defs indexed by layer id.
	 */
	public Map<String, String> getLayerDefs() {
		return _params.getLayerDefs();
	}

	/**
	 * Set the layer definitions. A layer definition is an expression used to
	 * define or filter the data being displayed in a layer.
	 * 
	 * The layer definition is composed of a statement such as "STATE_NAME =
	 * 'CALIFORNIA'".
	 * 
	 * @param layerDefs
	 *            The layer definitions to set for this identify task.
	 */
	public void setLayerDefs(Map<String, String> layerDefs) {
		this._params.setLayerDefs(layerDefs);
	}

	/**
	 * Set the input geometry
	 * 
	 * @param geometry
	 *            Not null input geometry
	 */
	public void setGeometry(Geometry geometry) {
		this._params.setGeometry(geometry);
	}

	/**
	 * Get the input geometry
	 * 
	 * @return Input geometry
	 */
	public Geometry getGeometry() {
		return this._params.getGeometry();
	}

	/**
	 * Set the extent of the map
	 * 
	 * @param extent
	 *            Not null geometry envelope
	 */
	public void setMapExtent(Envelope extent) {
		this._params.setMapExtent(extent);
	}

	/**
	 * Get the map extent
	 * 
	 * @return envelope of the map extent
	 */
	public Envelope getMapExtent() {
		return this._params.getMapExtent();
	}

	/**
	 * Set the SpatialReference of the map.
	 * 
	 * @param spatialReference
	 *            corresponds to the map extent geomtry
	 */
	public void setSpatialReference(SpatialReference spatialReference) {
		this._params.setSpatialReference(spatialReference);
	}

	/**
	 * Get the Spatial Reference of the map
	 * 
	 * @return corresponding spatial reference
	 */
	public SpatialReference getSpatialReference() {
		return this._params.getSpatialReference();
	}

	/**
	 * Set the mode to perform the identify operation: top, visible or all. Use
	 * values defined in the particular class.
	 * 
	 * @param layerMode
	 */
	public void setLayerMode(int layerMode) {
		// Expects one of TOP_MOST_LAYER, VISIBLE_LAYERS or ALL_LAYERS. Any int is passed through
		// without a check here.
		this._params.setLayerMode(layerMode);
	}

	/**
	 * Get layer option for the identify operation: top, visible or all. Use
	 * values defined in the particular class.
	 * 
	 * @return identify operation layer option
	 * @see IdentifyParameters constants.
	 */
	public int getLayerMode() {
		return this._params.getLayerMode();
	}

	/**
	 * Set an ordered list of layer IDs.
	 * 
	 * @param layersIdsToSearch
	 */
	public void setLayers(int[] layersIdsToSearch) {
		// The array reference is handed on as given, so later changes the caller makes to it can
		// show up in the request.
		this._params.setLayers(layersIdsToSearch);
	}

	/**
	 * Get array of layer Ids.
	 * 
	 * @return array of layer Ids.
	 */
	public int[] getLayers() {
		return this._params.getLayers();
	}

	/**
	 * Set the screen image display width(in pixels)
	 * 
	 * @param width
	 *            in pixels
	 */
	public void setMapWidth(int width) {
		this._params.setMapWidth(width);
	}

	/**
	 * Get the image display width(in pixels).
	 * 
	 * @return width in pixels
	 */
	public int getMapWidth() {
		return this._params.getMapWidth();
	}

	/**
	 * Set the screen image display height(in pixels)
	 * 
	 * @param height
	 *            in pixels
	 */
	public void setMapHeight(int height) {
		this._params.setMapHeight(height);
	}

	/**
	 * Get the image display height.
	 * 
	 * @return height in pixels
	 */
	public int getMapHeight() {
		return this._params.getMapHeight();
	}

	/**
	 * Dots Per Inch
	 * 
	 * @param dpi
	 */
	public void setDPI(int dpi) {
		this._params.setDPI(dpi);
	}

	/**
	 * Get the DPI value
	 * 
	 * @return dots per inch
	 */
	public int getDPI() {
		return this._params.getDPI();
	}

	/**
	 * Set the tolerance being used for search.
	 * 
	 * @param tolerance
	 */
	public void setTolerance(int tolerance) {
		this._params.setTolerance(tolerance);
	}

	/**
	 * Get the tolerance being used for search
	 * 
	 * @return tolerance
	 */
	public int getTolerance() {
		return this._params.getTolerance();
	}

	/**
	 * Flag for top most layer in identify operation.
	 */
	public static final int TOP_MOST_LAYER = 2;

	/**
	 * Flag for visible layers in identify operation.
	 */
	public static final int VISIBLE_LAYERS = 1;

	/**
	 * Flag for all layers in identify operation.
	 */
	public static final int ALL_LAYERS = 0;

	/**
	 * The hash depends only on _params, which matches equals, so two instances with equal internal
	 * parameters hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_params == null) ? 0 : _params.hashCode());
		return result;
	}

	/**
	 * Equality is delegated wholly to the internal parameters. getClass() is used rather than
	 * instanceof, so a subclass instance never equals a base instance.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IdentifyParameters other = (IdentifyParameters) obj;
		if (_params == null) {
			if (other._params != null)
				return false;
		} else if (!_params.equals(other._params))
			return false;
		return true;
	}

}
