/*
 * Stand-in for Google Play services' (com.google.android.gms, which no registry serves) client
 * interface: the callbacks a client reports its connection through.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

	public void connect();

	public interface ConnectionCallbacks {
		/** Called on the main thread once connect() has succeeded. */
		public void onConnected(Bundle connectionHint);

		public void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		public void onConnectionFailed(ConnectionResult result);
	}
}
