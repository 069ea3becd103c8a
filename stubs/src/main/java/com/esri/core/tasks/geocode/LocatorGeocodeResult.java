/*
 * Stand-in for the map SDK's geocode candidate, for MapFragment's search: the address, its score
 * (0-100), its location and its attributes (Addr_type among them). It is not the SDK's class.
 */
package com.esri.core.tasks.geocode;

import com.esri.core.geometry.Point;

import java.util.Map;

public class LocatorGeocodeResult {

	private final String address;
	private final int score;
	private final Point location;
	private final Map<String, Object> attributes;

	LocatorGeocodeResult(String address, int score, Point location, Map<String, Object> attributes) {
		this.address = address;
		this.score = score;
		this.location = location;
		this.attributes = attributes;
	}

	public String getAddress() {
		return address;
	}

	public int getScore() {
		return score;
	}

	public Point getLocation() {
		return location;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
