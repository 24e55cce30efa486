package com.telrovik.lightingapplib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar laid out, drawn and touched vertically: the bottom is 0 and the top is the maximum.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Public so that callers can lay the thumb out again after resizing it themselves.
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width and height are swapped, so the base class lays the track out along the view's
		// height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured with the specs swapped, then the result is swapped back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// Base x = 0 lands at the bottom (screen y = height), and base x = height lands at the
		// top.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		// Kept so that onTouchEvent can send the start and stop callbacks itself.
		mListener = listener;
		super.setOnSeekBarChangeListener(listener);
	}

	/**
	 * Sets the progress and moves the thumb to it at once.
	 */
	public synchronized void setProgressAndThumb(int progress) {
		setProgress(progress);
		// Passing the current size makes the base class place the thumb again for the new
		// progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar takes no touches, so they go to its parents.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null) mListener.onStartTrackingTouch(this);
			setPressed(true);
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			setPressed(false);
			if (mListener != null) mListener.onStopTrackingTouch(this);
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (mListener != null) mListener.onStopTrackingTouch(this);
			break;
		}
		// Every action is consumed, so the bar keeps the whole gesture.
		return true;
	}

	private void trackTouch(MotionEvent event) {
		int available = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout the height can be 0, and the division below would fail.
		if (available <= 0) {
			return;
		}
		float fromBottom = getHeight() - getPaddingBottom() - event.getY();
		// With height 220 and paddings 10, available is 200. A touch at y 110 is 100 from the
		// bottom, so 0.5, which is 50 of max 100. Touches outside are clamped to 0 or max.
		int progress = Math.round(getMax() * Math.min(1f, Math.max(0f, fromBottom / available)));
		// setProgress reports the change to the listener as not from the user; the listeners
		// here treat both alike.
		setProgressAndThumb(progress);
	}
}
