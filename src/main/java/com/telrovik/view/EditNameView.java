/*
 * Provides an overlay view for editing a device name, inflated from the editname layout and hidden
 * until show is called. show fills the text field from deviceName, forces the soft keyboard up,
 * focuses the field and makes the view visible. Pressing Enter or tapping the main layout with
 * non-empty text stores that text in deviceName, notifies the listener through callback() and
 * hides both the view and the keyboard. The back button and the Back key hide the view without
 * notifying. deviceType is only stored and returned.
 */
package com.telrovik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.telrovik.R;
import com.telrovik.util.Utils;

public class EditNameView extends RelativeLayout implements View.OnClickListener, View.OnKeyListener {
	public interface EditNameViewListener {
		void onEditNameCompleted(String text);
	}
	protected EditNameViewListener callback;
	
	private String deviceName;
	private String deviceType;
	
	public String getDeviceName() {
		return deviceName;
	}
	/**
	 * Only updates the stored name; the text field picks it up on the next show.
	 */
	public void setText(String text) {
		deviceName = text;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	public EditNameView (Context context) {
		super (context);
		initView ();
	}	


    private RelativeLayout mainLinearLayout;
    
	private SCEditText nameTxtField;
	private Button backBtn;
	
	
	public void setOnEditNameViewListener (EditNameViewListener cb) {
		callback = cb;
	}
	
	public EditNameView (Context context, AttributeSet attrs) {
		super (context, attrs);
		initView ();
	}
	
	
	/**
	 * Both constructors end here, so the child views and listeners exist however the view is
	 * created.
	 */
	private void initView () {
	   LayoutInflater inflater = LayoutInflater.from(getContext());
	   inflater.inflate(R.layout.editname, this, true);
		
		mainLinearLayout = (RelativeLayout)findViewById(R.id.mainLinearLayout);
		nameTxtField = (SCEditText) findViewById(R.id.nameTxtField);
        nameTxtField.setOnKeyListener(this);
        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        mainLinearLayout.setOnClickListener(this);
        
        // Both fields start as empty strings rather than null.
        deviceType = new String();
		deviceName = new String();
        // Starts invisible until show is called.
        hide ();
	}
	
	
	@Override
	public void onClick(View v) {
		Utils.playButtonClick(getContext());
		if (v.getId() == R.id.backBtn) {
			hide ();
			keyboardHide();
		}
		// Empty text leaves the view open and sends nothing; a non-empty name replaces deviceName
		// before callback() reports it.
		if(v.getId() == R.id.mainLinearLayout){
			String currentText = nameTxtField.getText().toString();	
			if(currentText != null && currentText.length()>0){
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				deviceName = new String();
				deviceName = currentText;
				callback ();
				hide (); 
				keyboardHide();
			}
		}
	}

	
	public void show () {
        invalidate();
        
        // A null deviceName leaves whatever text the field already held.
        if (deviceName != null){
           nameTxtField.setText(deviceName);
        }
        
        keyboardShowAndFocusText();
		setVisibility(View.VISIBLE );
	}
	public void hide () {
		// INVISIBLE keeps the view's layout space and does not remove it from its parent.
		setVisibility(View.INVISIBLE);
	}
	
	private void keyboardShowAndFocusText() {
		InputMethodManager mgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            // Toggles the soft keyboard with SHOW_FORCED rather than requesting it only when
            // hidden.
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        nameTxtField.requestFocus();
	}
	
	private void keyboardHide() {
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// D-pad keys below are consumed and ignored, so they are not passed on.
		boolean handled = false;
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_DPAD_LEFT:
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			handled = true;
			break;

		case KeyEvent.KEYCODE_BACK:
			handled = true;	
			// Routing Back through onClick plays the same click sound and follows the same hide
			// path as the back button.
			onClick(backBtn);
			break;
			
		case KeyEvent.KEYCODE_ENTER:
			handled = true;
			String currentText = nameTxtField.getText().toString();	
			// Same rule as tapping the main layout: only non-empty text is stored and reported.
			if(currentText != null && currentText.length()>0){
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				deviceName = new String();
				deviceName = nameTxtField.getText().toString();
				callback ();
				hide ();
				keyboardHide();
			}
		break;
		}
		return handled;
	}

	/**
	 * Hides first, then notifies only if a listener was set; with none registered the view simply
	 * hides.
	 */
	public void callback () {
		hide();
		
		if (callback != null) {
			callback.onEditNameCompleted(deviceName);
		}
	}
	
	/**
	 * Forwards an InputType flag value to the text field, which controls which keyboard it
	 * requests.
	 */
	public void setInputType (int type) {
		nameTxtField.setInputType(type);
	}

}
