/*
 * Shows a one-time hint over the guide layout: an arrow image with a caption, built in code and
 * placed below the header bar. A touch anywhere on the screen closes the activity with a fade-out.
 */
package com.telrovik.lightingapplib;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GuideActivity  extends Activity implements View.OnTouchListener{
	
	private RelativeLayout rl_guide;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		initResources();
	}
	
	private void initResources() {
		rl_guide = (RelativeLayout)findViewById(R.id.rl_guide);
		rl_guide.setOnTouchListener(this);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		final int height = displaymetrics.heightPixels;
		final int width = displaymetrics.widthPixels;
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float density = metrics.density;
		
		// Shifts the hint a quarter of the screen width in, minus 10dp. For example, a width of
		// 1080 with density 3 gives 270 - 30 = 240 px.
		int leftMargin = (int) (width/4 - 10 * density);
		String sHeaderBarHeight = getResources().getString(R.dimen.header_height);
		// the dimension string ends in ".0dip"; keep only the integer part
		int indexOf_dip = sHeaderBarHeight.indexOf('d');
		// Cuts off the two characters before 'd'. For "48.0dip" the index of 'd' is 4, so
		// substring(0, 2) gives "48".
		String sPixel = sHeaderBarHeight.substring(0, indexOf_dip-2);
		int iPixel = Integer.parseInt(sPixel);
		
		// Puts the hint two header heights down. A 48 header at density 2 gives 96 * 2 = 192 px.
		int topMargin = (int) (iPixel * density) * 2;
		RelativeLayout.LayoutParams rlParams;
		RelativeLayout rlLayout = new RelativeLayout(this);
		// At density 0.5 the box is 180dp high, which is 90 px. Otherwise it is 140dp scaled by
		// density.
		if (density == 0.5)
			rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(180 * density));
		else
			rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(140 * density));
		rlParams.setMargins(leftMargin, topMargin, 0, 0);
		
		rlLayout.setLayoutParams(rlParams);

		int txtBottom_margin, img_bottom_margin;
		int textSize;
		
		if (getResources().getBoolean(R.bool.isSmall)){
			img_bottom_margin = 24;
			txtBottom_margin = 14;
			textSize = 12;
		}
		else {
			img_bottom_margin = 8;
			txtBottom_margin = 8;
			textSize = 15;
		}
		
		
		ImageView iv = new ImageView(this);
		RelativeLayout.LayoutParams iv_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		iv_params.setMargins(0, 0, 0, (int)(img_bottom_margin * density));
		iv_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// This id is what the caption's RIGHT_OF rule refers to, so the two must match.
		iv.setId(1);
		iv.setLayoutParams(iv_params);
		iv.setImageResource(R.drawable.guide_up);
		
		TextView tv = new TextView(this);
		tv.setText(getResources().getString(R.string.guide_up));
		tv.setTextSize(textSize);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setGravity(Gravity.BOTTOM);
		RelativeLayout.LayoutParams tv_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The bottom margin is used as raw pixels, while the left margin is scaled by density.
		tv_params.setMargins((int)(8 * density), 0, 0, txtBottom_margin);
		tv_params.addRule(RelativeLayout.RIGHT_OF,1);
		tv_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tv.setLayoutParams(tv_params);
		
		rlLayout.addView(iv);
		rlLayout.addView(tv);
		
		rl_guide.addView(rlLayout);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch ends the guide. Returning true consumes the event, so views underneath do
		// not receive it.
		finish();
		overridePendingTransition(0, R.anim.fadeout);
		return true;
	}	

}
