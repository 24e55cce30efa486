package com.telrovik.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrovik.R;

/**
 * This class is used for showing the swipe gesture help overlay
 *
 */
public class OverlayHelpView extends LinearLayout implements
		AutoResizeTextView.OnTextResizeListener, OnClickListener 
{

	public interface OverlayHelperListener 
	{
		void onDismissOverlayHelper (); 
	}

	RelativeLayout helpInfo;
	ImageView leftSwipe , rightSwipe;
	AutoResizeTextView textView1 ;
	private WindowManager wm;
	private WindowManager.LayoutParams params;
	private long fadeTime = 2000; // fade duration in milliseconds
	private boolean isOverlayShown = false;

	OverlayHelperListener mListener;

	public OverlayHelpView(Context context) 
	{
		this(context, null);
	}

	public void setCallback(OverlayHelperListener pListener) 
	{
		mListener = pListener;
	}


	public OverlayHelpView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		this.inflate(context, R.layout.swipe_overlay_help, this);
		this.helpInfo = (RelativeLayout) findViewById(R.id.help_info);
		this.leftSwipe = (ImageView) findViewById(R.id.left_swipe_arrows);
		this.rightSwipe = (ImageView) findViewById(R.id.right_swipe_arrows);
		this.textView1 = (AutoResizeTextView)findViewById(R.id.textview1);
		
		textView1.setOnResizeListener(this);
		textView1.setText(Html.fromHtml(getResources().getString(R.string.swipe_to_change_room)));
		textView1.resizeText();

		// A tap anywhere on the overlay dismisses it.
		this.setOnClickListener(this);

		/**
		 * Set focus making sure the controls in the background don't steal it
		 * from us preventing onKeyDown() from receiving.
		 */
		setFocusable(true);
		setFocusableInTouchMode(true);

		/**
		 * Screen-sized translucent overlay on top of the application window,
		 * also shown over the keyguard.
		 */
		params = new WindowManager.LayoutParams(
				getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				PixelFormat.TRANSLUCENT);

		wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	public void onClick(View v) 
	{
		removeOverlayView ();
	}

	public void show()
	{
		// The view is attached to a separate window, not to an existing layout; removeView in
		// fadeOutHandler must undo this.
		wm.addView(this, params);
		requestFocus();

		isOverlayShown = true;
	}

	public void hide()
	{
		// Routes Back through the same click path, so dismissal always runs the fade and notifies
		// the listener.
		performClick();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
			hide();

		return super.onKeyDown(keyCode, event);
	}

	public boolean isShowing()
	{
		return this.isOverlayShown;
	}

	@Override
	protected void onLayout ( boolean changed, int l, int t, int r, int b )
	{
		if (changed)
		{
			// set it to 1/3 theScreen

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) helpInfo.getLayoutParams();
			// Places the help block one third of the screen height above the bottom, for example
			// 640 on a 1920 pixel display.
			params.bottomMargin = getContext().getResources().getDisplayMetrics().heightPixels / 3;

		}
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onTextResize(TextView textView, float oldSize, float newSize) 
	{
		// Keep 1:1 proportion for the icon
		ViewGroup.LayoutParams layoutParams = leftSwipe.getLayoutParams();
		// Each arrow icon becomes a square whose side matches the resized text height.
		layoutParams.width = layoutParams.height = textView1.getLayoutParams().height;
		layoutParams = rightSwipe.getLayoutParams();
		layoutParams.width = layoutParams.height = textView1.getLayoutParams().height;

	}

	private void removeOverlayView ( )
	{
		long currentTime = System.currentTimeMillis();
		fadeOutHandler ( params, currentTime );
		// The listener is notified when the fade begins, not when the view is removed. A listener
		// must be set before any dismissal.
		mListener.onDismissOverlayHelper();
	}

	/**
	 * This method handles animation for fading out the overlay
	 * @param params the overlay concerned
	 * @param startTime the starting time of animation
	 */
	public void fadeOutHandler(final WindowManager.LayoutParams params, final long startTime)
	{
		// This guard makes repeated dismissals harmless once the view has been removed.
		if (isOverlayShown)
		{
			long timeNow = System.currentTimeMillis();
			// Each step lowers alpha by 1/30, posted every 100 ms. From alpha 1.0 that is about 3
			// seconds to reach zero, but the 2000 ms fadeTime ends the fade after about 20 steps,
			// around alpha 0.33.
			float nextAlpha = 1.0f/30;

			params.alpha -= nextAlpha;

			// if the alpha value is >= 1.0 then we'll keep it that way
			if (params.alpha >= 1.0)
				params.alpha = 1.0f;

			// below zero the overlay is invisible, so remove it
			else if (params.alpha < 0.0f)
			{
				wm.removeView(OverlayHelpView.this);
				isOverlayShown = false;
				return;
			}

			// Update the Overlay display
			wm.updateViewLayout(OverlayHelpView.this, params);

			// still in the fading time?
			if (timeNow - startTime < fadeTime)
			{
				Handler handler = new Handler();
				Runnable r = new Runnable() 
				{
					public void run() 
					{
						fadeOutHandler (params,startTime);
					}
				};
				handler.postDelayed(r, 100);
			}
			else
			{ // otherwise, remove the overlay completely
				wm.removeView(this);
				isOverlayShown = false;
			}
		}
	}
}
