/*
 * Stand-in for Google Analytics for Android v2's dispatcher (com.google.analytics.tracking.android,
 * which no registry serves): nothing is queued, so there is nothing to dispatch.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static GAServiceManager instance;

	private GAServiceManager() {
	}

	public static synchronized GAServiceManager getInstance() {
		if (instance == null) {
			instance = new GAServiceManager();
		}
		return instance;
	}

	/**
	 * Does nothing here; the library's version sets how often queued hits are sent.
	 */
	public void setDispatchPeriod(int dispatchPeriodSeconds) {
	}
}
