package com.telrovik.view;

import android.content.Context;

/**
 * The app's toast: the platform toast, shown with the app's own view where one is set.
 */
public class Toast extends android.widget.Toast {

	/**
	 * Adds nothing to the platform toast; a custom view comes only from what callers set on it.
	 */
	public Toast(Context context) {
		super(context);
	}
}
