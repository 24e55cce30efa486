package com.telrovik.setup.oobe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;

/**
 * On/off switch of the setup wizard's device step: each tap powers the shown device on or off,
 * so the user can see which light it is. The enclosing view handles the command's reply.
 */
public class SettingsOOBEIdentifyDeviceSwitchView extends LinearLayout implements View.OnClickListener {

	private ImageView switchImageView;
	private String did;
	/**
	 * Starts false, so the first tap always sends power "1". It is never read from the device.
	 */
	private boolean isOn;

	public SettingsOOBEIdentifyDeviceSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.settingsoobeidentifydeviceswitch, this, true);
		switchImageView = (ImageView) findViewById(R.id.switchImageView);
		switchImageView.setOnClickListener(this);
	}

	public void show(String did) {
		this.did = did;
		setVisibility(View.VISIBLE);
	}

	public void onClick(View v) {
		isOn = !isOn;
		// The image follows the tap at once, before any reply.
		switchImageView.setSelected(isOn);
		GWServer.instance().deviceSendCommand(replyHandler(), did, "power", isOn ? "1" : "0");
	}

	private GWRequest.GWRequestEvent replyHandler() {
		ViewParent parent = getParent();
		// Walks up to the first parent that implements GWRequestEvent. With none, null is passed
		// on to deviceSendCommand.
		while (parent != null && !(parent instanceof GWRequest.GWRequestEvent)) {
			parent = parent.getParent();
		}
		return (GWRequest.GWRequestEvent) parent;
	}
}
