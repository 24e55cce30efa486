/*
 * Process-wide store of non-expiring tokens in the default SharedPreferences, keyed by gateway id.
 */
package com.telrovik.network.TokenManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TokenRepository {

	private static TokenRepository instance = null;

	private TokenRepository(Context pContext) {
		context = pContext;
	}

	/**
	 * Created on the first call. The context from that first caller is kept, and contexts passed
	 * later are ignored.
	 */
	public static TokenRepository instance(Context pContext) {
		if (instance == null) {
			instance = new TokenRepository(pContext);
		}
		return instance;
	}

	
	public static final boolean DEBUG = false;

	public static final String NONEXPIRING_TOKEN = "nonExpiringToken_gatewayId_";

	Context context;

	
	
	public void setNonExpiringTokenForGatewayId(String gatewayId,String nonExpiringToken) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()).edit();

		// Gateway "g7" maps to the key "nonExpiringToken_gatewayId_g7".
		String key = NONEXPIRING_TOKEN + gatewayId;
		editor.putString(key, nonExpiringToken);

		// commit writes to storage before it returns.
		editor.commit();
	}
	
	
	
	public String getNonExpiringForGatewayId(String gatewayId) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());

		String key = NONEXPIRING_TOKEN+gatewayId;
		// A missing key yields "", and trimming turns a whitespace-only token into "" as well.
		String prefVal = prefs.getString(key, "").trim();

		return prefVal;
	}
	
}
