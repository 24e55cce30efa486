/*
 * Overlay that asks whether to power a smart control on or off. The constructor inflates the
 * layout and wires the close, on and off buttons to the listener it is given, and that listener
 * decides what each button does. One show derives a bundled drawable name from the icon URL and
 * falls back to ImageLoader. The other always loads the icon from GWServer's URL. Touches outside
 * the window hide it.
 */
package com.telrovik.smartcontrolwidget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrovik.GOPLib.GWServer;
import com.telrovik.lightingapplib.R;
import com.telrovik.util.Utils;
import com.telrovik.view.UrlImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SmartControlPowerSelectPopup implements View.OnTouchListener {
	private Context mContext;
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private View mainLayout;
	private ImageView iconImageView;
	private TextView titleTextView;
	private TextView descriptionTextView; 
	private Button powerOnButton;
	private Button powerOffButton;
	private Button popupcloseButton;
	private boolean isShowing = false;
	private View.OnClickListener onClickListeners;
	
	public SmartControlPowerSelectPopup(Context context, View.OnClickListener clickListeners) {
		mContext = context;
		onClickListeners = clickListeners;
		// A WRAP_CONTENT system-alert window. FLAG_WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE for
		// touches beyond it, which onTouch uses to dismiss it, and NOT_TOUCH_MODAL lets those
		// touches reach what lies behind.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// initView must run after onClickListeners is assigned, because it binds the three buttons
		// to it.
		initView();
		isShowing = false;
	}
	
	private void initView() {
		mainLayout = LayoutInflater.from(mContext).inflate(R.layout.widgetsmartcontrolpowerselect, null);
		// Main handler
		mainLayout.setOnTouchListener(this);
		
		// Smart Control information 
		iconImageView = (UrlImageView) mainLayout.findViewById(R.id.iconImageView);
		titleTextView = (TextView) mainLayout.findViewById(R.id.titleTextView);
		descriptionTextView = (TextView) mainLayout.findViewById(R.id.descriptionTextView);
		
		// Buttons
		popupcloseButton = (Button) mainLayout.findViewById(R.id.btnpopupclose);
		powerOnButton = (Button) mainLayout.findViewById(R.id.powerOnButton);
		powerOffButton = (Button) mainLayout.findViewById(R.id.powerOffButton);
		
		// Bind events
		popupcloseButton.setOnClickListener(onClickListeners);
		powerOffButton.setOnClickListener(onClickListeners);
		powerOnButton.setOnClickListener(onClickListeners);
	}
	
	private void show() {
		try {
			windowManager.removeView(mainLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!isShowing) {
			windowManager.addView(mainLayout, params);
			isShowing = true;
		}
	}
	
	public void show(String imageUrl, String title, String description) {
		// Setup icon
		int endIndex = imageUrl.lastIndexOf(".");
		if (endIndex <= imageUrl.lastIndexOf("/")) endIndex = imageUrl.length();
		int resId = Utils.getDrawableResourceId(mContext, imageUrl.substring(imageUrl.lastIndexOf("/")+1, endIndex));
		// A positive id means a bundled drawable matches the name; otherwise the image is loaded
		// from the URL.
		if(resId > 0)
			iconImageView.setImageResource(resId);
		else
			ImageLoader.getInstance().displayImage(imageUrl, iconImageView);
		
		// Setup title and description
		titleTextView.setText(title == null ? "" : title);
		descriptionTextView.setText(description == null ? "" : description);
		show();
	}
	
	public void show(String sceneid, String title, String description, String icon) {
		// Setup icon url
		final String url = String.format("%sgwr/%s", GWServer.instance().serverUrl, icon);
		Log.d("SmartControlPowerSelectView", "URL Image: " + url);
		ImageLoader.getInstance().displayImage(url, iconImageView);

		// Setup title and description
		titleTextView.setText(title == null ? "" : title);
		descriptionTextView.setText(description == null ? "" : description);
		
		// Show
		show();
	}

	public void hide() {
		// Reset title and description
		titleTextView.setText("");
		descriptionTextView.setText("");
		try {
			windowManager.removeView(mainLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isShowing = false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			hide();
		}
		// Returns false so touches inside the popup still reach the buttons.
		return false;
	}
}
