/*
 * Shows a full-screen wait dialog with a custom animated spinner. The constructor inflates the
 * layout, stretches the window and loads the animation drawable once. The show overload applies
 * title and cancel settings, attaches that drawable to the progress bar and then displays the
 * dialog.
 */
package com.telrovik.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telrovik.R;

public class WaitProgressDialog extends Dialog {

	private Context mContext;
	private ProgressBar mSpinner;
	private RelativeLayout mLayout;
	private Drawable mAnimatedProgressBar;

	public WaitProgressDialog(Context context) {
		super(context, R.style.waitProgressDialog);
		
		setContentView(R.layout.waitdialog);
		// Done after setContentView so the window fills the screen instead of wrapping its
		// content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);	
		mContext = context;
		
		mLayout = (RelativeLayout)findViewById(R.id.waitDialogLayout);
		// Loaded once here and reused on every show call.
		mAnimatedProgressBar = mContext.getResources().getDrawable(R.drawable.bgloadanim);
	}
	
	public void setBackgroundColor(int color) {
		mLayout.setBackgroundColor(color);
	}

	public void show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		setTitle(title);
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
		// Looked up on each show, so mSpinner stays null until the first call.
		mSpinner = (ProgressBar) findViewById(R.id.progressBar);
		mSpinner.setIndeterminateDrawable(mAnimatedProgressBar);
		mSpinner.setIndeterminate(indeterminate);
		this.show();
	}
}
