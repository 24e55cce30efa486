/*
 * Receives the single chosen gateway URL, token, locality and error code.
 */
package com.telrovik.network;

public interface NetworkUpdateListener {
    public void onNetworkUpdateHasCompleted(String url, String token, boolean mIsLocalConnection, int pErrorCode);
}
