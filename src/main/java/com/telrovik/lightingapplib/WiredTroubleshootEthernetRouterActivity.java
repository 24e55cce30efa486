/*
 * Shows the router-check step of wired troubleshooting: Back closes it, and Next opens the AC
 * adapter step. Both buttons send their clicks to this activity's onClick, which branches on the
 * view id. The next screen starts without this one finishing, so leaving that screen returns here.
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

public class WiredTroubleshootEthernetRouterActivity extends Activity implements View.OnClickListener {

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
		setContentView(R.layout.wired_troubleshoot_ethernet_router);
		
		backBtn = (Button)findViewById(R.id.backBtn);
		nextBtn = (Button)findViewById(R.id.nextBtn);
		
		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

		AutoResizeTextView titleTextView = (AutoResizeTextView)findViewById(R.id.titleTextView);
		// Fits the title text to its view once the layout is set.
		titleTextView.resizeText();

	}

	@Override
	public void onClick(View v) {
		// Any other view registered with this listener is ignored.
		if (v.getId() == R.id.nextBtn) {
			Intent intentWiredTroubleshootEthernetAcAdapterActivity = new Intent(this, WiredTroubleshootEthernetAcAdapterActivity.class);
			startActivity(intentWiredTroubleshootEthernetAcAdapterActivity);
		}
		else if (v.getId() == R.id.backBtn) {
			finish();
		}
	}

}
