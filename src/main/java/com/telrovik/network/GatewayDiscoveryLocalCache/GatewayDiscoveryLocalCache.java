/*
 * Turns a single token check of the cached local gateway URL into a local-cache status for its own
 * listener. startSearch copies the cached URL and both tokens into new ConnectionTest parameters,
 * registers this object as the test's listener and starts the check. onConnectionTestComplete then
 * records the URL and the token that was sent on the shared result and forwards it.
 */
package com.telrovik.network.GatewayDiscoveryLocalCache;

import android.content.Context;

import com.telrovik.network.ConnectionTest.ConnectionTest;
import com.telrovik.network.ConnectionTest.ConnectionTestInputParameters;
import com.telrovik.network.ConnectionTest.ConnectionTestListener;
import com.telrovik.network.ConnectionTest.ConnectionTestResult;
import com.telrovik.network.ConnectionTest.ConnectionTestStatus;

/**
 * Checks whether the cached local URL still answers, choosing the token by whether the URL's
 * scheme is https.
 */
public class GatewayDiscoveryLocalCache implements ConnectionTestListener {
	private Context context;
	private GatewayDiscoveryLocalCacheListener listener;
	GatewayDiscoveryLocalCacheInputParameters inputParameters;
	GatewayDiscoveryLocalCacheResult result;
	
	
	public GatewayDiscoveryLocalCache(Context pContext, GatewayDiscoveryLocalCacheListener pListener, GatewayDiscoveryLocalCacheInputParameters pInputParameters){
		this.context = pContext;
		this.listener = pListener;
		this.inputParameters = pInputParameters;
		result = new GatewayDiscoveryLocalCacheResult();
	}

	/**
	 * The cached URL must be non-null, since regionMatches is called on it before any test starts.
	 */
	public void startSearch() {
		ConnectionTestInputParameters ctInputParameters = new ConnectionTestInputParameters();
		ctInputParameters.setLocalUrlCache(inputParameters.getLocalUrlCache());
		ctInputParameters.setExpiringToken(inputParameters.getExpiringToken());
		ctInputParameters.setNonExpiringToken(inputParameters.getNonExpiringToken());
		ConnectionTest connectionTest = new ConnectionTest(context, this, ctInputParameters);
		// An https URL is tested with the non-expiring token; any other URL uses an
		// expiring token forced to "0".
		if (inputParameters.getLocalUrlCache().regionMatches(true, 0, "https://", 0, 8)) connectionTest.startTokenVerificationForLocalCacheUrl();
		else{
			// Writing "0" into inputParameters too keeps the token reported on success equal to
			// the one the test sent.
			inputParameters.setExpiringToken("0");
			ctInputParameters.setExpiringToken("0");
			connectionTest.startVerificationForLocalUrlCache();
		}
	}

	@Override
	public void onConnectionTestComplete(ConnectionTestResult pResult) {
		// Only CT_SUCCESS_TOKEN counts; the https check is repeated to pick the same token and a
		// secure or plain status.
		if (pResult.getStatus() == ConnectionTestStatus.CT_SUCCESS_TOKEN) {
			result.setUrl(inputParameters.getLocalUrlCache());
			if (inputParameters.getLocalUrlCache().regionMatches(true, 0, "https://", 0, 8)) {
				result.setStatus(GatewayDiscoveryLocalCacheStatus.GD_LOCALCACHE_SUCCESS_SECURE);
				result.setToken(inputParameters.getNonExpiringToken());
			}else{
				result.setStatus(GatewayDiscoveryLocalCacheStatus.GD_LOCALCACHE_SUCCESS);
				result.setToken(inputParameters.getExpiringToken());
			}
		}else{
			result.setStatus(GatewayDiscoveryLocalCacheStatus.GD_LOCALCACHE_FAIL);
		}
		
		notifyListener();
	}

    private void notifyListener(){ 
        // The listener is never cleared here, so each completed test is reported.
        if(listener != null){
        	listener.onGatewayDiscoveryLocalCacheComplete(result);
        }
    }
}
