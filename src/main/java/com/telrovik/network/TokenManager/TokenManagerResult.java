/*
 * Result of a token lookup: the inherited token and URL, plus found or not found.
 */
package com.telrovik.network.TokenManager;

import com.telrovik.network.model.NetworkConnectionResultParameters;

public class TokenManagerResult extends NetworkConnectionResultParameters{

	/**
	 * Set by every getTokenForGatewayId call.
	 */
	private TokenManagerStatus status;
	
	
	public TokenManagerStatus getStatus() {
		return status;
	}
	public void setStatus(TokenManagerStatus status) {
		this.status = status;
	}
	
}
