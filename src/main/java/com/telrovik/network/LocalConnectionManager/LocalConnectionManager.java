/*
 * Looks for a gateway on the local network when the device is on Wi-Fi. It runs an SSDP search
 * and, when no device identifier is given, a local cache lookup alongside it. Both discoveries
 * report through the two listener callbacks, which write into one shared result object. The first
 * success from either path fills in the URL and status and reports to the listener once; failure
 * is reported only when both recorded statuses are FAIL. Callers construct the manager, call
 * start, and read the outcome in the callback or through getResult.
 */
package com.telrovik.network.LocalConnectionManager;

import android.content.Context;

import com.telrovik.network.Connectivity;
import com.telrovik.network.GatewayDiscoveryLocalCache.GatewayDiscoveryLocalCache;
import com.telrovik.network.GatewayDiscoveryLocalCache.GatewayDiscoveryLocalCacheInputParameters;
import com.telrovik.network.GatewayDiscoveryLocalCache.GatewayDiscoveryLocalCacheListener;
import com.telrovik.network.GatewayDiscoveryLocalCache.GatewayDiscoveryLocalCacheResult;
import com.telrovik.network.GatewayDiscoveryLocalCache.GatewayDiscoveryLocalCacheStatus;
import com.telrovik.network.GatewayDiscoverySSDP.GatewayDiscoverySSDP;
import com.telrovik.network.GatewayDiscoverySSDP.GatewayDiscoverySSDPInputParameters;
import com.telrovik.network.GatewayDiscoverySSDP.GatewayDiscoverySSDPListener;
import com.telrovik.network.GatewayDiscoverySSDP.GatewayDiscoverySSDPResult;
import com.telrovik.network.GatewayDiscoverySSDP.GatewayDiscoverySSDPStatus;

/**
 * Acts as the listener for both discoveries, so their completions arrive in the two callbacks
 * below.
 */
public class LocalConnectionManager implements	GatewayDiscoverySSDPListener,
												GatewayDiscoveryLocalCacheListener {
	private Context 												context;

	private LocalConnectionManagerListener       				    listener;
	private LocalConnectionManagerInputParameters     				inputParameters;
	/**
	 * Shared by both callbacks and the failure paths; the same instance is passed to the listener
	 * and returned by getResult.
	 */
	private LocalConnectionManagerResult		 	 				result;
	private GatewayDiscoverySSDP									ssdpDiscovery;
	/**
	 * Latest SSDP outcome, replaced by its callback and read when deciding overall failure.
	 */
	private GatewayDiscoverySSDPResult								gatewayDiscoverySSDPResult;
	private GatewayDiscoveryLocalCache									localCacheDiscovery;
	/**
	 * Latest cache outcome, replaced by its callback and read when deciding overall failure.
	 */
	private GatewayDiscoveryLocalCacheResult							localCacheDiscoveryResult;

	public LocalConnectionManagerInputParameters getInputParameters() {
		return inputParameters;
	}


	public void setInputParameters(
			LocalConnectionManagerInputParameters inputParameters) {
		this.inputParameters = inputParameters;
	}

	public LocalConnectionManager(Context pContext,
							LocalConnectionManagerListener pListener,
							LocalConnectionManagerInputParameters pInputParameters)  {
		context		 	= pContext;
		listener		= pListener;
		inputParameters	= pInputParameters;
		result			= new LocalConnectionManagerResult();
		gatewayDiscoverySSDPResult = new GatewayDiscoverySSDPResult();
		// Both discovery results start as fresh objects, so the failure check can read their
		// statuses before either discovery has reported.
		localCacheDiscoveryResult = new GatewayDiscoveryLocalCacheResult();
	}


	/**
	 * Returns the result of the operations.
	 * @return result of the operation.
	 */
	public LocalConnectionManagerResult getResult() {
		return result;
	}


	/**
	 * Starts SSDP discovery and, if no device identifier is given, local cache discovery.
	 */
	public void start() {

		boolean isConnectedUsingWifi = Connectivity.isConnectedWifi(context);

		if (isConnectedUsingWifi) {
			this.startSSDPDiscovery();
			// With an identifier, the cache is skipped and marked FAIL up front, so an SSDP
			// failure alone is enough to report LCM_FAIL.
			if (inputParameters.getDeviceStringIdentifier() != null &&
					inputParameters.getDeviceStringIdentifier().length() > 0) {
				// if there is an identifier then can't use local cache
				localCacheDiscoveryResult.setStatus(GatewayDiscoveryLocalCacheStatus.GD_LOCALCACHE_FAIL);
			}
			else {
				// no identifier so try to find cache
				this.startLocalCacheDiscovery();
			}
		}
		else {
			// Off Wi-Fi, no discovery starts and the listener receives FAIL at once.
			listener.onLocalConnectionManagerComplete(resultFail());
		}
	} // start


	/**
	 * Returns the result with FAIL status value.
	 * @return resul with FAIL status.
	 */
	private LocalConnectionManagerResult resultFail() {
		result.setStatus(LocalConnectionManagerStatus.LCM_FAIL);
		return result;
	}


	/**
	 * Creates the SSDP discovery for the configured identifier and timeout.
	 */
	private void startSSDPDiscovery() {
		GatewayDiscoverySSDPInputParameters gdssdpInputParameters = new GatewayDiscoverySSDPInputParameters();
		// Only the identifier and timeout are copied here; URLs and tokens go only to the cache
		// lookup.
		gdssdpInputParameters.setDeviceStringIdentifier(inputParameters.getDeviceStringIdentifier());
		gdssdpInputParameters.setLocalConnectionSearchCustomimeout(inputParameters.getLocalConnectionSearchCustomimeout());

		ssdpDiscovery = new GatewayDiscoverySSDP(context, this, gdssdpInputParameters);
	}


	/**
	 * Starts the local cache discovery.
	 */
	private void startLocalCacheDiscovery() {
		GatewayDiscoveryLocalCacheInputParameters glcdInputParameters = new GatewayDiscoveryLocalCacheInputParameters();

		glcdInputParameters.setLocalUrl(inputParameters.getLocalUrl());
		glcdInputParameters.setLocalUrlCache(inputParameters.getLocalUrlCache());
		glcdInputParameters.setExpiringToken(inputParameters.getExpiringToken());
		glcdInputParameters.setNonExpiringToken(inputParameters.getNonExpiringToken());

		// The cache lookup's completion comes back through onGatewayDiscoveryLocalCacheComplete.
		localCacheDiscovery = new GatewayDiscoveryLocalCache(context, this, glcdInputParameters);
		localCacheDiscovery.startSearch();
	}

	/**
	 * Makes a non-empty URL end in a slash: "abc" becomes "abc/", "abc/" is left unchanged, and
	 * null or empty gives "".
	 */
	private String urlFormatter(String url) {

		if (url != null && url.length() > 0) {
			// check for trailing slash
			url = url + (url.endsWith("/") ? "" : "/");
		}
		else {
			// return empty
			url = "";
		}
		return url;
	}


	@Override
	public void onGatewayDiscoverySSDPcomplete(GatewayDiscoverySSDPResult pResult) {
		// Stored so that a later cache failure can see whether SSDP has also failed.
		gatewayDiscoverySSDPResult = pResult;
		gatewayDiscoverySSDPResult.getUrl();

		switch (pResult.getStatus())
		{
		// Secure success fills the same fields as plain success except the token, and reports
		// LCM_SUCCESS_SECURE.
		case GD_SSDP_SUCCESS_SECURE:

			result.setUrl(urlFormatter(pResult.getUrl()));
			result.setDeviceStringIdentifier(pResult.getDeviceStringIdentifier());
			result.setGatewayId(pResult.getGatewayId());
			result.setGatewayType(pResult.getGatewayType());
			result.setStatus(LocalConnectionManagerStatus.LCM_SUCCESS_SECURE);

			notifyListener();
			break;

		case GD_SSDP_SUCCESS:

			result.setUrl(urlFormatter(pResult.getUrl()));
			// if we found via SSDP donot use any token
			result.setToken("0");
			result.setDeviceStringIdentifier(pResult.getDeviceStringIdentifier());
			result.setGatewayId(pResult.getGatewayId());
			result.setGatewayType(pResult.getGatewayType());
			result.setStatus(LocalConnectionManagerStatus.LCM_SUCCESS);

			notifyListener();
			break;

		// LCM_FAIL is reported here only if the cache result already shows FAIL; otherwise nothing
		// is reported from this callback.
		case GD_SSDP_FAIL:
			waitForLocalCacheComplete();
			break;

		default:
			break;
		}
	}

	@Override
	public void onGatewayDiscoveryLocalCacheComplete(GatewayDiscoveryLocalCacheResult pResult) {
		localCacheDiscoveryResult = pResult;

		switch (pResult.getStatus())
		{
		// Both cache success cases copy the cached URL and token and set the identifier to empty;
		// only the reported status differs.
		case GD_LOCALCACHE_SUCCESS_SECURE:
			// note secure using the cached token
			result.setUrl(urlFormatter(pResult.getUrl()));
			// currently use cached token
			result.setToken(pResult.getToken());
			result.setDeviceStringIdentifier("");
			result.setStatus(LocalConnectionManagerStatus.LCM_SUCCESS_CACHE_SECURE);

			notifyListener();
			break;

		case GD_LOCALCACHE_SUCCESS:

			result.setUrl(urlFormatter(pResult.getUrl()));
			// currently use cached token
			result.setToken(pResult.getToken());
			result.setDeviceStringIdentifier("");
			result.setStatus(LocalConnectionManagerStatus.LCM_SUCCESS);

			notifyListener();
			break;

		// Mirrors the SSDP failure case: LCM_FAIL is reported only if SSDP has already failed too.
		case GD_LOCALCACHE_FAIL:
			waitForSSDPComplete();
			break;

		default:
			break;
		}
	} // onGatewayDiscoveryLocalCacheComplete

	/**
	 * Whichever discovery fails second triggers the single LCM_FAIL report. For example, cache
	 * FAIL then SSDP FAIL reports from the SSDP callback, while SSDP FAIL then cache success
	 * reports success instead.
	 */
	private void checkSSDPandLocalCacheStatus() {
		if ((gatewayDiscoverySSDPResult.getStatus() == GatewayDiscoverySSDPStatus.GD_SSDP_FAIL) &&
				(localCacheDiscoveryResult.getStatus() == GatewayDiscoveryLocalCacheStatus.GD_LOCALCACHE_FAIL))
		{
			result.setStatus(LocalConnectionManagerStatus.LCM_FAIL);
			notifyListener();
		}
	}

	private void waitForLocalCacheComplete() {
		// process the compete in onGatewayDiscoveryLocalCacheComplete
		checkSSDPandLocalCacheStatus();
	}

	private void waitForSSDPComplete() {
		// process the compete in onGatewayDiscoverySSDPcomplete
		checkSSDPandLocalCacheStatus();
	}


	/**
	 * Notify the listener (if not null) and clean it up.
	 */
	private void notifyListener() {

		if (listener != null) {
			listener.onLocalConnectionManagerComplete(result);
			// Clearing the listener makes the report one-shot: a later completion from the other
			// discovery finds it null and reports nothing.
			listener = null;
		} // listener != null
	} // notifyListener
}
