package com.esri.core.tasks.ags.na;

import com.esri.core.internal.tasks.ags.d.e;

/**
 * Contains parameters for routing tasks.
 */
@Deprecated
public class RoutingParameters extends NAParameters {

	/**
	 * After super() returns, _params is set to a fresh e. Every cast to e below relies on this,
	 * and on getDefaultParameters in RoutingTask assigning an e as well.
	 */
	public RoutingParameters() {
		super();
		this._params = new e();
	}

	/**
	 * Package-private so only RoutingTask can reach the internal form when solving.
	 */
	e getParams() {
		return (e) _params;
	}

	/**
	 * Get the stops, or the ordered list of stops that define a route.
	 *
	 * @return the stops
	 */
	public NAFeatures getStops() {
		return ((e) _params).a();
	}

	/**
	 * Set the stops, or the ordered list of stops that define a route.
	 */
	public void setStops(NAFeatures stops) {
		((e) _params).a(stops);
	}

	/**
	 * Get whether or not the service should return directions.
	 *
	 * @return whether or not the service should return directions.
	 */
	public boolean isReturnDirections() {
		return ((e) _params).b();
	}

	/**
	 * Set whether or not the service should return directions.
	 */
	public void setReturnDirections(boolean returnDirections) {
		((e) _params).a(returnDirections);
	}

	/**
	 * Get whether or not the service should return the resulting routes in the
	 * result.
	 *
	 * @return whether or not the service should return the resulting routes in
	 *         the result.
	 */
	public boolean isReturnRoutes() {
		return ((e) _params).c();
	}

	/**
	 * Set whether or not the service should return the resulting routes in the
	 * result.
	 */
	public void setReturnRoutes(boolean returnRoutes) {
		((e) _params).b(returnRoutes);
	}

	/**
	 * Get whether or not the service should return the selected stops as part
	 * of the result.
	 *
	 * @return whether or not the service should return the selected stops as
	 *         part of the result.
	 */
	public boolean isReturnStops() {
		return ((e) _params).d();
	}

	/**
	 * Set whether or not the service should return the selected stops as part
	 * of the result.
	 */
	public void setReturnStops(boolean returnStops) {
		((e) _params).c(returnStops);
	}

	/**
	 * Get whether or not the service should ignore invalid locations.
	 *
	 * @return whether or not the service should ignore invalid locations.
	 */
	public Boolean getIgnoreInvalidLocations() {
		// Boxed Boolean, so null can be told apart from an explicit true or false.
		return ((e) _params).e();
	}

	/**
	 * Set whether or not the service should ignore invalid locations.
	 */
	public void setIgnoreInvalidLocations(Boolean ignoreInvalidLocations) {
		((e) _params).b(ignoreInvalidLocations);
	}

	/**
	 * Get whether or not to find the best sequence for the stops.
	 *
	 * @return whether or not to find the best sequence for the stops.
	 */
	public Boolean getFindBestSequence() {
		// Null can be told apart from an explicit true or false. The preserve-stop settings below
		// apply when stops are reordered.
		return ((e) _params).f();
	}

	/**
	 * Set whether or not to find the best sequence for the stops.
	 */
	public void setFindBestSequence(Boolean findBestSequence) {
		((e) _params).c(findBestSequence);
	}

	/**
	 * Get whether or not the first stop should be kept at the start of the
	 * sequence when reordering stop locations.
	 *
	 * @return whether or not the first stop should be kept at the start of the
	 *         sequence when reordering stop locations.
	 */
	public Boolean getPreserveFirstStop() {
		return ((e) _params).g();
	}

	/**
	 * Set whether or not the first stop should be kept at the start of the
	 * sequence when reordering stop locations.
	 */
	public void setPreserveFirstStop(Boolean preserveFirstStop) {
		((e) _params).d(preserveFirstStop);
	}

	/**
	 * Get whether or not the last stop should be kept at the end of the
	 * sequence when reordering stop locations.
	 *
	 * @return whether or not the last stop should be kept at the end of the
	 *         sequence when reordering stop locations.
	 */
	public Boolean getPreserveLastStop() {
		return ((e) _params).h();
	}

	/**
	 * Set whether or not the last stop should be kept at the end of the
	 * sequence when reordering stop locations.
	 */
	public void setPreserveLastStop(Boolean preserveLastStop) {
		((e) _params).e(preserveLastStop);
	}

	/**
	 * Get whether or not to consider time windows for the stops during the
	 * solve operation.
	 *
	 * @return whether or not to consider time windows for the stops during the
	 *         solve operation.
	 */
	public Boolean getUseTimeWindows() {
		return ((e) _params).i();
	}

	/**
	 * Set whether or not to consider time windows for the stops during the
	 * solve operation.
	 */
	public void setUseTimeWindows(Boolean useTimeWindows) {
		((e) _params).f(useTimeWindows);
	}

	/**
	 * Get the start time of the route.
	 *
	 * @return the start time of the route.
	 */
	public Long getStartTime() {
		// Boxed Long, so null means no start time is set.
		return ((e) _params).j();
	}

	/**
	 * Set the start time of the route.
	 */
	public void setStartTime(Long startTime) {
		((e) _params).a(startTime);
	}

	/**
	 * Get the language that will be used when generating directions.
	 *
	 * @return the language that will be used when generating directions.
	 */
	public String getDirectionsLanguage() {
		return ((e) _params).k();
	}

	/**
	 * Set the language that will be used when generating directions.
	 */
	public void setDirectionsLanguage(String directionsLanguage) {
		((e) _params).a(directionsLanguage);
	}

	/**
	 * Get the type of directions output parameter. If return directions is set
	 * to true, this parameter determines the level of detail to be returned
	 * with the directions.
	 *
	 * @return the type of directions ouput parameter.
	 */
	public DirectionsOutputType getDirectionsOutputType() {
		return ((e) _params).l();
	}

	/**
	 * Set the type of directions output parameter. If return directions is set
	 * to true, this parameter determines the level of detail to be returned
	 * with the directions.
	 */
	public void setDirectionsOutputType(
			DirectionsOutputType directionsOutputType) {
		((e) _params).a(directionsOutputType);
	}

	/**
	 * Get an output style name
	 *
	 * @return A style name to use when generating directions.
	 */
	public String getDirectionsStyleName() {
		return ((e) _params).m();
	}

	/**
	 * Set an output style name
	 */
	public void setDirectionsStyleName(String directionsStyleName) {
		((e) _params).b(directionsStyleName);
	}

	/**
	 * Get the length unit to use when generating directions.
	 *
	 * @return the length unit to use when generating directions.
	 */
	public DirectionsLengthUnit getDirectionsLengthUnit() {
		return ((e) _params).n();
	}

	/**
	 * Set the length unit to use when generating directions.
	 */
	public void setDirectionsLengthUnit(
			DirectionsLengthUnit directionsLengthUnit) {
		((e) _params).a(directionsLengthUnit);
	}

	/**
	 * Get the time attribute name for driving directions.
	 *
	 * @return the time attribute name
	 */
	public String getDirectionsTimeAttributeName() {
		return ((e) _params).o();
	}

	/**
	 * Set the time attribute name for driving directions.
	 */
	public void setDirectionsTimeAttributeName(
			String directionsTimeAttributeName) {
		((e) _params).c(directionsTimeAttributeName);
	}
}
