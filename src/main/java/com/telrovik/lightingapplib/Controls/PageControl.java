/*
 * A row of page dots, one per page, with the current page white and the others dark gray. setCount
 * and setPage clamp their input and trigger a redraw. Nothing is drawn while the count is 0.
 */
package com.telrovik.lightingapplib.Controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageControl extends View {

	private Paint fillPaint;

	private int count;
	private int page;
	
    private final float PAGECIRCLERADIUS = (4 * (getResources().getDisplayMetrics().density));
	private final float PAGECIRCLEPADDING = (10 * (getResources().getDisplayMetrics().density));
    
	public PageControl(Context context) {
		super(context);
		
		initView();
	}

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}

	public PageControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (count > 0) {
			drawPages(canvas);
		}
	}

	public void setCount(int pCount) { 
		count = Math.max(pCount, 0);
		
		invalidate();
	}

	public void setPage(int pPage) {
		// Clamped to 0 through count − 1 using the current count, so setCount should come first.
		// With count 0, this gives min(0, −1) = −1, and no dot is highlighted.
		page = Math.min(Math.max(pPage, 0), (count - 1));
		
		invalidate();
	}
	
	private void initView() {
		
		count = 0;
		page = 0;

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
	}

	private void drawPages(Canvas canvas) {

		// Starting x for the row. At density 1 with a width of 100 and count 3: radius 4 and
		// padding 10 give (100 − (12 + 20)) / 2 + 2 = 36. Adding the step below gives dots at 36,
		// 54 and 72.
		float x = (((getWidth() - (PAGECIRCLERADIUS * (float)count + PAGECIRCLEPADDING * (float)(count - 1))) / 2.0f) + PAGECIRCLERADIUS / 2.0f);
		// Simplifies to getHeight() / 2, which centres the dots vertically.
		float y = ((getHeight() - PAGECIRCLERADIUS) / 2.0f + PAGECIRCLERADIUS / 2.0f);

		for (int i = 0; i < count; i++) {

			fillPaint.setColor((page == i) ? Color.WHITE : Color.DKGRAY);
			
			canvas.drawCircle(x, y, PAGECIRCLERADIUS, fillPaint);
			
			x += (2 * PAGECIRCLERADIUS + PAGECIRCLEPADDING);
		}
	}	
	
	public int getCurrentPage() {
		return page;
	}
}
