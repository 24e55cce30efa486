/*
 * Tab-based twin of the listener activity: whenever a connection is regained while it is in front,
 * it sends the user back to LoginActivity with re-authentication requested. It registers with
 * GreenWaveApp's connection monitoring while resumed, unregisters on pause, and reports resume and
 * pause through GreenWaveApp's static hooks. A connectionChanged flag found set on resume is
 * cleared and handled the same way.
 */
package com.telrovik.lightingapplib;

import android.content.Intent;

import com.telrovik.BaseTabActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class BaseListenerTabActivity extends BaseTabActivity implements NetworkChangeListener {

    @Override
    public void onResume() {
        super.onResume();

        GreenWaveApp.instance().registerConnectionMonitoring(this);
        GreenWaveApp.activityResumed();

        if (GreenWaveApp.instance().connectionChanged) {
            GreenWaveApp.instance().connectionChanged = false;
            sessionExpired();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        GreenWaveApp
                .instance().unRegisterConnectionMonitoring(this);

        GreenWaveApp.instance().connectionChanged = false;
        GreenWaveApp.activityPaused();
    }

    @Override
    public void onNetworkChange(boolean hasConnection) {
        // Only a regained connection triggers this; a lost one is ignored.
        if (hasConnection) {
            sessionExpired();
        }
    }

    public void sessionExpired() {
        finish();
        Intent greenWaveActivityIntent = new Intent(this, LoginActivity.class);
        Config.instance().setReAuthenticate(true);
        // CLEAR_TOP brings an existing LoginActivity forward and drops the activities above it.
        greenWaveActivityIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(greenWaveActivityIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Crouton.cancelAllCroutons();
    }

}
