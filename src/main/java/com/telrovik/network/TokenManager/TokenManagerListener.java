/*
 * Receives the lookup result from getTokenForGatewayId; storing a token triggers no callback.
 */
package com.telrovik.network.TokenManager;

public interface TokenManagerListener {
	public void onTokenManagerComplete(TokenManagerResult pResult);
}
