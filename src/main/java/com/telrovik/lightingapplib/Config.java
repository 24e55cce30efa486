package com.telrovik.lightingapplib;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

public class Config {

    private static Config instance = null;

    /**
     * True if we are currently logging out
     */
    private boolean isLogout = false;

    /**
     * True if fetched rooms and devices is not executed.
     */
    private boolean isReAuthenticate = false;

    // Indicate if the logged in event originated from the settings view
    private boolean isFromSetting = false;

    // True if the local or remote auto login in process. Is set to false once the auto login
    // has finished and is turned on once the login occurs on resume event
    private boolean isAutoRefreshEnabled = false;

    /**
     * The URL of the server for autologin
     */
    public static final String SERVERURL_SETTING = "serverUrl";

    /**
     * The accounts username for autologin
     */
    public static final String USERNAME_SETTING = "username";

    /**
     * The account password
     */
    public static final String PASSWORD_SETTING = "password";

    /**
     * The settings flag indicating the index of the selected tab to open up on top
     */
    public static final String SELECTEDTAB_SETTING = "selectedTab";

    /**
     * The setting flag for saving password
     **/
    public static final String SAVEPASSWORD_SETTING = "savePassword";

    /**
     * The setting flag for autologin
     **/
    public static final String AUTOLOGIN_SETTING = "autoLogin";

    /**
     * The setting flag for getting IP from gateway
     **/
    public static final String CONNECTGATEWAY_SETTING = "gatewayDiscovery";

    /**
     * The setting storage for the default server url checkbox's value.
     **/
    public static final String DEFAULT_SERVERURL_SETTING = "defaultUrlCheckbox";

    /**
     * The setting storage for the use custom server url value.
     **/
    public static final String CUSTOM_SERVERURL_SETTING = "customServerUrl";

    /**
     * The settings storage for the ip address of the last login
     **/
    public static final String IPADDRESSCACHE_SETTING = "ipaddressCache";

    /**
     * The settings storage for the local url of the gateway with the auth token
     **/
    public static final String LOCALURLCACHE_SETTING = "localUrlCache";

    /**
     * The settings storage for the token of the non expiring token
     */
    public static final String NONEXPIRINGTOKENCACHE_SETTING = "nonExpiringTokenCache";


    // ----
    // Out of box experience

    /**
     * The settings for storing the selected auth step
     **/
    public static final String OOBESTEP_SETTING = "oobeStep";

    /**
     * The settings for storing the room id of step 1
     **/
    public static final String OOBESTEP1ROOMID_SETTING = "oobeStep1RoomId";

    /**
     * The settings for storing the room id of step 2
     **/
    public static final String OOBESTEP2ROOMID_SETTING = "oobeStep2RoomId";

    /**
     * The settings for storing the device id of step 2
     **/
    public static final String OOBESTEP2DEVICEID_SETTING = "oobeStep2DeviceId";


    /**
     * The settings for storing whether step 1 has run once
     **/
    public static final String OOBESTEP1RUNONCE_SETTING = "oobeStep1RunOnce";

    // for wifi
    public static final String SSID = "WIFI_SSID";
    public static final String PASSWORD = "WIFI_PASSWORD";
    public static final String CHANNEL = "WIFI_CHANNEL";
    public static final String SECURITY_TYPE = "WIFI_SECURITY_TYPE";
    public static final String SECURE = "WIFI_SECURE";

    // Indicate to show the my lights view for the first time or not.
    public static final String IS_FIRST_TIME_MYLIGHTS_RUN = "IS_FIRST_TIME_MYLIGHTS_RUN";

    // for display tips for first time run
    public static final String IS_FIRST_TIME_RUN = "IS_FIRST_TIME_RUN";

    // for determining if the lighting bridge is set or not
    public static final String IS_LIGHTING_BRIDGE_SET = "IS_LIGHTING_BRIDGE_SET";

    public static final boolean DEBUG = false;

    private Config() {
        // No implementation

    }

    /**
     * Creates the single shared instance on first call; the in-memory flags below live only as
     * long as this instance.
     */
    public static Config instance() {

        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    /**
     * Get the URL to use for the greenwave server for remote access
     *
     * @return The sever url as a string with a slash at the end
     */
    public String getServerUrl() {
        // Falls back to the app_settings_serverurl resource when nothing has been stored, so the
        // result is never null.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance());
        String prefVal = prefs.getString(Config.SERVERURL_SETTING, GreenWaveApp.instance().getResources().getString(R.string.app_settings_serverurl)).trim();
        return prefVal + (prefVal.endsWith("/") ? "" : "/");
    }

    /**
     * Set the serverurl to the user's app settings
     *
     * @param url The new server url
     */
    public void setServerUrl(String url) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).edit();
        // The value is trimmed before storing, and the getter trims again, so surrounding
        // whitespace never reaches the stored or returned URL.
        editor.putString(Config.SERVERURL_SETTING, url.trim());
        editor.commit();
    }

    /**
     * Get the custom ServerUrl to use for the greenwave server for remote access
     *
     * @return The sever url as a string with a slash at the end
     */
    public String getCustomServerUrl() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance());
        // Uses the same resource default as getServerUrl, so before a custom URL is saved both
        // getters return the same value.
        String prefVal = prefs.getString(Config.CUSTOM_SERVERURL_SETTING, GreenWaveApp.instance().getResources().getString(R.string.app_settings_serverurl)).trim();
        // Same trailing-slash rule as getServerUrl.
        return prefVal + (prefVal.endsWith("/") ? "" : "/");
    }

    /**
     * Set the custom serverurl to the user's app settings
     *
     * @param url The new server url
     */
    public void setCustomServerUrl(String url) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).edit();
        editor.putString(Config.CUSTOM_SERVERURL_SETTING, url.trim());
        editor.commit();
    }

    /**
     * Get the username used for autolog in
     *
     * @return The username
     */
    public String getUsername() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance());
        // Falls back to the app_settings_username resource, which also applies after clearSetting
        // has removed the stored username.
        return prefs.getString(Config.USERNAME_SETTING, GreenWaveApp.instance().getResources().getString(R.string.app_settings_username)).trim();
    }

    /**
     * Set the username to the user's app settings
     *
     * @param username The new username
     */
    public void setUsername(String username) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).edit();
        // Stored untrimmed; only the getter trims.
        editor.putString(Config.USERNAME_SETTING, username);
        editor.commit();
    }

    /**
     * Get the password used for autolog in
     *
     * @return The password
     */
    public String getPassword() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance());
        // Falls back to the app_settings_password resource, which also applies after clearSetting
        // has removed the stored password.
        return prefs.getString(Config.PASSWORD_SETTING, GreenWaveApp.instance().getResources().getString(R.string.app_settings_password)).trim();
    }

    /**
     * Set the password to the user's app settings
     *
     * @param password The new password
     */
    public void setPassword(String password) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).edit();
        // Stored untrimmed; only the getter trims.
        editor.putString(Config.PASSWORD_SETTING, password);
        editor.commit();
    }

    public Boolean getSavePassword() {
        return true;
    }

    /**
     * Set the savePass flag to the user's app settings
     *
     * @param savePassword
     */
    public void setSavePassword(Boolean savePassword) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).edit();
        editor.putBoolean(Config.SAVEPASSWORD_SETTING, savePassword);
        editor.commit();
    }

    /**
     * Set the autoLogin flag to the user's app settings
     *
     * @param autoLogin
     */
    public void setAutoLogin(Boolean autoLogin) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).edit();
        editor.putBoolean(Config.AUTOLOGIN_SETTING, autoLogin);
        editor.commit();
    }

    public Boolean getAutoLogin() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance());
        // Defaults to true when the key has never been written, so auto login is on until it is
        // explicitly turned off.
        Boolean retVal = prefs.getBoolean(Config.AUTOLOGIN_SETTING, true);
        return retVal;
    }


    /**
     * Get the connectGateway flag from the user's app settings and save it back. Default to false
     *
     * @return The connectGateway flag
     */
    public boolean getConnectGateway() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance());
        Boolean retValue = false;
        // Defaults to false when the key is absent.
        retValue = prefs.getBoolean(Config.CONNECTGATEWAY_SETTING, false);

        // Save the retVal
        setConnectGateway(retValue);

        // The value read is written back through setConnectGateway first, so the key exists in
        // preferences after the first read.
        return retValue;
    }

    /**
     * Set the connectGateway flag to the user's app settings
     *
     * @param connectToGateway
     */
    public void setConnectGateway(Boolean connectToGateway) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).edit();
        editor.putBoolean(Config.CONNECTGATEWAY_SETTING, connectToGateway);
        editor.commit();
    }

    /**
     * Get the selected tab.
     */
    public int getSelectedTab() {
        // Defaults to tab 0 when nothing has been stored.
        return PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).getInt(Config.SELECTEDTAB_SETTING, 0);
    }

    /**
     * Set the selected tab.
     */
    public void setSelectedTab(int index) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).edit();
        editor.putInt(Config.SELECTEDTAB_SETTING, index);
        editor.commit();
    }


    /**
     * Get the ipaddress of the last login
     */
    public String getIpAddressCache() {
        // Returns an empty string rather than null when no address has been cached.
        return PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).getString(Config.IPADDRESSCACHE_SETTING, "");
    }

    /**
     * Set the ipaddress of the last login
     */
    public void setIpAddressCache(String ipaddress) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).edit();
        editor.putString(Config.IPADDRESSCACHE_SETTING, ipaddress);
        editor.commit();
    }


    /**
     * Get the OOBE Setting for the selected settingname.
     */
    public String getOOBESetting(String setting) {
        // Returns null when the setting has never been stored or has been removed by
        // setOOBESetting.
        return PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).getString(setting, null);
    }

    public String getOOBESetting(Context context, String setting) {
        return getOOBESetting(setting);
    }

    public void setOOBESetting(Context context, String setting, String value) {
        setOOBESetting(setting, value);
    }

    /**
     * Set the OOBE Setting for the selected setting.
     */
    public void setOOBESetting(String setting, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).edit();
        // A null value removes the key rather than storing it, so a later getOOBESetting returns
        // null again.
        if (value != null)
            editor.putString(setting, value);
        else
            editor.remove(setting);

        editor.commit();
    }


    /**
     * Get the Local url cache
     */
    public String getLocalUrlCache() {
        // Returns an empty string rather than null when nothing has been cached.
        return PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).getString(Config.LOCALURLCACHE_SETTING, "");
    }

    /**
     * Set the local url cache
     */
    public void setLocalUrlCache(String pLocalUrlCache) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).edit();
        editor.putString(Config.LOCALURLCACHE_SETTING, pLocalUrlCache);
        editor.commit();
    }


    /**
     * Get the Non expiring token cache
     */
    public String getNonExpiringTokenCache() {
        // Returns an empty string rather than null when nothing has been cached.
        return PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).getString(Config.NONEXPIRINGTOKENCACHE_SETTING, "");
    }

    /**
     * Set the no expiring token cache
     */
    public void setNonExpiringTokenCache(String pNonExpiringTokenCache) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).edit();
        editor.putString(Config.NONEXPIRINGTOKENCACHE_SETTING, pNonExpiringTokenCache);
        editor.commit();
    }


    /**
     * Clear the app settings (username, password and such)
     */
    public void clearSetting() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).edit();
        try {
            // Putting null for a string removes the key in SharedPreferences, so the username and
            // password getters fall back to their resource defaults afterwards.
            editor.putString(Config.USERNAME_SETTING, null);
            editor.putString(Config.PASSWORD_SETTING, null);

            // Only these four keys are reset; the server URLs, caches and first-run flags are left
            // as they are.
            editor.putBoolean(Config.SAVEPASSWORD_SETTING, false);
            editor.putInt(Config.SELECTEDTAB_SETTING, 0);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Indicate is the first show up for My Lights view or not
     *
     * @return true if is the first show up, otherwise false
     */
    public boolean isFirstShowMyLightView() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance());
        // Read before the write below, so only the very first call ever returns true.
        boolean result = prefs.getBoolean(Config.IS_FIRST_TIME_MYLIGHTS_RUN, true);

        // Once called, set the pref to false
        SharedPreferences.Editor editor = prefs.edit();
        // Cleared unconditionally, so calling this just to inspect the value also consumes the
        // first-show state.
        editor.putBoolean(Config.IS_FIRST_TIME_MYLIGHTS_RUN, false);
        editor.commit();

        return result;
    }

    /**
     * Indicate is the app run for the first time or not
     *
     * @return true if is the first run, otherwise false
     */
    public boolean isFirstRun() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance());
        // Same read-then-clear pattern: true on the first call only, false on every call after it.
        boolean result = prefs.getBoolean(Config.IS_FIRST_TIME_RUN, true);

        // Once invoked, then set it to false;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Config.IS_FIRST_TIME_RUN, false);
        editor.commit();

        return result;
    }

    /**
     * Indicate if a lighting bridge is set
     */
    public boolean isLightingBridgeConfigured() {
        return PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance()).getBoolean(Config.IS_LIGHTING_BRIDGE_SET, false);
    }

    /**
     * Indicate if a lighting bridge is set or not
     *
     * @param pSet
     */
    public void setLightingBridgeConfigured(boolean pSet) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GreenWaveApp.instance());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Config.IS_LIGHTING_BRIDGE_SET, pSet);
        editor.commit();
    }

    public void setReAuthenticate(boolean isReAuthenticate) {
        this.isReAuthenticate = isReAuthenticate;
    }

    public boolean isReAuthenticate() {
        return this.isReAuthenticate;
    }

    public void setFromSetting(boolean isFromSetting) {
        this.isFromSetting = isFromSetting;
    }

    public boolean isFromSetting() {
        return this.isFromSetting;
    }

    /**
     * True if the local or remote auto login in process. Is set to false once the auto login has finished and is turned on once the login occurs on resume event.
     */
    public boolean isAutoRefreshEnabled() {
        return this.isAutoRefreshEnabled;
    }

    /**
     * True if the local or remote auto login in process. Is set to false once the auto login has finished and is turned on once the login occurs on resume event.
     *
     * @param isAutoRefreshEnabled
     */
    public void setAutoRefreshEnabled(boolean isAutoRefreshEnabled) {
        this.isAutoRefreshEnabled = isAutoRefreshEnabled;
    }


    public Uri getContentUri(Context context) {
        // Must match the authority string returned by getContentAuthority, which builds it from
        // the same package name and suffix.
        String contentUrl = "content://" + context.getApplicationContext().getPackageName() + ".AppsContentProvider.authorities";
        return Uri.parse(contentUrl);
    }

    public String getContentAuthority(Context context) {
        // Uses the application context's package name, so any Context from the app gives the same
        // authority.
        return context.getApplicationContext().getPackageName() + ".AppsContentProvider.authorities";
    }

}
