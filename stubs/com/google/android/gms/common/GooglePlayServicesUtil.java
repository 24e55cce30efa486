/*
 * Stand-in for Google Play services' (com.google.android.gms, which no registry serves) check
 * that Play services is installed. The stand-in's clients need nothing installed, so it is always
 * available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	/**
	 * The library returns an error code instead when Play services is missing, disabled or
	 * outdated.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
