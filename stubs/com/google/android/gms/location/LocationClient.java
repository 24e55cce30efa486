/*
 * Stand-in for Google Play services' (com.google.android.gms, which no registry serves) location
 * client. It hands on to Android's own LocationManager: connect() reports onConnected on the main
 * thread, and getLastLocation() is the newest last known fix among the enabled providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;

	/** The stand-in always connects, so the failure listener is never called. */
	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				connectionCallbacks.onConnected(null);
			}
		});
	}

	/** The newest last known location of the enabled providers, or null when none has one. */
	public Location getLastLocation() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}
}
