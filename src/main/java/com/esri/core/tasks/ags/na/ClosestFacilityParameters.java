package com.esri.core.tasks.ags.na;

import com.esri.core.internal.tasks.ags.d.b;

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
		// This replaces whatever _params the superclass constructor left. Every cast to b below
		// relies on _params holding a b.
		this._params = new b();
	}

	/**
	 * This cast fails if _params was replaced by an object that is not a b.
	 */
	b getParams() {
		return (b) _params;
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
		return ((b) _params).a();
	}

	/**
	 * Set the facilities as input for the closest facility network analysis
	 * service.
	 */
	public void setFacilities(NAFeatures facilities) {
		((b) _params).a(facilities);
	}

	/**
	 * Get the incidents as input for the closest facility network analysis
	 * service.
	 *
	 * @return incidents as input for the closest facility network analysis
	 *         service.
	 */
	public NAFeatures getIncidents() {
		return ((b) _params).b();
	}

	/**
	 * Set the incidents as input for the closest facility network analysis
	 * service.
	 */
	public void setIncidents(NAFeatures incidents) {
		((b) _params).b(incidents);
	}

	/**
	 * Get whether or not the service should return directions.
	 *
	 * @return whether or not the service should return directions.
	 */
	public boolean isReturnDirections() {
		return ((b) _params).c();
	}

	/**
	 * Set whether or not the service should return directions.
	 */
	public void setReturnDirections(boolean returnDirections) {
		((b) _params).a(returnDirections);
	}

	/**
	 * Get the directions language as a language code locale.
	 *
	 * @return the directions language as a language code locale.
	 */
	public String getDirectionsLanguage() {
		return ((b) _params).d();
	}

	/**
	 * Set the directions language as a language code locale.
	 */
	public void setDirectionsLanguage(String directionsLanguage) {
		((b) _params).a(directionsLanguage);
	}

	/**
	 * Get the type of directions output.
	 *
	 * @return type of directions output.
	 */
	public DirectionsOutputType getDirectionsOutputType() {
		return ((b) _params).e();
	}

	/**
	 * Set the type of directions output.
	 */
	public void setDirectionsOutputType(DirectionsOutputType directionsOutputType) {
		((b) _params).a(directionsOutputType);
	}

	/**
	 * Get the output style name.
	 *
	 * @return the directions output style.
	 */
	public String getDirectionsStyleName() {
		return ((b) _params).f();
	}

	/**
	 * Set the output style name.
	 */
	public void setDirectionsStyleName(String directionsStyleName) {
		((b) _params).b(directionsStyleName);
	}

	/**
	 * Get the length unit to use if directions are returned.
	 *
	 * @return length unit to use for directions.
	 */
	public DirectionsLengthUnit getDirectionsLengthUnit() {
		return ((b) _params).g();
	}

	/**
	 * Set the length unit to use if directions are returned.
	 */
	public void setDirectionsLengthUnit(
			DirectionsLengthUnit directionsLengthUnit) {
		((b) _params).a(directionsLengthUnit);
	}

	/**
	 * Get the time attribute to use for driving directions.
	 *
	 * @return the time attribute name.
	 */
	public String getDirectionsTimeAttributeName() {
		return ((b) _params).h();
	}

	/**
	 * Set the time attribute to use for driving directions.
	 */
	public void setDirectionsTimeAttributeName(
			String directionsTimeAttributeName) {
		((b) _params).c(directionsTimeAttributeName);
	}

	/**
	 * Get whether or not the service should return the resulting routes to each
	 * closest facility.
	 *
	 * @return whether or not the service should return the resulting routes to
	 *         each closest facility.
	 */
	public boolean isReturnCFRoutes() {
		return ((b) _params).i();
	}

	/**
	 * Set whether or not the service should return the resulting routes to each
	 * closest facility.
	 */
	public void setReturnCFRoutes(boolean returnCFRoutes) {
		((b) _params).b(returnCFRoutes);
	}

	/**
	 * Get whether or not the service should return the facilities.
	 *
	 * @return whether or not the service should return the facilities.
	 */
	public boolean isReturnFacilities() {
		return ((b) _params).j();
	}

	/**
	 * Set whether or not the service should return the facilities.
	 */
	public void setReturnFacilities(boolean returnFacilities) {
		((b) _params).c(returnFacilities);
	}

	/**
	 * Get whether or not the service should return the incidents.
	 *
	 * @return whether or not the service should return the incidents.
	 */
	public boolean isReturnIncidents() {
		return ((b) _params).k();
	}

	/**
	 * Set whether or not the service should return the incidents.
	 */
	public void setReturnIncidents(boolean returnIncidents) {
		((b) _params).d(returnIncidents);
	}

	/**
	 * Get the default impedance cutoff.
	 *
	 * @return the default impedance cutoff.
	 */
	public Double getDefaultCutoff() {
		// Null is allowed because the type is boxed, so an unset cutoff can be told apart from
		// zero.
		return ((b) _params).l();
	}

	/**
	 * Set the default impedance cutoff.
	 */
	public void setDefaultCutoff(Double defaultCutoff) {
		((b) _params).a(defaultCutoff);
	}

	/**
	 * Get the default target facility count.
	 *
	 * @return the default target facility count.
	 */
	public Integer getDefaultTargetFacilityCount() {
		// The type is boxed, so null can mean no default count is set.
		return ((b) _params).m();
	}

	/**
	 * Set the default target facility count.
	 */
	public void setDefaultTargetFacilityCount(Integer defaultTargetFacilityCount) {
		((b) _params).a(defaultTargetFacilityCount);
	}

	/**
	 * Get the travel direction.
	 *
	 * @return the travel direction.
	 */
	public NATravelDirection getTravelDirection() {
		return ((b) _params).n();
	}

	/**
	 * Set the travel direction.
	 */
	public void setTravelDirection(NATravelDirection travelDirection) {
		((b) _params).a(travelDirection);
	}

	/**
	 * Get the time of day.
	 *
	 * @return the time of day.
	 */
	public Long getTimeOfDay() {
		// Boxed Long, so null means no time of day is set.
		return ((b) _params).o();
	}

	/**
	 * Set the time of day.
	 */
	public void setTimeOfDay(Long timeOfDay) {
		((b) _params).a(timeOfDay);
	}

	/**
	 * Get the time of day usage.
	 *
	 * @return {@link NATimeOfDayUsage}
	 */
	public NATimeOfDayUsage getTimeOfDayUsage() {
		return ((b) _params).p();
	}

	/**
	 * Set the time of day usage.
	 */
	public void setTimeOfDayUsage(NATimeOfDayUsage timeOfDayUsage) {
		((b) _params).a(timeOfDayUsage);
	}
}
