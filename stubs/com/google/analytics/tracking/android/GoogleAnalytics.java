/*
 * Stand-in for Google Analytics for Android v2 (com.google.analytics.tracking.android, which no
 * registry serves): hands out one Tracker per tracking id. Nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** The tracker for this id, the same object on every call. */
	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker();
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	/** Nothing is sent, so there is nothing to log either way. */
	public void setDebug(boolean debug) {
	}
}
