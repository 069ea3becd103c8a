/*
 * Stand-in for the map SDK's location service, for MapFragment's locate(): it takes fixes from
 * Android's LocationManager and, with auto-pan on, centres the map on each fix (in the map's spatial
 * reference: WGS84, or Web Mercator for 102100/3857). It is not the SDK's class.
 */
package com.esri.android.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Projection;
import com.esri.core.geometry.SpatialReference;

public class LocationService implements LocationListener {

	private final MapView map;
	private boolean started;
	private boolean autoPan;

	LocationService(MapView map) {
		this.map = map;
	}

	private LocationManager manager() {
		return (LocationManager) map.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void start() {
		manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
		started = true;
	}

	public void stop() {
		manager().removeUpdates(this);
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void setAutoPan(boolean autoPan) {
		this.autoPan = autoPan;
	}

	@Override
	public void onLocationChanged(Location fix) {
		if (!autoPan) {
			return;
		}
		Point p = new Point(fix.getLongitude(), fix.getLatitude());
		map.centerAt((Point) Projection.project(p, SpatialReference.create(4326), map.getSpatialReference()), true);
	}
}
