package com.telrovik.lightingapplib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * First step of pairing with a gateway that requires a secure login: tells the user the gateway is
 * on a secure network. Next goes on to SecuritySyncGatewayActivity with the same gateway id and
 * type; that screen's Back returns here.
 */
public class SecuritySecureNetworkActivity extends Activity implements View.OnClickListener {
	Button nextBtn;
	Button backBtn;
	String gatewayType;
	String gatewayId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_secure_network);

		nextBtn = (Button) findViewById(R.id.nextBtn);
		backBtn = (Button) findViewById(R.id.backBtn);
		nextBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		// Put there by BridgeWirelessLoadingActivity. Either is null when the extra is missing,
		// and it is passed on as it is.
		gatewayId = getIntent().getStringExtra("gatewayId");
		gatewayType = getIntent().getStringExtra("gatewayType");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nextBtn) {
			Intent intent = new Intent(this, SecuritySyncGatewayActivity.class);
			intent.putExtra("gatewayId", gatewayId);
			intent.putExtra("gatewayType", gatewayType);
			// This screen is not finished here, so Back on the next screen returns to it.
			startActivity(intent);
		} else if (v.getId() == R.id.backBtn) {
			finish();
		}
	}
}
