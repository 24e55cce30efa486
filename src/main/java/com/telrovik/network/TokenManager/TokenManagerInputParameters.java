/*
 * Input for TokenManager: the gateway id, the local URL and the token to store.
 */
package com.telrovik.network.TokenManager;

import com.telrovik.network.model.NetworkConnectionInputParameters;

public class TokenManagerInputParameters extends NetworkConnectionInputParameters{
	
}
