/*
 * A LocationListener that the activity switches on and off: activityStart subscribes to GPS
 * updates and activityStop unsubscribes, so the two calls should pair with the activity's own
 * start and stop. Each new fix simply replaces the last, and the getter and the callback share
 * this object's lock.
 */
package com.lormerex.android.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Asks for location updates while the activity runs and keeps the latest fix for the native
 * side.
 */
public class LocationProviderImpl implements LocationListener {

	private LocationManager mLocationManager;
	private Location mLocation;

	public LocationProviderImpl(Activity activity) {
		mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	public void activityStart() {
		// Asks the GPS provider for updates at most about every 1000 ms, with a minimum distance
		// of 0, so even a stationary device keeps reporting.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
	}

	public void activityStop() {
		mLocationManager.removeUpdates(this);
	}

	/**
	 * The latest fix, or null before the first one.
	 */
	public synchronized Location getLocation() {
		return mLocation;
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		mLocation = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
