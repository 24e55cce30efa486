package com.telrovik.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits its bounds, down to a minimum size, and tells
 * its listener of each change.
 */
public class AutoResizeTextView extends TextView {

	/**
	 * Both sizes are in pixels, as getTextSize reports them.
	 */
	public interface OnTextResizeListener {
		public void onTextResize(TextView textView, float oldSize, float newSize);
	}

	private OnTextResizeListener mTextResizeListener;

	// Smallest size the text is shrunk to, in pixels.
	private float mMinTextSize;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default minimum is 10sp, converted here to pixels for the current display.
		mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
	}

	public void setOnResizeListener(OnTextResizeListener listener) {
		mTextResizeListener = listener;
	}

	/**
	 * Takes pixels, not sp.
	 */
	public void setMinTextSize(float minTextSize) {
		mMinTextSize = minTextSize;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before the first layout there is no size to fit, so the text is fitted here too.
		resizeText();
	}

	/**
	 * Shrinks the text a pixel at a time until its wrapped height fits the view's height.
	 */
	public void resizeText() {
		// The room inside the compound padding is measured, so drawables and padding are left out.
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		CharSequence text = getText();
		// Nothing is measured before the view has a size or when there is no text.
		if (width <= 0 || height <= 0 || text == null || text.length() == 0) {
			return;
		}
		float oldSize = getTextSize();
		float size = oldSize;
		// Trial sizes are set on a copy, so the view's own paint keeps its size until setTextSize.
		TextPaint paint = new TextPaint(getPaint());
		// The text is only ever shrunk here. The loop also stops at the minimum, so the text may
		// still overflow at that size.
		while (size > mMinTextSize && textHeight(text, paint, width, size) > height) {
			// The step is clamped, so the last one lands exactly on the minimum: from 10.6 with a
			// minimum of 10 the size goes straight to 10, not 9.6.
			size = Math.max(size - 1, mMinTextSize);
		}
		// The listener hears only real changes, and setTextSize uses pixels because every size
		// here is one.
		if (size != oldSize) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			if (mTextResizeListener != null) {
				mTextResizeListener.onTextResize(this, oldSize, size);
			}
		}
	}

	private int textHeight(CharSequence text, TextPaint paint, int width, float size) {
		paint.setTextSize(size);
		return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true).getHeight();
	}
}
