package com.telrovik.lightingapplib;

import android.app.Activity;

public class SecuritySecureNetworkActivity extends Activity {
}
