/*
 * A wait dialog with a title, a subtitle and an indeterminate animated spinner. It is built
 * hidden. show(title, subtitle) fills the texts, treating null as empty, and starts the spinner.
 * hide clears the texts and fully dismisses the dialog.
 */
package com.telrovik.smartcontrol;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrovik.R;

public class SmartControlActivatingDialog extends Dialog {
	private ProgressBar mSpinner;
	private TextView titleTextView;
	private TextView subtitleTextView;

	private Drawable mAnimatedProgressBar;
	
	public SmartControlActivatingDialog(Context c) {
		super(c, R.style.waitProgressDialog);
		this.initView();
		// Loaded after initView, so it is ready only once construction finishes; show(title,
		// subtitle) applies it each time.
		mAnimatedProgressBar = c.getResources().getDrawable(R.drawable.bgloadbiganim);
	}
	
	private void initView() {
		this.setContentView(R.layout.smartcontrolactivating);
		
		this.mSpinner = (ProgressBar)this.findViewById(R.id.animSpinner);
		this.titleTextView = (TextView)this.findViewById(R.id.titleTextView);
		this.subtitleTextView = (TextView)this.findViewById(R.id.subtitleTextView);
		
		this.hide();		
	}

	public void show(String title, String subtitle) {
		this.titleTextView.setText(title==null ? "" : title);
		this.subtitleTextView.setText(subtitle==null ? "" : subtitle);
		this.mSpinner.setIndeterminateDrawable(this.mAnimatedProgressBar);
		this.mSpinner.setIndeterminate(true);
		this.show();
	}
	
	@Override
	public void hide() {
		this.titleTextView.setText("");
		this.subtitleTextView.setText("");
		// Dismisses rather than merely hiding, so each show re-adds the window.
		this.dismiss();
	}	
}
