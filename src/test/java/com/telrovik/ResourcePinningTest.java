/*
 * Checks that com.telrovik.R and com.telrovik.lightingapplib.R hold the same ids for a string and
 * a layout. Also checks that ids from com.telrovik.R resolve to the expected entry names for a
 * string, a layout, a raw file and a view id.
 */
package com.telrovik;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Both R classes must name the same resources: the committed one by its pinned ids, the generated one by aapt's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcePinningTest {

    @Test
    public void committedAndGeneratedRNameTheSameResources() {
        // These are the resources of the plain Application named in @Config, so none of the app's
        // own Application code runs.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(com.telrovik.R.string.app_name, com.telrovik.lightingapplib.R.string.app_name);
        assertEquals("app_name", res.getResourceEntryName(com.telrovik.R.string.app_name));
        assertEquals(com.telrovik.R.layout.login, com.telrovik.lightingapplib.R.layout.login);
        assertEquals("login", res.getResourceEntryName(com.telrovik.R.layout.login));
        assertEquals("tock", res.getResourceEntryName(com.telrovik.R.raw.tock));
        assertEquals("waitProgressBar", res.getResourceEntryName(com.telrovik.R.id.waitProgressBar));
    }
}
