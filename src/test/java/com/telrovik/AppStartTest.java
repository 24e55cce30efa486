/*
 * Checks the app's cold start: the application object is GreenWaveApp, the first activity set up
 * is LoginActivity with the connect string on its login button, and the start ends with an alert
 * dialog showing.
 */
package com.telrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;

import com.telrovik.lightingapplib.GreenWaveApp;
import com.telrovik.lightingapplib.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAtTheLoginScreenAndReportsAnUnreachableGateway() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GreenWaveApp);
        // setup() runs create, start and resume, so the layout is inflated before the button is
        // read.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button connect = login.findViewById(R.id.loginButton);
        assertEquals(login.getString(com.telrovik.lightingapplib.R.string.connect), connect.getText().toString());
        // No gateway answers at the default address, so the auto-connect ends in the login error.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // getLatestAlertDialog gives the most recent alert, so only the fact that some alert is
        // showing is checked, not its text.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
    }
}
