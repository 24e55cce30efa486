/*
 * Provides a full-screen text field for naming a smart control in the creation wizard, and starts
 * hidden until show() is called. It writes the entered name into the smart-control object shared
 * through the activity given to setDelegate, which must be set before show(), onClick or onKey
 * run. A name is committed by tapping the main layout or by releasing Enter, and only when the
 * field is non-empty. Both paths hide the keyboard and return to the previous view through the
 * delegate.
 */
package com.telrovik.smartcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telrovik.R;
import com.telrovik.util.Utils;
import com.telrovik.view.SCEditText;

public class SCCreateSelectNameView extends LinearLayout 
	implements View.OnClickListener, View.OnKeyListener {

	private SCCreateSelectNameIconActivity delegate;
	private LinearLayout mainLinearLayout;
	private EditText nameTxtField;
	private Button backBtn;

	public void setDelegate(SCCreateSelectNameIconActivity gwmainactivity) {
		this.delegate = gwmainactivity;
	}
	
	public SCCreateSelectNameView(Context context) {
		super(context);
		initView();
	}
	
    public SCCreateSelectNameView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView();
	}
    
    private void initView() {
    	Log.d("GreenWave", "SCCreateSelectNameView::initView");

    	// Instantiate the view
    	LayoutInflater li = LayoutInflater.from(getContext());

    	li.inflate(R.layout.sccreateselectname, this, true);

    	mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);

    	// Assign the nameTxtField to local object
    	nameTxtField = (SCEditText) findViewById(R.id.nameTxtField);
    	nameTxtField.setOnKeyListener(this);

		mainLinearLayout.setOnClickListener(this);

		// Assign header buttons to local object and set onclick listeners
    	backBtn = (Button) findViewById(R.id.backBtn);
    	backBtn.setOnClickListener(this);

     	// Starts invisible so the panel only appears once the wizard calls show().
     	hide();
    }

    public void onClick(View v) {
    	Utils.playButtonClick(getContext());
    	if(v.getId() == R.id.backBtn) {
    		keyboardHide();
    		delegate.showPreviousView();
    	} else if(v.getId() == R.id.mainLinearLayout) {
    		// Tapping the background acts as confirm; with empty text the view stays open and the
    		// stored name is unchanged.
    		String curText = nameTxtField.getText().toString();
    		if(curText != null && curText.length() > 0) {
    			delegate.smartControlObj.name = nameTxtField.getText().toString();
    			keyboardHide();
    			delegate.refresh();
    			delegate.showPreviousView();
    		}
    	}
    }

    // Call this function to display the view
    public void show () {
    	// Pre-fills the field with any existing name so editing starts from it; a null name leaves
    	// whatever text the field already holds.
    	if(delegate.smartControlObj.name != null) {
        	nameTxtField.setText(delegate.smartControlObj.name);
    	}
    	keyboardShowAndFocusText();
    	setVisibility(VISIBLE);
    }

    // Call this function to hide the view
    public void hide () {
    	setVisibility(INVISIBLE);
    }

    private void keyboardShowAndFocusText() {
        InputMethodManager mgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        nameTxtField.requestFocus();
    }

    private void keyboardHide() {
    	InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
    	      Context.INPUT_METHOD_SERVICE);
    	// Uses this view's window token, so the keyboard is hidden whichever child currently holds
    	// focus.
    	imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
 		boolean handled = true;	// yes, we handled it

 		// The keyCode is the code associated with the keyboard
 		// the event gets raised by the system.
 		switch (keyCode) {
		// Hides the panel but returns false so the Back event still reaches the activity's own
		// handling.
		case KeyEvent.KEYCODE_BACK:
			keyboardHide();
 			hide();
 			handled = false;
 			break;
 		// D-pad keys are consumed without action, so they never reach other handlers while the
 		// field has focus.
 		case KeyEvent.KEYCODE_DPAD_LEFT:
 			break;
 		case KeyEvent.KEYCODE_DPAD_RIGHT:
 			break;
 		case KeyEvent.KEYCODE_DPAD_UP:
 			break;
 		case KeyEvent.KEYCODE_DPAD_DOWN:
 			break;
 		case KeyEvent.KEYCODE_DPAD_CENTER:
 			break;
 		case KeyEvent.KEYCODE_ENTER:
 		    String curText = nameTxtField.getText().toString();
    		// Acting only on ACTION_UP commits once per press, while the matching ACTION_DOWN is
    		// still consumed because handled stays true.
    		if(event.getAction() == KeyEvent.ACTION_UP && curText != null && curText.length() > 0) {
    			delegate.smartControlObj.name = nameTxtField.getText().toString();
    			hide();
    			keyboardHide();
    			// If we are editing, there is no need to refresh,
    			// just return back to the previous screen...
    			if (delegate.smartControlObj.mode != null && delegate.smartControlObj.mode.compareTo("edit") == 0) {
    				;
    			} else {
    				delegate.refresh();
    			}
    			delegate.showPreviousView();
    		}
    		break;
 		default:
 			handled = false;
 			break;
 		}
 		return handled;
	}
}
