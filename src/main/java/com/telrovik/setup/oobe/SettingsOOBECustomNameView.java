package com.telrovik.setup.oobe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.R;

/**
 * Name entry of the setup wizard: a label, a name field and a done button. The click listener
 * set on this view is the done button's, so the owner sees the button's id.
 */
public class SettingsOOBECustomNameView extends LinearLayout {

	private TextView titleTextView;
	private EditText nameEditText;
	private Button doneButton;

	public SettingsOOBECustomNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.settingsoobecustomname, this, true);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		nameEditText = (EditText) findViewById(R.id.nameEditText);
		doneButton = (Button) findViewById(R.id.doneButton);
		// Starts hidden until show is called.
		hide();
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// The listener goes only to the button, so clicks elsewhere on this view do nothing.
		doneButton.setOnClickListener(listener);
	}

	public void show(String label, String name) {
		titleTextView.setText(label);
		nameEditText.setText(name);
		setVisibility(View.VISIBLE);
	}

	public String getName() {
		// The text as typed: not trimmed, and it can be empty.
		return nameEditText.getText().toString();
	}

	public void hide() {
		// INVISIBLE keeps its space in the layout, unlike GONE.
		setVisibility(View.INVISIBLE);
	}
}
