package com.esri.core.tasks.ags.na;

import com.esri.core.internal.tasks.ags.na.RoutingTaskParameters;

/**
 * Contains parameters for routing tasks.
 */
@Deprecated
public class RoutingParameters extends NAParameters {

	/**
	 * After super() returns, _params is set to a fresh RoutingTaskParameters. Every cast below
	 * relies on this, and on getDefaultParameters in RoutingTask assigning one as well.
	 */
	public RoutingParameters() {
		super();
		this._params = new RoutingTaskParameters();
	}

	/**
	 * Package-private so only RoutingTask can reach the internal form when solving.
	 */
	RoutingTaskParameters getParams() {
		return (RoutingTaskParameters) _params;
	}

	/**
	 * Get the stops, or the ordered list of stops that define a route.
	 *
	 * @return the stops
	 */
	public NAFeatures getStops() {
		return ((RoutingTaskParameters) _params).getStops();
	}

	/**
	 * Set the stops, or the ordered list of stops that define a route.
	 */
	public void setStops(NAFeatures stops) {
		((RoutingTaskParameters) _params).setStops(stops);
	}

	/**
	 * Get whether or not the service should return directions.
	 *
	 * @return whether or not the service should return directions.
	 */
	public boolean isReturnDirections() {
		return ((RoutingTaskParameters) _params).isReturnDirections();
	}

	/**
	 * Set whether or not the service should return directions.
	 */
	public void setReturnDirections(boolean returnDirections) {
		((RoutingTaskParameters) _params).setReturnDirections(returnDirections);
	}

	/**
	 * Get whether or not the service should return the resulting routes in the
	 * result.
	 *
	 * @return whether or not the service should return the resulting routes in
	 *         the result.
	 */
	public boolean isReturnRoutes() {
		return ((RoutingTaskParameters) _params).isReturnRoutes();
	}

	/**
	 * Set whether or not the service should return the resulting routes in the
	 * result.
	 */
	public void setReturnRoutes(boolean returnRoutes) {
		((RoutingTaskParameters) _params).setReturnRoutes(returnRoutes);
	}

	/**
	 * Get whether or not the service should return the selected stops as part
	 * of the result.
	 *
	 * @return whether or not the service should return the selected stops as
	 *         part of the result.
	 */
	public boolean isReturnStops() {
		return ((RoutingTaskParameters) _params).isReturnStops();
	}

	/**
	 * Set whether or not the service should return the selected stops as part
	 * of the result.
	 */
	public void setReturnStops(boolean returnStops) {
		((RoutingTaskParameters) _params).setReturnStops(returnStops);
	}

	/**
	 * Get whether or not the service should ignore invalid locations.
	 *
	 * @return whether or not the service should ignore invalid locations.
	 */
	public Boolean getIgnoreInvalidLocations() {
		// Boxed Boolean, so null can be told apart from an explicit true or false.
		return ((RoutingTaskParameters) _params).getIgnoreInvalidLocations();
	}

	/**
	 * Set whether or not the service should ignore invalid locations.
	 */
	public void setIgnoreInvalidLocations(Boolean ignoreInvalidLocations) {
		((RoutingTaskParameters) _params).setIgnoreInvalidLocations(ignoreInvalidLocations);
	}

	/**
	 * Get whether or not to find the best sequence for the stops.
	 *
	 * @return whether or not to find the best sequence for the stops.
	 */
	public Boolean getFindBestSequence() {
		// Null can be told apart from an explicit true or false. The preserve-stop settings below
		// apply when stops are reordered.
		return ((RoutingTaskParameters) _params).getFindBestSequence();
	}

	/**
	 * Set whether or not to find the best sequence for the stops.
	 */
	public void setFindBestSequence(Boolean findBestSequence) {
		((RoutingTaskParameters) _params).setFindBestSequence(findBestSequence);
	}

	/**
	 * Get whether or not the first stop should be kept at the start of the
	 * sequence when reordering stop locations.
	 *
	 * @return whether or not the first stop should be kept at the start of the
	 *         sequence when reordering stop locations.
	 */
	public Boolean getPreserveFirstStop() {
		return ((RoutingTaskParameters) _params).getPreserveFirstStop();
	}

	/**
	 * Set whether or not the first stop should be kept at the start of the
	 * sequence when reordering stop locations.
	 */
	public void setPreserveFirstStop(Boolean preserveFirstStop) {
		((RoutingTaskParameters) _params).setPreserveFirstStop(preserveFirstStop);
	}

	/**
	 * Get whether or not the last stop should be kept at the end of the
	 * sequence when reordering stop locations.
	 *
	 * @return whether or not the last stop should be kept at the end of the
	 *         sequence when reordering stop locations.
	 */
	public Boolean getPreserveLastStop() {
		return ((RoutingTaskParameters) _params).getPreserveLastStop();
	}

	/**
	 * Set whether or not the last stop should be kept at the end of the
	 * sequence when reordering stop locations.
	 */
	public void setPreserveLastStop(Boolean preserveLastStop) {
		((RoutingTaskParameters) _params).setPreserveLastStop(preserveLastStop);
	}

	/**
	 * Get whether or not to consider time windows for the stops during the
	 * solve operation.
	 *
	 * @return whether or not to consider time windows for the stops during the
	 *         solve operation.
	 */
	public Boolean getUseTimeWindows() {
		return ((RoutingTaskParameters) _params).getUseTimeWindows();
	}

	/**
	 * Set whether or not to consider time windows for the stops during the
	 * solve operation.
	 */
	public void setUseTimeWindows(Boolean useTimeWindows) {
		((RoutingTaskParameters) _params).setUseTimeWindows(useTimeWindows);
	}

	/**
	 * Get the start time of the route.
	 *
	 * @return the start time of the route.
	 */
	public Long getStartTime() {
		// Boxed Long, so null means no start time is set.
		return ((RoutingTaskParameters) _params).getStartTime();
	}

	/**
	 * Set the start time of the route.
	 */
	public void setStartTime(Long startTime) {
		((RoutingTaskParameters) _params).setStartTime(startTime);
	}

	/**
	 * Get the language that will be used when generating directions.
	 *
	 * @return the language that will be used when generating directions.
	 */
	public String getDirectionsLanguage() {
		return ((RoutingTaskParameters) _params).getDirectionsLanguage();
	}

	/**
	 * Set the language that will be used when generating directions.
	 */
	public void setDirectionsLanguage(String directionsLanguage) {
		((RoutingTaskParameters) _params).setDirectionsLanguage(directionsLanguage);
	}

	/**
	 * Get the type of directions output parameter. If return directions is set
	 * to true, this parameter determines the level of detail to be returned
	 * with the directions.
	 *
	 * @return the type of directions ouput parameter.
	 */
	public DirectionsOutputType getDirectionsOutputType() {
		return ((RoutingTaskParameters) _params).getDirectionsOutputType();
	}

	/**
	 * Set the type of directions output parameter. If return directions is set
	 * to true, this parameter determines the level of detail to be returned
	 * with the directions.
	 */
	public void setDirectionsOutputType(
			DirectionsOutputType directionsOutputType) {
		((RoutingTaskParameters) _params).setDirectionsOutputType(directionsOutputType);
	}

	/**
	 * Get an output style name
	 *
	 * @return A style name to use when generating directions.
	 */
	public String getDirectionsStyleName() {
		return ((RoutingTaskParameters) _params).getDirectionsStyleName();
	}

	/**
	 * Set an output style name
	 */
	public void setDirectionsStyleName(String directionsStyleName) {
		((RoutingTaskParameters) _params).setDirectionsStyleName(directionsStyleName);
	}

	/**
	 * Get the length unit to use when generating directions.
	 *
	 * @return the length unit to use when generating directions.
	 */
	public DirectionsLengthUnit getDirectionsLengthUnit() {
		return ((RoutingTaskParameters) _params).getDirectionsLengthUnit();
	}

	/**
	 * Set the length unit to use when generating directions.
	 */
	public void setDirectionsLengthUnit(
			DirectionsLengthUnit directionsLengthUnit) {
		((RoutingTaskParameters) _params).setDirectionsLengthUnit(directionsLengthUnit);
	}

	/**
	 * Get the time attribute name for driving directions.
	 *
	 * @return the time attribute name
	 */
	public String getDirectionsTimeAttributeName() {
		return ((RoutingTaskParameters) _params).getDirectionsTimeAttributeName();
	}

	/**
	 * Set the time attribute name for driving directions.
	 */
	public void setDirectionsTimeAttributeName(
			String directionsTimeAttributeName) {
		((RoutingTaskParameters) _params).setDirectionsTimeAttributeName(directionsTimeAttributeName);
	}
}
