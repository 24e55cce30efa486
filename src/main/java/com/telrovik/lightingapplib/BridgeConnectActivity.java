/*
 * First step of bridge wifi setup. When Connectivity reports the phone is on the "LIGHTS-" SSID,
 * this screen opens BridgeSetupActivity and finishes. Otherwise it shows instructions so the user
 * can join that network by hand. The check runs in onResume, so the next screen opens by itself
 * when the user comes back after switching wifi.
 */
package com.telrovik.lightingapplib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telrovik.network.Connectivity;
import com.telrovik.view.AutoResizeTextView;

public class BridgeConnectActivity extends Activity implements View.OnClickListener {
    private Button backBtn;
    private LinearLayout mainlinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bridge_connect);

        mainlinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
        // Hidden until onResume decides whether the user must act, so the instructions do not
        // flash before an automatic hand-off.
        mainlinearLayout.setVisibility(View.INVISIBLE); 
        
        AutoResizeTextView titleTextView = (AutoResizeTextView) findViewById(R.id.titleTextView);
        titleTextView.resizeText();
        
        backBtn = (Button) findViewById(R.id.backBtn);

        backBtn.setOnClickListener(this);
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if(Connectivity.isConnectedToSSID(this, "LIGHTS-")){
            //Already connected to wifi, so start Bridge setup
            loadBridgeSetupIntentActivity();
        }
        else
        {
            //let user connect manually
            mainlinearLayout.setVisibility(View.VISIBLE); 
        }
    }

    /**
     * Launch a Bridge setup intent activity
     */
    public void loadBridgeSetupIntentActivity() {
        // Finish the current acticity
        finish();

        // finish() only schedules the close, so the next activity still starts and this screen is
        // left off the back stack.
        Intent bridgeSetupActivityIntent = new Intent(this,
                BridgeSetupActivity.class);
        
        startActivity(bridgeSetupActivityIntent);
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.backBtn) {
            finish();
        }
    }

}
