/*
 * Settings screen that loads the preference XML, keeps the server-URL list preference's summary in
 * step with the URL held in Config, and lets the user pick the built-in URL or type a custom one
 * in a dialog. Clicking the wifiSetupMode preference clears the bridge-configured flag in Config
 * and starts BridgeConnectActivity, and this screen closes when that activity returns. On destroy
 * the GWServer singleton is re-initialised with whatever URL Config holds at that moment, so a URL
 * chosen here is applied once the screen goes away.
 */
package com.telrovik.lightingapplib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.telrovik.GOPLib.GWServer;

public class AppSettingsActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private ListPreference mListPreference;
    private Preference mWifiSetupResetPreference;
    private Context mContext;

    /**
     * Value "0" writes the built-in URL resource into Config and the summary. Value "1" opens the
     * custom URL dialog, which changes Config only when OK is pressed. Any other value leaves
     * Config untouched. Returning true lets the ListPreference store the new value in every case.
     */
    private Preference.OnPreferenceChangeListener preferchangedlistener = new Preference.OnPreferenceChangeListener(){
        public boolean onPreferenceChange(Preference preference,
                                          Object newValue) {

            if( newValue.equals("0")){
                Config.instance().setServerUrl(getString(R.string.app_settings_serverurl));
                mListPreference.setSummary(getString(R.string.app_settings_serverurl));
            }
            else if( newValue.equals("1")){    //other, custom server url
                showCustomizedURLDlg();
            }


            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.util.Log.d("GreenWave", "AppSettingsActivity::onCreate");

        addPreferencesFromResource(R.xml.preferences);

        // findPreference returns null for a key missing from the XML; mListPreference is used
        // later without a check, so ChooseURL must exist in preferences.xml.
        mListPreference = (ListPreference)findPreference("ChooseURL");
        mWifiSetupResetPreference = findPreference("wifiSetupMode");
        if(mWifiSetupResetPreference!=null) mWifiSetupResetPreference.setOnPreferenceClickListener(this);

        // Kept so the anonymous dialog listeners and the isFinishing check can reach this
        // activity.
        mContext = this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set only on the back path, not when the screen finishes after wifi setup returns.
        Config.instance().setFromSetting(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        android.util.Log.d("GreenWave", "AppSettingsActivity::onStart");
    }
    @Override
    public void onResume() {
        super.onResume();
        android.util.Log.d("GreenWave", "AppSettingsActivity::onResume");
        
        // Refreshed on every resume so the summary shows Config's current URL rather than the
        // stored list value.
        setSummary();
        PreferenceManager.getDefaultSharedPreferences(
                this).registerOnSharedPreferenceChangeListener(this);

        mListPreference.setOnPreferenceChangeListener(preferchangedlistener);
    }
    @Override
    public void onPause() {
        super.onPause();
        android.util.Log.d("GreenWave", "AppSettingsActivity::onPause");
    }
    @Override
    public void onStop() {
        super.onStop();
        android.util.Log.d("GreenWave", "AppSettingsActivity::onStop");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        android.util.Log.d("GreenWave", "AppSettingsActivity::onDestroy");
        // Uses the application context because this activity is being torn down.
        GWServer.instance().init(getApplicationContext(), Config.instance().getServerUrl());
    }
    /**
     * Called when the preference is changed
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        if (key.equals("customServerUrl")) {
        } else if (key.equals("defaultUrlCheckbox")) {
        } else if (key.equals("username")) {
        }
    }
    
    /**
     * Only the wifiSetupMode key acts, but true is returned for every key, marking the click as
     * handled.
     */
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equalsIgnoreCase("wifiSetupMode")){
            Config.instance().setLightingBridgeConfigured(false);
            // Request code 117 is the one matched in onActivityResult.
            startActivityForResult(new Intent(this, BridgeConnectActivity.class), 117);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Any result for the wifi setup request, OK or cancelled, closes settings.
        if(requestCode == 117){
            finish();
        }
    }
    /**
     * Show dialog for entering a custom server URL
     * 
     */
    private void showCustomizedURLDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Enter URL");
        final EditText input = new EditText(this);
        // The input is prefilled with the list's summary, which setSummary and the change listener
        // keep equal to the active URL.
        CharSequence curr_url = mListPreference.getSummary();
        input.setText(curr_url);        
        builder.setView(input);
        builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                 String new_url = input.getText().toString();

                // Stored as typed, with no trimming or checks; an empty entry becomes the server
                // URL.
                Config.instance().setServerUrl(new_url);
                mListPreference.setSummary(new_url);
             }
        });
        builder.setNegativeButton("CANCEL", new android.content.DialogInterface.OnClickListener() {
            // Cancel only resets the list value to "0"; Config and the summary keep the previous
            // URL.
            public void onClick(DialogInterface dialog, int whichButton) {

                //cancel
                mListPreference.setValue("0");
                }
        });

        // Avoids attaching a dialog to a window that is going away.
        if(!((Activity) mContext).isFinishing())
        {
        //show dialog
        builder.show();
        }
    }

    private void setSummary() {
        String new_url = Config.instance().getServerUrl();
        if(new_url!=null) {
            // A stored URL of "/" is shown as an empty summary; a null URL is passed straight to
            // setSummary.
            if( new_url.equalsIgnoreCase("/")) new_url="";
        }
        mListPreference.setSummary(new_url);

        String user = Config.instance().getUsername();
        String pwd = Config.instance().getPassword();
    }

}
