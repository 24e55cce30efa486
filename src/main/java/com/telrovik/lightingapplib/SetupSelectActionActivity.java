/*
 * Offers two choices at setup. Setting up a new device opens SetupSelectGatewayActivity and leaves
 * this screen on the back stack. The remote login choice finishes this activity, returning to the
 * screen beneath it. The row and its label share the listener, so a tap on either acts the same.
 */
package com.telrovik.lightingapplib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

	public class SetupSelectActionActivity extends Activity implements
	View.OnClickListener {	
	
	
	LinearLayout contentsLayout;
	LinearLayout setupNewDeviceLayout;
	TextView txtSetupNewDevice;
	LinearLayout remoteLoginLayout;
	TextView txtRemoteLoginLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_select_action);
		
		setupNewDeviceLayout = (LinearLayout) findViewById(R.id.setupNewDeviceLayout);
		txtSetupNewDevice = (TextView) findViewById(R.id.txtSetupNewDevice);
		remoteLoginLayout = (LinearLayout) findViewById(R.id.remoteLoginLayout);
		txtRemoteLoginLayout = (TextView) findViewById(R.id.txtRemoteLoginLayout);
		
		setupNewDeviceLayout.setOnClickListener(this);
		txtSetupNewDevice.setOnClickListener(this);
		remoteLoginLayout.setOnClickListener(this);
		txtRemoteLoginLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setupNewDeviceLayout || v.getId() == R.id.txtSetupNewDevice) {
			startActivity(new Intent(this, SetupSelectGatewayActivity.class));
		}else if (v.getId() == R.id.remoteLoginLayout || v.getId() == R.id.txtRemoteLoginLayout) {
			finish();
		} 
	}

}
