/*
 * Text field that routes every key event to the listener set through setOnKeyListener before the
 * input method handles it. The listener's return value decides whether the event is consumed, so a
 * listener must be set before keys arrive.
 */
package com.telrovik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SCEditText extends EditText {

	private OnKeyListener onKeyListener;
	
	public SCEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnKeyListener(OnKeyListener l) {
		this.onKeyListener = l;
		super.setOnKeyListener(l);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
	      return onKeyListener.onKey(this, keyCode, event);
	}

}
