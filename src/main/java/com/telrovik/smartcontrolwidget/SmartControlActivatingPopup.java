/*
 * Full-screen overlay with a spinner, a title and a subtitle, shown while a smart control runs.
 * show adds the view to the window manager and schedules an automatic hide after 60 seconds. hide,
 * a touch anywhere on the overlay, or that timer removes the view and cancels the timer. The
 * isShowing flag decides whether show adds the view.
 */
package com.telrovik.smartcontrolwidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrovik.lightingapplib.R;

public class SmartControlActivatingPopup implements View.OnTouchListener {
	/**
	 * In milliseconds: 60000 is one minute before autoDismiss hides the overlay.
	 */
	private static final int MAX_WAITVIEW_SHOWN_INTERVAL = 60000;
	private Context mContext;
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private ProgressBar mSpinner;
	private Drawable mAnimatedProgressBar;
	private TextView titleTextView;
	private TextView subtitleTextView;
	private View mainLayout;
	private boolean isShowing = false;
	/**
	 * new Handler() binds to the looper of the thread that builds the popup, so autoDismiss runs
	 * on that thread.
	 */
	private final Handler mHandler = new Handler();
	private final Runnable autoDismiss = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};
	
	public SmartControlActivatingPopup(Context context) {
		mContext = context;
		// TYPE_SYSTEM_ALERT lets a service, which has no activity window, add this translucent
		// window that fills the screen.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		initView();
		Resources res = context.getResources();
		mAnimatedProgressBar = res.getDrawable(R.drawable.bgloadbiganim);
		
		isShowing = false;
	}
	
	private void initView() {
		mainLayout = LayoutInflater.from(mContext).inflate(R.layout.widgetsmartcontrolactivating, null);
		// Main handler
		mainLayout.setOnTouchListener(this);
		
		mSpinner = (ProgressBar) mainLayout.findViewById(R.id.animSpinner);
		titleTextView = (TextView) mainLayout.findViewById(R.id.titleTextView);
		subtitleTextView = (TextView) mainLayout.findViewById(R.id.subtitleTextView);
	}
	
	public void show(String title, String subtitle) {
		try {
			// Removal throws when the view is not attached; the exception is caught and logged so
			// show can go on.
			windowManager.removeView(mainLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isShowing) {
			titleTextView.setText(title == null ? "" : title);
			subtitleTextView.setText(subtitle == null ? "" : subtitle);
			mSpinner.setIndeterminateDrawable(mAnimatedProgressBar);
			mSpinner.setIndeterminate(true);
			windowManager.addView(mainLayout, params);
			isShowing = true;
			// Any pending timer is cancelled before a new one is posted, so repeated shows leave
			// only one auto-dismiss queued.
			mHandler.removeCallbacks(autoDismiss);
			mHandler.postDelayed(autoDismiss, MAX_WAITVIEW_SHOWN_INTERVAL);
		}
	}

	public void hide() {
		isShowing = false;
		titleTextView.setText("");
		subtitleTextView.setText("");
		try {
			windowManager.removeView(mainLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.removeCallbacks(autoDismiss);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hide();
		// Returning true consumes the touch after hiding.
		return true;
	}
}
