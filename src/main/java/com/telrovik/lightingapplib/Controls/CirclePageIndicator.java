/*
 * Draws one dot per adapter page with sizes fixed in dp and keeps currentPage in step with the
 * pager. It takes the pager's page change listener slot for itself and forwards every event to the
 * listener set through setOnPageChangeListener. setViewPager must be called before setCurrentItem,
 * which dereferences the pager.
 */
package com.telrovik.lightingapplib.Controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of page dots for a ViewPager, centred in the view, with the current page drawn dark. It
 * follows the pager's page changes and passes them on to its own listener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	/**
	 * Scaled to pixels by density: at density 2 the radius is 8 px and the gap between dots is 20
	 * px.
	 */
	private final float PAGECIRCLERADIUS = (4 * (getResources().getDisplayMetrics().density));
	private final float PAGECIRCLEPADDING = (10 * (getResources().getDisplayMetrics().density));

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context) {
		super(context);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager view) {
		viewPager = view;
		// This replaces any listener already set on the pager, so other code should listen through
		// this view instead.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		// Stored here as well, so the right dot is dark even if the pager fires no onPageSelected
		// for this item.
		currentPage = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void notifyDataSetChanged() {
		invalidate();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) listener.onPageSelected(position);
	}

	public void onPageScrollStateChanged(int state) {
		if (listener != null) listener.onPageScrollStateChanged(state);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no pager or no adapter the count is zero, so the loop draws nothing.
		int count = (viewPager == null || viewPager.getAdapter() == null) ? 0 : viewPager.getAdapter().getCount();
		// The row is 2r·count + gap·(count−1) wide and centred; x is the first dot's centre. At
		// density 1, width 100 and count 3: (100−44)/2 + 4 = 32, then 50 and 68.
		float x = (getWidth() - (2 * PAGECIRCLERADIUS * count + PAGECIRCLEPADDING * (count - 1))) / 2.0f + PAGECIRCLERADIUS;
		float y = getHeight() / 2.0f;
		for (int i = 0; i < count; i++) {
			fillPaint.setColor((currentPage == i) ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawCircle(x, y, PAGECIRCLERADIUS, fillPaint);
			x += (2 * PAGECIRCLERADIUS + PAGECIRCLEPADDING);
		}
	}
}
