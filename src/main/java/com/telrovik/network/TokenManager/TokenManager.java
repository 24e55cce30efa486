/*
 * Looks up or stores a non-expiring token for a gateway through TokenRepository.
 * getTokenForGatewayId fills the result with the stored token and the local URL, then notifies the
 * listener. setTokenForGatewayId only writes the token and reports nothing.
 */
package com.telrovik.network.TokenManager;

import android.content.Context;

public class TokenManager {

	Context context;
	TokenManagerListener listener;
	TokenManagerInputParameters inputParameters;
	TokenManagerResult result;

	public TokenManager(Context pContext, TokenManagerListener pListener,
			TokenManagerInputParameters pInputParameters) {
		this.context = pContext;
		this.listener = pListener;
		this.inputParameters = pInputParameters;
		this.result = new TokenManagerResult();
	}

	public void getTokenForGatewayId() {
		result.setToken(TokenRepository.instance(context).getNonExpiringForGatewayId(inputParameters.getGatewayId()));
		// The URL is set in both outcomes, found or not found.
		result.setUrl(inputParameters.getLocalUrl());
		
		// The repository returns an empty string for an unknown gateway, so that case ends in
		// TM_NOTFOUND.
		if (result.getToken()!=null&&result.getToken().length()>0)
		{
			result.setStatus(TokenManagerStatus.TM_FOUND);
		}
		else
		{
			result.setStatus(TokenManagerStatus.TM_NOTFOUND);
		}
		
		notifyListener();
	}
	
	public void setTokenForGatewayId() {
		TokenRepository.instance(context).setNonExpiringTokenForGatewayId(inputParameters.getGatewayId(),inputParameters.getNonExpiringToken());
	}

	public void notifyListener() {
		if (listener != null) {
			listener.onTokenManagerComplete(result);
		}
	}

}
