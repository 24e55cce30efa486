package com.telrovik;

import android.app.TabActivity;

/**
 * Base of the app's tab host activity.
 */
public class BaseTabActivity extends TabActivity {
}
