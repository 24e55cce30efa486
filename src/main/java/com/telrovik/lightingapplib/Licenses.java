package com.telrovik.lightingapplib;

import android.app.Activity;

public class Licenses extends Activity {
}
