/*
 * Lazily creates one shared wrapper around the GaTracker singleton. init passes it a context and
 * tracker id and turns console logging off, and getGaTracker returns the wrapped Tracker.
 */
package com.telrovik.ga;

import android.content.Context;

import com.google.analytics.tracking.android.Tracker;
import com.telrovik.GaTracker;

public class GAManager {
    
    private static GAManager instance;
    private GaTracker mTracker;
    
    private GAManager() {
        mTracker = GaTracker.instance();
    }

    public static GAManager instance() {

        if (instance == null) {
            instance = new GAManager();
        }

        return instance;
    }
    
    /**
     * Each call sets the context and tracker id again, replacing any earlier values.
     */
    public void init(Context context, String trackerId) {
        mTracker.setContext(context);
        mTracker.setDebuggable(false); // Do NOT log any information to the console
        mTracker.setTrackerId(trackerId);
    }
      
    public Tracker getGaTracker() {
        return mTracker.getTracker();
    }
}
