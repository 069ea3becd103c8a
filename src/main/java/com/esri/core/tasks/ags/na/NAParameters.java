package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.esri.core.internal.tasks.ags.na.NATaskParameters;

/**
 * Encapsulates common parameters shared between derived network analysis
 * related classes.
 *
 * @see RoutingParameters
 * @see ClosestFacilityParameters
 */
@Deprecated
public abstract class NAParameters {

	/**
	 * Instance of the parameter from internal representation
	 */
	protected NATaskParameters _params;

	/**
	 * Get the point barriers. Use point barriers to restrict the travel
	 * represented by the network dataset.
	 *
	 * @return the point barriers.
	 */
	public NAFeatures getPointBarriers() {
		// _params is never set in this class. Each subclass constructor must assign it before any
		// accessor is called, or these calls throw NullPointerException.
		return _params.getPointBarriers();
	}

	/**
	 * Set the point barriers. Use point barriers to restrict the travel
	 * represented by the network dataset.
	 */
	public void setPointBarriers(NAFeatures pointBarriers) {
		// The values are handed to the internal object as given. That object decides whether they
		// are copied.
		_params.setPointBarriers(pointBarriers);
	}

	/**
	 * Get the polyline barriers. Use line barriers to restrict the travel
	 * represented by the network dataset.
	 *
	 * @return the polyline barriers.
	 */
	public NAFeatures getPolylineBarriers() {
		return _params.getPolylineBarriers();
	}

	/**
	 * Set the polyline barriers. Use line barriers to restrict the travel
	 * represented by the network dataset.
	 */
	public void setPolylineBarriers(NAFeatures polylineBarriers) {
		_params.setPolylineBarriers(polylineBarriers);
	}

	/**
	 * Get the polygon barriers. Use polygon barriers to restrict the travel
	 * represented by the network dataset.
	 *
	 * @return the polygon barriers.
	 */
	public NAFeatures getPolygonBarriers() {
		return _params.getPolygonBarriers();
	}

	/**
	 * Set the polygon barriers. Use polygon barriers to restrict the travel
	 * represented by the network dataset.
	 */
	public void setPolygonBarriers(NAFeatures polygonBarriers) {
		_params.setPolygonBarriers(polygonBarriers);
	}

	/**
	 * Get the attribute parameter values for the given parameter and the given
	 * attribute.
	 *
	 * @return attribute parameter values.
	 */
	public AttributeParameterValue[] getAttributeParameterValues() {
		return _params.getAttributeParameterValues();
	}

	/**
	 * Set the attribute parameter values for the given parameter and the given
	 * attribute.
	 */
	public void setAttributeParameterValues(
			AttributeParameterValue[] attributeParameterValues) {
		// The array is passed on as given, so later changes to its elements by the caller may show
		// up in the request.
		_params.setAttributeParameterValues(attributeParameterValues);
	}

	/**
	 * Get whether or not the point barriers should be returned as an output
	 * parameter.
	 *
	 * @return whether or not the pointbarriers should be returned as an output
	 *         parameter.
	 */
	public boolean isReturnPointBarriers() {
		return _params.isReturnPointBarriers();
	}

	/**
	 * Set whether or not the point barriers should be returned as an output
	 * parameter.
	 */
	public void setReturnPointBarriers(boolean returnPointBarriers) {
		_params.setReturnPointBarriers(returnPointBarriers);
	}

	/**
	 * Get whether or not the polyline barriers should be returned as an output
	 * parameter.
	 *
	 * @return whether or not the polyline barriers should be returned as an
	 *         output parameter.
	 */
	public boolean isReturnPolylineBarriers() {
		return _params.isReturnPolylineBarriers();
	}

	/**
	 * Set whether or not the polyline barriers should be returned as an output
	 * parameter.
	 */
	public void setReturnPolylineBarriers(boolean returnPolylineBarriers) {
		_params.setReturnPolylineBarriers(returnPolylineBarriers);
	}

	/**
	 * Get whether or not the polygon barriers should be returned as an output
	 * parameter.
	 *
	 * @return whether or not the polygon barriers should be returned as an
	 *         output parameter.
	 */
	public boolean isReturnPolygonBarriers() {
		return _params.isReturnPolygonBarriers();
	}

	/**
	 * Set whether or not the polygon barriers should be returned as an output
	 * parameter.
	 */
	public void setReturnPolygonBarriers(boolean returnPolygonBarriers) {
		_params.setReturnPolygonBarriers(returnPolygonBarriers);
	}

	/**
	 * Get the Spatial Reference parameter specifying in which of the spatial
	 * reference systems returned geometries should be projected.
	 *
	 * @return The spatial reference in which returned geometries should be
	 *         projected.
	 */
	public SpatialReference getOutSpatialReference() {
		return _params.getOutSR();
	}

	/**
	 * Set the Spatial Reference parameter specifying in which of the spatial
	 * reference systems returned geometries should be projected.
	 */
	public void setOutSpatialReference(SpatialReference outSpatialReference) {
		// Null leaves the choice of output spatial reference to the internal parameters and the
		// service.
		_params.setOutSR(outSpatialReference);
	}

	/**
	 * Get the attributes to be accumulated as an array of strings and returned.
	 *
	 * @return an array of attributes to be accumulated and returned.
	 */
	public String[] getAccumulateAttributeNames() {
		return _params.getAccumulateAttributeNames();
	}

	/**
	 * Set the attributes to be accumulated as an array of strings and
	 * returned.
	 */
	public void setAccumulateAttributeNames(String[] accumulateAttributeNames) {
		_params.setAccumulateAttributeNames(accumulateAttributeNames);
	}

	/**
	 * Get the type of geometry to output for routes or directions.
	 *
	 * @return the type of geometry to output for routes or directions.
	 */
	public NAOutputLine getOutputLines() {
		return _params.getOutputLines();
	}

	/**
	 * Sets the type of geometry to output for routes or directions.
	 */
	public void setOutputLines(NAOutputLine outputRoutesGeometry) {
		_params.setOutputLines(outputRoutesGeometry);
	}

	/**
	 * Get the impedance attribute to use when finding the optimum path, for
	 * example, shortest path.
	 *
	 * @return the impedance attribute name.
	 */
	public String getImpedanceAttributeName() {
		return _params.getImpedanceAttributeName();
	}

	/**
	 * Set the impedance attribute to use when finding the optimum path, for
	 * example, shortest path.
	 */
	public void setImpedanceAttributeName(String impedanceAttributeName) {
		_params.setImpedanceAttributeName(impedanceAttributeName);
	}

	/**
	 * Get the road restrictions.
	 *
	 * @return the road restrictions.
	 */
	public String[] getRestrictionAttributeNames() {
		return _params.getRestrictionAttributeNames();
	}

	/**
	 * Set the road restrictions.
	 */
	public void setRestrictionAttributeNames(String[] restrictionAttributeNames) {
		_params.setRestrictionAttributeNames(restrictionAttributeNames);
	}

	/**
	 * Get the restrict U-Turns parameter.
	 *
	 * @return {@link UTurnRestriction}
	 */
	public UTurnRestriction getRestrictUTurns() {
		return _params.getRestrictUTurns();
	}

	/**
	 * Set the restrict U-Turns parameter.
	 */
	public void setRestrictUTurns(UTurnRestriction restrictUTurns) {
		_params.setRestrictUTurns(restrictUTurns);
	}

	/**
	 * Get the use hierarchy or not parameter.
	 *
	 * @return whether or not the network should make use of hierarchy attribute
	 *         when searching for the best path.
	 */
	public Boolean getUseHierarchy() {
		// Boxed Boolean, so null can mean the choice is left to the service, apart from true and
		// false.
		return _params.getUseHierarchy();
	}

	/**
	 * Set the useHierarchy parameter.
	 */
	public void setUseHierarchy(Boolean useHierarchy) {
		_params.setUseHierarchy(useHierarchy);
	}

	/**
	 * Get the desired precision of the output in the given units.
	 *
	 * @return the desired precision of the output.
	 */
	public Double getOutputGeometryPrecision() {
		// Null means no precision is set. It goes with the units set through
		// setOutputGeometryPrecisionUnits.
		return _params.getOutputGeometryPrecision();
	}

	/**
	 * Set the desired precision of the output in the given units.
	 */
	public void setOutputGeometryPrecision(Double outputGeometryPrecision) {
		_params.setOutputGeometryPrecision(outputGeometryPrecision);
	}

	/**
	 * Get the precision units.
	 *
	 * @return the desired precision units for the output.
	 */
	public Unit.EsriUnit getOutputGeometryPrecisionUnits() {
		return _params.getOutputGeometryPrecisionUnits();
	}

	/**
	 * Set the precision units.
	 */
	public void setOutputGeometryPrecisionUnits(
			Unit.EsriUnit outputGeometryPrecisionUnits) {
		_params.setOutputGeometryPrecisionUnits(outputGeometryPrecisionUnits);
	}

	/**
	 * Get whether or not Z-values from the network dataset should be included
	 * in output geometries.
	 *
	 * @return whether or not Z-values from the network dataset should be
	 *         included in output geometries.
	 */
	public boolean isReturnZ() {
		return _params.isReturnZ();
	}

	/**
	 * Set whether or not Z-values from the network dataset should be included
	 * in output geometries.
	 */
	public void setReturnZ(boolean returnZ) {
		_params.setReturnZ(returnZ);
	}

	/**
	 * The hash uses only _params, which matches equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_params == null) ? 0 : _params.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// The getClass() check means RoutingParameters and ClosestFacilityParameters never equal
		// each other, even when their internal objects compare equal.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NAParameters other = (NAParameters) obj;
		if (_params == null) {
			if (other._params != null)
				return false;
		} else if (!_params.equals(other._params))
			return false;
		return true;
	}
}
