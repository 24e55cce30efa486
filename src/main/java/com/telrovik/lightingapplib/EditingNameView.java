/*
 * A rename overlay for the light or fixture currently selected in LightsAndFixturesActivity. show
 * fills the text field and makes the view visible, and tapping the main layout writes the typed
 * name back and hides it. setDelegate must be called before show or a main-layout tap, since both
 * read the delegate's deviceType and selected items. The back button hides the overlay without
 * saving. Hiding uses INVISIBLE, so the view keeps its place in the layout.
 */
package com.telrovik.lightingapplib;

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

import com.telrovik.LightsAndFixturesActivity;
import com.telrovik.util.Utils;

public class EditingNameView extends LinearLayout implements View.OnClickListener, View.OnKeyListener {

	private LinearLayout mainLinearLayout;
	private EditText nameTxtField;
	private Button backBtn;
	private LightsAndFixturesActivity delegate;
	private String defaultText;
	
	public EditingNameView(Context context) {
		super(context);
		initView();
	}
	
	public void setDelegate(LightsAndFixturesActivity del) {
		delegate = del;
	}
	
	public void setDefaultText(String text) {
		defaultText = text;
	}
	
	public EditingNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		Log.d("GreenWave", "EditingNameView::initView");
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.editingname, this, true);
		
		mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
		nameTxtField = (EditText) findViewById(R.id.nameTxtField);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		mainLinearLayout.setOnClickListener(this);
	
		// An empty default makes show fall back to the selected item's current name.
		defaultText = new String();
		defaultText = "";
		hide();
	}

	@Override
	public void onClick(View v) {	
		
		Utils.playButtonClick(GreenWaveApp.instance());
		
		int id = v.getId();
		
		if (id == R.id.backBtn) {
			hide();
		}
		// Hides the soft keyboard, then saves the text. A deviceType of "Light" in any case
		// updates the light; every other type updates the fixture.
		if (id == R.id.mainLinearLayout) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			if(delegate.deviceType.equalsIgnoreCase("Light") ) {
				delegate.selectedLight.name = nameTxtField.getText().toString();
				delegate.lightEditView.refresh();
				
			}
			else {
				delegate.selectedFixture.name = nameTxtField.getText().toString();
				delegate.fixtureEditView.refreshCharts();
			}
			hide();

		}
	}
	
	public void show() {
		// A non-empty default text wins over the item's name. With no default, the field is filled
		// only for "Light" or "Fixture" types whose name is non-null; otherwise it keeps its
		// previous text.
		if(defaultText != null && defaultText.length() > 0) {
			nameTxtField.setText(defaultText);
		}
		else if(delegate.deviceType.equalsIgnoreCase("Light") && delegate.selectedLight.name != null)	{
			nameTxtField.setText(delegate.selectedLight.name);
		} else if(delegate.deviceType.equalsIgnoreCase("Fixture") && delegate.selectedFixture.name != null) {
			nameTxtField.setText(delegate.selectedFixture.name);
		}
		
		setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Reports the five D-pad keys as consumed, so a view using this listener ignores D-pad
	 * navigation; every other key returns false and is handled normally.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			consumed = true;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			consumed = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			consumed = true;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			consumed = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			consumed = true;
			break;
		}
		
		return consumed;
	}
}
