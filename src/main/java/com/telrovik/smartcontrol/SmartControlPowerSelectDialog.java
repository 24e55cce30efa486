/*
 * A full-screen dialog showing an icon, a title and a description above power-on, power-off and
 * close buttons. It is built hidden. The caller passes one listener through setOnClickListener,
 * shared by all three buttons, and tells them apart by view id. Two show overloads fill the views,
 * treating a null title or description as empty. One takes a ready icon URL; the other builds the
 * URL from the gateway server address and an icon name. hide clears the image and texts and then
 * dismisses.
 */
package com.telrovik.smartcontrol;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;
import com.telrovik.view.UrlImageView;

public class SmartControlPowerSelectDialog extends Dialog {
	private UrlImageView iconImageView;
	private TextView titleTextView;
	private TextView descriptionTextView;
	private Button powerOnButton;
	private Button powerOffButton;
	private Button popupcloseButton;
	
	public SmartControlPowerSelectDialog(Context c) {
		super(c, R.style.fullScreenDialog);
		this.initView();
	}
	
	private void initView() {
		this.setContentView(R.layout.smartcontrolpowerselect);
		
		// Set the size to full screen
	    Window window = this.getWindow();
	    // The style alone does not size the window, so the layout is forced to match the parent in
	    // both directions.
	    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    
		this.iconImageView = (UrlImageView)this.findViewById(R.id.iconImageView);
		this.titleTextView = (TextView)this.findViewById(R.id.titleTextView);
		this.descriptionTextView = (TextView)this.findViewById(R.id.descriptionTextView);
		this.powerOnButton = (Button)this.findViewById(R.id.powerOnButton);
		this.powerOffButton = (Button)this.findViewById(R.id.powerOffButton);
		this.popupcloseButton = (Button)this.findViewById(R.id.btnpopupclose);
		
		this.hide();		
	}
	
	/**
	 * Must be called before the buttons are used, since initView registers no listeners.
	 */
	public void setOnClickListener(android.view.View.OnClickListener l) {
		this.powerOnButton.setOnClickListener(l);
		this.powerOffButton.setOnClickListener(l);
		this.popupcloseButton.setOnClickListener(l);
	}
	
	public void show(String iconUrl, String title, String description) {
		this.iconImageView.setImageUrl(iconUrl);
		this.titleTextView.setText(title==null ? "" : title);
		this.descriptionTextView.setText(description==null ? "" : description);
		this.show();
	}

	public void show(String sceneId, String title, String description, String icon) {
		// Appends "gwr/" and the icon name directly to serverUrl, so a serverUrl S and icon
		// "lamp.png" give S + "gwr/lamp.png".
		String iconUrl = String.format("%sgwr/%s", GWServer.instance().serverUrl, icon);
		Log.d("SmartControlPowerSelectView", "URL Image: " + iconUrl);
		
		this.iconImageView.setImageUrl(iconUrl); // Icon
		this.titleTextView.setText(title==null ? "" : title);
		this.descriptionTextView.setText(description==null ? "" : description);
		this.show();
	}
	
	@Override
	public void hide() {
		// Passing null clears the previous icon so that it does not show on the next display.
		this.iconImageView.setImageUrl(null);
		this.titleTextView.setText("");
		this.descriptionTextView.setText("");
		this.dismiss();
	}
}
