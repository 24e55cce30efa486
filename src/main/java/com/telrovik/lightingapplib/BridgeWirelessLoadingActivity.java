package com.telrovik.lightingapplib;

import android.app.Activity;

public class BridgeWirelessLoadingActivity extends Activity {
}
