/*
 * Stand-in for Google Analytics for Android v2's tracker (com.google.analytics.tracking.android,
 * which no registry serves): it records the screen views it is given, in order, instead of
 * sending them.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

	private final List<String> sentViews = new ArrayList<String>();

	public synchronized void sendView(String appScreen) {
		sentViews.add(appScreen);
	}

	/** The screen names given to sendView so far. */
	public synchronized List<String> getSentViews() {
		return new ArrayList<String>(sentViews);
	}
}
