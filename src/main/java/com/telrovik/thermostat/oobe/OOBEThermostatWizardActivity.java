/*
 * Runs the thermostat step of the out-of-box setup. onCreate starts OOBEThermostatService with a
 * find command and a result receiver, then shows a wait dialog. When the service answers, the
 * receiver stores the thermostat count and ids and switches the page to the found or not-found
 * content. Each Next press opens OOBEThermostatLocateActivity for one id in turn, and
 * onActivityResult moves to the next id. finish() is overridden, so every call to it opens the
 * smart control wizard before this screen closes.
 */
package com.telrovik.thermostat.oobe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrovik.R;
import com.telrovik.smartcontrol.oobe.OOBESmartControlWizardActivity;
import com.telrovik.view.WaitProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class OOBEThermostatWizardActivity extends Activity implements View.OnClickListener{

	private Button btnNext, btnCancel;
	private TextView pageTitle, pageDesc;
	private ImageView logo, demoImg;

	/**
	 * Set only by the result receiver; they stay false and 0 until the service replies.
	 */
	private boolean thermostatFound = false;
	private int totalThermostat = 0;
	
	private List<String> thermostatIds;
	/**
	 * Serves both as the request code and as the index into thermostatIds of the thermostat to
	 * handle next.
	 */
	private int requestCode = 0;
	private WaitProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oobe_thermostat_wizard_layout);
		thermostatIds = new ArrayList<String>();
		btnNext = (Button) findViewById(R.id.nextBtn);
		btnCancel = (Button) findViewById(R.id.backBtn);
		btnNext.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		logo = (ImageView) findViewById(R.id.logo);
		logo.setImageResource(R.drawable.logo);

		pageTitle = (TextView) findViewById(R.id.oobe_thermostat_page_title);
		pageDesc = (TextView) findViewById(R.id.oobe_thermostat_page_desc);
		demoImg = (ImageView) findViewById(R.id.oobe_thermostat_demo_img);
		
		// Cleared so the page shows no text until the search result arrives.
		pageTitle.setText("");
		pageDesc.setText("");
		
		Intent msgIntent = new Intent(OOBEThermostatWizardActivity.this, OOBEThermostatService.class);
		// The Handler is created here on the main thread, so onReceiveResult is delivered on that
		// thread and may update the views directly.
		msgIntent.putExtra("EXTRA_RESULT_RECEIVER", new OOBEThermostatResultReceiver(new Handler()));
		msgIntent.putExtra("EXTRA_COMMAND", "COMMAND_FIND_THERMOSTAT");
		startService(msgIntent);
		
		// Dismissed in setupResultView once the service reports back.
		waitDialog= new WaitProgressDialog(this);
		waitDialog.show();
	}

	/**
	 * 
	 * The view for the found or not found thermostat
	 */
	private void setupResultView(){
		// Called only from the result receiver, so the dialog shown in onCreate is closed at the
		// moment content appears; the description strings go through Html.fromHtml so they may
		// contain markup.
		waitDialog.dismiss();
		if(thermostatFound){
			pageTitle.setText(R.string.oobe_thermostat_found_page_title);
			pageDesc.setText(Html.fromHtml(getString(R.string.oobe_thermostat_found_page_description)));
			demoImg.setImageResource(R.drawable.thermostat_oobe_found);
		}else{
			pageTitle.setText(R.string.oobe_thermostat_not_found_page_title);
			pageDesc.setText(Html.fromHtml(getString(R.string.oobe_thermostat_not_found_page_description)));
			demoImg.setImageResource(R.drawable.thermostat_oobe_not_found);
		}
	}
	
	/**
	 * 
	 * View Click set the items for designated thermostat and Go to the next one
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nextBtn:
				// With two thermostats, the first press sends id 0 with request code 0; when it
				// returns the index becomes 1, and the next press sends id 1; after that returns
				// the index is 2 and the screen finishes.
				if(thermostatFound){ 
					Intent intent = new Intent(OOBEThermostatWizardActivity.this, OOBEThermostatLocateActivity.class);
					intent.putExtra("id", thermostatIds.get(requestCode));
					startActivityForResult(intent, requestCode);
				}else{
					// With nothing found, Next simply moves on through finish().
					this.finish();
				}
				break;
			case R.id.backBtn:
				this.finish();
				break;
		}
	}
	
	/**
	 * 
	 * Dismiss the Dialog when on back press
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The dialog is only showing while the search is still running, so this covers backing out
		// before any result.
		if(waitDialog.isShowing()){
			waitDialog.dismiss();
			finish();
		}
	}
	
	/**
	 * 
	 * Process the next thermostat and finish when find the last one
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Built from the returned request code rather than by incrementing the field, so the index
		// always follows the thermostat that just finished.
		this.requestCode = requestCode +1;
		if(this.requestCode >= totalThermostat)
			this.finish();
	}
	
	/**
	 * 
	 * Continue with the smart control wizard
	 */
	@Override
	public void finish() {
		// The smart control wizard is started before the superclass finishes, whichever path led
		// here.
		Intent intent = new Intent(this, OOBESmartControlWizardActivity.class);
		startActivity(intent);
		super.finish();
	}

	/**
	 * Receives the number of thermostats found and their ids
	 */
	private class OOBEThermostatResultReceiver extends ResultReceiver{

		public OOBEThermostatResultReceiver(Handler handler) {
			super(handler);
		}
		
		// SET the thermostat found to arraylist
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// The result code carries the count, and the ids come from the keys id0, id1 and so on
			// up to count minus one.
			totalThermostat = resultCode;
			// A count of zero or less is treated as not found.
			thermostatFound = (resultCode>0)? true : false;
			if(thermostatFound){
				for(int i=0;i<totalThermostat;i++)
					thermostatIds.add(resultData.getString("id"+i));
			}
			setupResultView();
		}
		
	}
}
