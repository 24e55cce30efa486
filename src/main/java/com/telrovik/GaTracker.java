/*
 * Keeps one process-wide holder for a Google Analytics tracker. setContext must run before
 * setTrackerId or setDebuggable, because both dereference the GoogleAnalytics instance it creates.
 * The tracker itself sits in a static field, so isTrackerAvailable can report on it without going
 * through the singleton.
 */
package com.telrovik;

import android.content.Context;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class GaTracker {
	private static GaTracker instance = null;
	private static Tracker mGaTracker = null;
	private Context mContext = null;
	private GoogleAnalytics mGaInstance = null;
	private String mTrackerId = "";

	/**
	 * Creates the singleton on the first call; there is no synchronization around the null check.
	 */
	public static GaTracker instance() {
		if (GaTracker.instance == null) {
			GaTracker.instance = new GaTracker();
		}
		return GaTracker.instance;
	}

	public void setContext(Context pContext) {
		mContext = pContext;
		mGaInstance = GoogleAnalytics.getInstance(pContext);
		// Dispatch queued hits every 20 seconds.
		GAServiceManager.getInstance().setDispatchPeriod(20);
	}

	public void setTrackerId(String pTrackId) {
		mTrackerId = pTrackId;
		mGaTracker = mGaInstance.getTracker(mTrackerId);
	}

	public String getTrackerId() {
		return mTrackerId;
	}

	public void setDebuggable(boolean pDebug) {
		mGaInstance.setDebug(pDebug);
	}

	public Tracker getTracker() {
		return mGaTracker;
	}

	public Context getContext() {
		return mContext;
	}

	public static boolean isTrackerAvailable() {
		if (mGaTracker == null) {
			return false;
		} else {
			return true;
		}
	}
}
