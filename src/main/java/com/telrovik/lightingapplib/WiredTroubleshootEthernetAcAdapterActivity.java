/*
 * Shows a wired troubleshooting step whose Back button closes the screen and whose Next button
 * logs the user out. startLoginActivity finishes this screen, marks the app as logged out, then
 * starts LoginActivity with the logout action and FLAG_ACTIVITY_CLEAR_TOP. If a login screen is
 * already in the task, it is brought back and the screens above it are removed.
 */
package com.telrovik.lightingapplib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.view.AutoResizeTextView;

public class WiredTroubleshootEthernetAcAdapterActivity extends Activity implements View.OnClickListener {

	TextView txtWirelessGatewayConnection;
	TextView txtGatewayConnection;
	ImageView imgWirelesGatewayConnection;
	ImageView imgGatewayConnection;

	LinearLayout wirelessGatewayConnectionLayout;
	LinearLayout gatewayConnnectionLayout;
	
	Button backBtn;
	Button nextBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wired_troubleshoot_ethernet_ac_adapter);
		backBtn = (Button)findViewById(R.id.backBtn);
		nextBtn = (Button)findViewById(R.id.nextBtn);
		
		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		
		AutoResizeTextView titleTextView = (AutoResizeTextView)findViewById(R.id.titleTextView);
		// Fits the title text to its view after the layout is set.
		titleTextView.resizeText();
	}

	protected void startLoginActivity() {
		finish();
		// Login state is cleared before the intent is sent, so the login screen starts with the
		// app already logged out.
		GreenWaveApp.instance().setLoggedIn(false);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setAction("action_logout");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nextBtn) {
			startLoginActivity();
		}
		else if (v.getId() == R.id.backBtn) {
			finish();
		}
	}

}
