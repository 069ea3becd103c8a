package com.esri.core.tasks.ags.na;

import com.esri.core.internal.tasks.ags.na.ClosestFacilityTaskParameters;

/**
 * A set of Closest Facility Task service inputs and parameters, that is based
 * on {@link NAParameters} and can be executed upon invocation of
 * {@link ClosestFacilityTask}.
 *
 * @see ClosestFacilityTask#getDefaultParameters()
 * @see ClosestFacilityTask#solve(ClosestFacilityParameters)
 */
@Deprecated
public class ClosestFacilityParameters extends NAParameters {

	/**
	 * Default constructor
	 */
	public ClosestFacilityParameters() {
		super();
		// This replaces whatever _params the superclass constructor left. Every cast below relies
		// on _params holding a ClosestFacilityTaskParameters.
		this._params = new ClosestFacilityTaskParameters();
	}

	/**
	 * This cast fails if _params was replaced by an object that is not a
	 * ClosestFacilityTaskParameters.
	 */
	ClosestFacilityTaskParameters getParams() {
		return (ClosestFacilityTaskParameters) _params;
	}

	/**
	 * Get the facilities as input for the closest facility network analysis
	 * service.
	 *
	 * @return facilities as input for the closest facility network analysis
	 *         service.
	 */
	public NAFeatures getFacilities() {
		// Each accessor passes straight through to the internal object, so what null means and
		// whether values are copied are decided there.
		return ((ClosestFacilityTaskParameters) _params).getFacilities();
	}

	/**
	 * Set the facilities as input for the closest facility network analysis
	 * service.
	 */
	public void setFacilities(NAFeatures facilities) {
		((ClosestFacilityTaskParameters) _params).setFacilities(facilities);
	}

	/**
	 * Get the incidents as input for the closest facility network analysis
	 * service.
	 *
	 * @return incidents as input for the closest facility network analysis
	 *         service.
	 */
	public NAFeatures getIncidents() {
		return ((ClosestFacilityTaskParameters) _params).getIncidents();
	}

	/**
	 * Set the incidents as input for the closest facility network analysis
	 * service.
	 */
	public void setIncidents(NAFeatures incidents) {
		((ClosestFacilityTaskParameters) _params).setIncidents(incidents);
	}

	/**
	 * Get whether or not the service should return directions.
	 *
	 * @return whether or not the service should return directions.
	 */
	public boolean isReturnDirections() {
		return ((ClosestFacilityTaskParameters) _params).isReturnDirections();
	}

	/**
	 * Set whether or not the service should return directions.
	 */
	public void setReturnDirections(boolean returnDirections) {
		((ClosestFacilityTaskParameters) _params).setReturnDirections(returnDirections);
	}

	/**
	 * Get the directions language as a language code locale.
	 *
	 * @return the directions language as a language code locale.
	 */
	public String getDirectionsLanguage() {
		return ((ClosestFacilityTaskParameters) _params).getDirectionsLanguage();
	}

	/**
	 * Set the directions language as a language code locale.
	 */
	public void setDirectionsLanguage(String directionsLanguage) {
		((ClosestFacilityTaskParameters) _params).setDirectionsLanguage(directionsLanguage);
	}

	/**
	 * Get the type of directions output.
	 *
	 * @return type of directions output.
	 */
	public DirectionsOutputType getDirectionsOutputType() {
		return ((ClosestFacilityTaskParameters) _params).getDirectionsOutputType();
	}

	/**
	 * Set the type of directions output.
	 */
	public void setDirectionsOutputType(DirectionsOutputType directionsOutputType) {
		((ClosestFacilityTaskParameters) _params).setDirectionsOutputType(directionsOutputType);
	}

	/**
	 * Get the output style name.
	 *
	 * @return the directions output style.
	 */
	public String getDirectionsStyleName() {
		return ((ClosestFacilityTaskParameters) _params).getDirectionsStyleName();
	}

	/**
	 * Set the output style name.
	 */
	public void setDirectionsStyleName(String directionsStyleName) {
		((ClosestFacilityTaskParameters) _params).setDirectionsStyleName(directionsStyleName);
	}

	/**
	 * Get the length unit to use if directions are returned.
	 *
	 * @return length unit to use for directions.
	 */
	public DirectionsLengthUnit getDirectionsLengthUnit() {
		return ((ClosestFacilityTaskParameters) _params).getDirectionsLengthUnit();
	}

	/**
	 * Set the length unit to use if directions are returned.
	 */
	public void setDirectionsLengthUnit(
			DirectionsLengthUnit directionsLengthUnit) {
		((ClosestFacilityTaskParameters) _params).setDirectionsLengthUnit(directionsLengthUnit);
	}

	/**
	 * Get the time attribute to use for driving directions.
	 *
	 * @return the time attribute name.
	 */
	public String getDirectionsTimeAttributeName() {
		return ((ClosestFacilityTaskParameters) _params).getDirectionsTimeAttributeName();
	}

	/**
	 * Set the time attribute to use for driving directions.
	 */
	public void setDirectionsTimeAttributeName(
			String directionsTimeAttributeName) {
		((ClosestFacilityTaskParameters) _params).setDirectionsTimeAttributeName(directionsTimeAttributeName);
	}

	/**
	 * Get whether or not the service should return the resulting routes to each
	 * closest facility.
	 *
	 * @return whether or not the service should return the resulting routes to
	 *         each closest facility.
	 */
	public boolean isReturnCFRoutes() {
		return ((ClosestFacilityTaskParameters) _params).isReturnCFRoutes();
	}

	/**
	 * Set whether or not the service should return the resulting routes to each
	 * closest facility.
	 */
	public void setReturnCFRoutes(boolean returnCFRoutes) {
		((ClosestFacilityTaskParameters) _params).setReturnCFRoutes(returnCFRoutes);
	}

	/**
	 * Get whether or not the service should return the facilities.
	 *
	 * @return whether or not the service should return the facilities.
	 */
	public boolean isReturnFacilities() {
		return ((ClosestFacilityTaskParameters) _params).isReturnFacilities();
	}

	/**
	 * Set whether or not the service should return the facilities.
	 */
	public void setReturnFacilities(boolean returnFacilities) {
		((ClosestFacilityTaskParameters) _params).setReturnFacilities(returnFacilities);
	}

	/**
	 * Get whether or not the service should return the incidents.
	 *
	 * @return whether or not the service should return the incidents.
	 */
	public boolean isReturnIncidents() {
		return ((ClosestFacilityTaskParameters) _params).isReturnIncidents();
	}

	/**
	 * Set whether or not the service should return the incidents.
	 */
	public void setReturnIncidents(boolean returnIncidents) {
		((ClosestFacilityTaskParameters) _params).setReturnIncidents(returnIncidents);
	}

	/**
	 * Get the default impedance cutoff.
	 *
	 * @return the default impedance cutoff.
	 */
	public Double getDefaultCutoff() {
		// Null is allowed because the type is boxed, so an unset cutoff can be told apart from
		// zero.
		return ((ClosestFacilityTaskParameters) _params).getDefaultCutoff();
	}

	/**
	 * Set the default impedance cutoff.
	 */
	public void setDefaultCutoff(Double defaultCutoff) {
		((ClosestFacilityTaskParameters) _params).setDefaultCutoff(defaultCutoff);
	}

	/**
	 * Get the default target facility count.
	 *
	 * @return the default target facility count.
	 */
	public Integer getDefaultTargetFacilityCount() {
		// The type is boxed, so null can mean no default count is set.
		return ((ClosestFacilityTaskParameters) _params).getDefaultTargetFacilityCount();
	}

	/**
	 * Set the default target facility count.
	 */
	public void setDefaultTargetFacilityCount(Integer defaultTargetFacilityCount) {
		((ClosestFacilityTaskParameters) _params).setDefaultTargetFacilityCount(defaultTargetFacilityCount);
	}

	/**
	 * Get the travel direction.
	 *
	 * @return the travel direction.
	 */
	public NATravelDirection getTravelDirection() {
		return ((ClosestFacilityTaskParameters) _params).getTravelDirection();
	}

	/**
	 * Set the travel direction.
	 */
	public void setTravelDirection(NATravelDirection travelDirection) {
		((ClosestFacilityTaskParameters) _params).setTravelDirection(travelDirection);
	}

	/**
	 * Get the time of day.
	 *
	 * @return the time of day.
	 */
	public Long getTimeOfDay() {
		// Boxed Long, so null means no time of day is set.
		return ((ClosestFacilityTaskParameters) _params).getTimeOfDay();
	}

	/**
	 * Set the time of day.
	 */
	public void setTimeOfDay(Long timeOfDay) {
		((ClosestFacilityTaskParameters) _params).setTimeOfDay(timeOfDay);
	}

	/**
	 * Get the time of day usage.
	 *
	 * @return {@link NATimeOfDayUsage}
	 */
	public NATimeOfDayUsage getTimeOfDayUsage() {
		return ((ClosestFacilityTaskParameters) _params).getTimeOfDayUsage();
	}

	/**
	 * Set the time of day usage.
	 */
	public void setTimeOfDayUsage(NATimeOfDayUsage timeOfDayUsage) {
		((ClosestFacilityTaskParameters) _params).setTimeOfDayUsage(timeOfDayUsage);
	}
}
