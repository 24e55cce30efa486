package com.telrovik;

import android.app.Activity;

/**
 * Base of the app's plain activities; the activities override the lifecycle methods they need.
 */
public class BaseActivity extends Activity {
}
