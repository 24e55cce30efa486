package com.telrovik.lightingapplib;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.telrovik.GOPLib.GWAccountGetExtras;
import com.telrovik.GOPLib.GWAccountSetDateTime;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeSyncHelper implements GWRequest.GWRequestEvent, 
GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener{

	/**
	 * Set to 24 hours in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
	 */
	private final long GATEWAY_CHECK_DURATION = 1000 * 60 * 60 * 24; // 24 hrs

	/**
	 * Stays at 0,0 until a last known location arrives, and executeSync sends whatever value is
	 * current at that moment.
	 */
	private double mLatitude = 0;
	private double mLongitude = 0;

	private LocationClient mLocationClient;

	private Context mContext;

	private DateTimeSyncListener mListener;

	public DateTimeSyncHelper(Context pContext) {
		this.mContext = pContext;
		checkAccountSettings();
	}

	/**
	 * Start checking if the gateway date/time is valid
	 */
	private void checkAccountSettings() {
		// The gateway date request and the location connection are started together, so a sync may
		// run before any location has been received.
		GWServer.instance().accountGetExtras(this, "1", "1");

		if (this.servicesConnected()) {
			// The location client is only created when Play services reports SUCCESS; otherwise
			// the coordinates stay 0,0.
			mLocationClient = new LocationClient(mContext, this, this);
			mLocationClient.connect();
		}
	}

	public void setListener(DateTimeSyncListener pListener) {
		this.mListener = pListener;
	}
	
	@Override
	public void requestCompleted(GWRequest request) {
		if (request instanceof GWAccountGetExtras) {
			if (request.resultCode == 200) {
				GWAccountGetExtras.Response resp = (GWAccountGetExtras.Response)request.response;
				// Despite its name, this result is true when the gateway clock lags the phone by
				// more than 24 hours.
				boolean isDateValidForSyncing = isDateValidForSyncing(resp.datetime, GATEWAY_CHECK_DURATION);
				
				// Do nothing if date is valid. No need to trouble the user if the gateway does not need to be synced.
				if (isDateValidForSyncing) {
					// The listener is told a sync is needed only when the lag exceeds the interval
					// and the request returned 200.
					mListener.onDateTimeSyncRequired();
				}			
			}
		} else if (request instanceof GWAccountSetDateTime) {
			// Any result code other than 200 counts as failure.
			if (request.resultCode != 200) {
				mListener.onDateTimeSyncFail();
			} else {
				mListener.onDateTimeSyncSuccess();
			}
		}
	}
	
	public void executeSync() {
		String latitude = String.valueOf(mLatitude);
		String longitude = String.valueOf(mLongitude);
		String currentDate = Utils.getCurrentDate();
		String timeZoneName = Utils.getTimeZoneName();

		GWServer.instance().accountSetDateTime(this, currentDate, timeZoneName, latitude, longitude);
	}
	
	/**
	 * Check if the date is valid for date syncing. We do not always sync to not trouble the user
	 * too much.
	 * 
	 * @param gwDate
	 * @param pInterval
	 * @return true if the gateway date lags behind by more than the interval
	 */
	private boolean isDateValidForSyncing(String gwDate, long pInterval) {
		boolean isDateValidForSyncing = false;

		try {
			// Expects the form "yyyy-MM-dd HH:mm:ss" in the phone's default time zone; if parsing
			// fails, the method returns false and no sync is requested.
			Date gatewayDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(gwDate);
			long gatewayTimeInMilliseconds = gatewayDateTime.getTime();

			Date mobileGatewayDateTime = new Date();
			long currentTIme = mobileGatewayDateTime.getTime();

			// The check is one-sided: a gateway clock ahead of the phone gives a negative
			// difference and never triggers a sync.
			long gatewayMillisecondsDiff = currentTIme - gatewayTimeInMilliseconds;

			// If greater than the interval, then time sync is required.
			if (gatewayMillisecondsDiff > pInterval) {
				isDateValidForSyncing = true;
			}
		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		return isDateValidForSyncing;
	}

	// ----------------
	// Google Services

	/**
	 * Verify that Google Play services is available before making a request.
	 * 
	 * @return true if Google Play services is available, otherwise false
	 */
	private boolean servicesConnected() {

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called by Location Services when the request to connect the
	 * client finishes successfully. Stores the last known location.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {

		// Get the current location
		Location mCurrentLocation = mLocationClient.getLastLocation();

		// getLastLocation can return null when no fix is known; in that case the previous
		// coordinates are kept.
		if (mCurrentLocation != null) {
			mLatitude = mCurrentLocation.getLatitude();
			mLongitude = mCurrentLocation.getLongitude();
		}
	}

	@Override
	public void onDisconnected() {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	public interface DateTimeSyncListener {
		public void onDateTimeSyncSuccess();
		public void onDateTimeSyncFail();
		public void onDateTimeSyncRequired();
	}

}
