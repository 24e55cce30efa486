/*
 * Shows a grid of built-in icon drawables as buttons and returns the one the user taps as an
 * encoded image string. Tapping an icon hides the view, encodes that drawable through Utils,
 * decodes it back to a bitmap, scales it and encodes the smaller bitmap. The result goes to the
 * listener registered with setOnSelectIconListener, which must be set before the tap to receive
 * it. The back button only hides the view. The view starts hidden after inflating, so callers must
 * call show(). The width recorded in onMeasure decides the button size the adapter uses.
 */
package com.telrovik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.telrovik.R;
import com.telrovik.util.Utils;

public class LightsAndFixturesSelectOurIconsView extends LinearLayout
	implements
		View.OnClickListener,
		View.OnKeyListener {
	
	public interface LightsAndFixturesSelectOurIconsViewListener {
		void onSelectIconCompleted(String encodedImage);
	}
	
	/**
	 * The adapter's item count is this array's length, and each button's tag is its index here,
	 * which onClick uses to pick the drawable.
	 */
	private Integer[] mThumbIds = {
		R.drawable.customiconcfl,
		R.drawable.customiconled,
		R.drawable.multiple_bulb
	};
	
	private Button backBtn;
	private GridView iconsGridView;
	
	private int selectedIndex;
	protected LightsAndFixturesSelectOurIconsViewListener callback;
	private String encodedSelectedImage;
	
	public LightsAndFixturesSelectOurIconsView(Context context) {
		super(context);
		initView();
	}

	public LightsAndFixturesSelectOurIconsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		
		Log.d("GreenWave", "LightsAndFixturesSelectOurIcons::initView");
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.sccreateselecticon, this, true);
		
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		iconsGridView = (GridView) findViewById(R.id.iconsGridView);
		iconsGridView.setOnKeyListener(this);
		iconsGridView.setAdapter(new ImageAdapter(getContext()));
		
		hide();
		
	}
	
	public boolean processTouchEvent (MotionEvent event) {
		return false;
	}

	public void onClick(View v) {
		
		Utils.playButtonClick(getContext());
		
		int id = v.getId();
		
		if (id == R.id.backBtn) {
			hide();
			
		} else if (id == R.id.iconButton) {
			hide();
			
			// ImageAdapter.getView stores the grid position as an Integer tag, so the cast holds
			// and the value indexes mThumbIds.
			selectedIndex = (Integer) v.getTag();
			
			// Encode the chosen icon, scale it down and encode the smaller one
			String encodedImage0 = Utils.convertImgToString(this.getResources(),
					mThumbIds[selectedIndex]);
			// The string round trip turns the drawable resource into a Bitmap that getScaleBitmap
			// can shrink before the final encoding.
			Bitmap asmallOne = Utils.getScaleBitmap(
					Utils.convertStringToBitmap(encodedImage0));
			String encodedImage = Utils.convertImgToString(this.getResources(), asmallOne);
			encodedSelectedImage = new String();
			encodedSelectedImage = encodedImage;
			
			callback();
			
		}
	}
	
	public void show() {
		setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		setVisibility(View.INVISIBLE);
	}
	
	public void setOnSelectIconListener(LightsAndFixturesSelectOurIconsViewListener cb) {
		callback = cb;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The adapter reads this width. Until the first measure it stays 0, which gives full-size
		// buttons.
		chartWidth = getMeasuredWidth();
	}
	
	private int chartWidth;
	
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		
		public ImageAdapter(Context context) {
			mContext = context;
		}
        
		public int getCount() {
			return mThumbIds.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Each call builds a new Button and never reuses convertView. The layout params set last
		 * win.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Button buttonView = new Button(mContext);
			buttonView.setLayoutParams(new GridView.LayoutParams(95, 95));
			
			buttonView.setPadding(3, 3, 3, 3);
			buttonView.setTag(Integer.valueOf(position));
			buttonView.setBackgroundResource(mThumbIds[position]);
			buttonView.setOnClickListener(LightsAndFixturesSelectOurIconsView.this);
			buttonView.setId(R.id.iconButton);
			buttonView.setLayoutParams(new GridView.LayoutParams(95, 95));

			/* Smaller buttons on narrow screens. */
			if (chartWidth > 0 && chartWidth <= 240) {
				buttonView.setLayoutParams(new GridView.LayoutParams(55, 55));
			}
			
			return buttonView;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean eventHandled = false;

		switch(keyCode){
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			eventHandled = true;
			break;
		}

		return eventHandled;
	}
	
	/**
	 * Does nothing when no listener is set. An exception thrown by the listener is logged and not
	 * propagated.
	 */
	public void callback() {
		if (callback != null) {
			try {
				callback.onSelectIconCompleted(encodedSelectedImage);
			} catch (Exception e) {
				Log.e("GreenWave", "LightsAndFixturesSelectOurIcons::callback: " + e.toString());
			}
		}
	}
	
}
