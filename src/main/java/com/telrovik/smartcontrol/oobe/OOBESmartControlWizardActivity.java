/*
 * Shows a fixed three-entry list (home, away, night) and leads the user through two setup pages,
 * away first and then night, each shown by OOBESmartControlRoomsAndDeviceActivity. onCreate starts
 * OOBESmartControlService to fetch the default devices. When a page returns RESULT_OK, the service
 * is asked to commit that scene. Any other result ends the wizard, and the steps after it are not
 * committed.
 */
package com.telrovik.smartcontrol.oobe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.R;

public class OOBESmartControlWizardActivity extends FragmentActivity implements View.OnClickListener{
	
	/**
	 * Both codes stay within the lower 16 bits, which FragmentActivity.startActivityForResult
	 * requires.
	 */
	public static final int REQUEST_SMART_CONTROL_AWAY_SETUP	= 0xFF00;
	public static final int REQUEST_SMART_CONTROL_NIGHT_SETUP	= 0xFF01;
	
	/**
	 * Despite its text, this key carries whichever request code the step uses, so the receiving
	 * page tells away from night by the value.
	 */
	public static final String EXTRA_OOBE_SMART_CONTROL_TYPE 					= "REQUEST_SMART_CONTROL_AWAY_SETUP";
	public static final String EXTRA_OOBE_SMART_CONTROL_SCNAME_RESOURCE 		= "EXTRA_OOBE_SMART_CONTROL_SCNAME_RESOURCE";
	public static final String EXTRA_OOBE_SMART_CONTROL_SCDESC_RESOURCE			= "EXTRA_OOBE_SMART_CONTROL_SCDESC_RESOURCE";
	public static final String EXTRA_OOBE_SMART_CONTROL_SCDESC_ICON_RESOURCES	= "EXTRA_OOBE_SMART_CONTROL_SCDESC_ICON_RESOURCES";
	
	private ListView scLists;
	
	/**
	 * Display only: the list rows take no clicks, and Next always starts with away.
	 */
	private OOBESmartControlData[] datas		= {	new OOBESmartControlData(R.drawable.home, 	R.string.oobe_smart_control_home_title, 	R.string.oobe_smart_control_home_description),
													new OOBESmartControlData(R.drawable.away,	R.string.oobe_smart_control_away_title, 	R.string.oobe_smart_control_away_description),
													new OOBESmartControlData(R.drawable.night,	R.string.oobe_smart_control_night_title, 	R.string.oobe_smart_control_night_description) 	};
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Log.d("GreenWave", "OOBESmartControlWizardActivity::onCreate");
		
		setContentView(R.layout.oobe_smartcontrol_wizard_layout);
		
		// initialize smart control list views.
		scLists		= (ListView) findViewById(R.id.oobe_sc_listview);
		scLists.setAdapter( new OOBESmartControlDataAdapter() );
		
		// initialize main view
		findViewById(R.id.nextBtn).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
		
		// The fetch starts as the wizard opens, so the static scene objects the pages use are
		// being filled in the background; the service announces completion with its
		// ACTION_FINISH_GOP_CALL broadcast.
		Intent intent = new Intent(this, OOBESmartControlService.class);
		intent.setAction(OOBESmartControlService.ACTION_START_GET_DEFAULT_DEVICE);
		startService(intent);
	}
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		
		if(id == R.id.nextBtn)
		{
			Intent intent = new Intent(this, OOBESmartControlRoomsAndDeviceActivity.class);
			intent.putExtra(EXTRA_OOBE_SMART_CONTROL_SCNAME_RESOURCE, 			R.string.oobe_smart_control_away_page_title);
			intent.putExtra(EXTRA_OOBE_SMART_CONTROL_SCDESC_RESOURCE, 			R.string.oobe_smart_control_away_page_description);
			intent.putExtra(EXTRA_OOBE_SMART_CONTROL_SCDESC_ICON_RESOURCES,		R.drawable.away);
			intent.putExtra(EXTRA_OOBE_SMART_CONTROL_TYPE, REQUEST_SMART_CONTROL_AWAY_SETUP);
			// The request code sent here selects the away branch in onActivityResult.
			startActivityForResult(intent, REQUEST_SMART_CONTROL_AWAY_SETUP);
		}
		else if(id == R.id.backBtn)
		{
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == REQUEST_SMART_CONTROL_AWAY_SETUP)
		{
			if(resultCode == RESULT_OK)
			{
				// commit the away settings through the service
				Intent intentService = new Intent(this, OOBESmartControlService.class);
				intentService.setAction(OOBESmartControlService.ACTION_COMMIT_AWAY);
				startService(intentService);
				
				// open the night setup page.
				Intent intent = new Intent(this, OOBESmartControlRoomsAndDeviceActivity.class);
				intent.putExtra(EXTRA_OOBE_SMART_CONTROL_SCNAME_RESOURCE, 			R.string.oobe_smart_control_night_page_title);
				intent.putExtra(EXTRA_OOBE_SMART_CONTROL_SCDESC_RESOURCE, 			R.string.oobe_smart_control_night_page_description);
				intent.putExtra(EXTRA_OOBE_SMART_CONTROL_SCDESC_ICON_RESOURCES,		R.drawable.night);
				intent.putExtra(EXTRA_OOBE_SMART_CONTROL_TYPE, REQUEST_SMART_CONTROL_NIGHT_SETUP);
				startActivityForResult(intent, REQUEST_SMART_CONTROL_NIGHT_SETUP);
			}
			else
			{
				// Cancelling away finishes the wizard, so the night page is never shown and
				// nothing is committed.
				finish();
			}
		}
		else if(requestCode == REQUEST_SMART_CONTROL_NIGHT_SETUP)
		{
			if(resultCode == RESULT_OK)
			{
				
				// commit the night settings through the service
				Intent intentService = new Intent(this, OOBESmartControlService.class);
				intentService.setAction(OOBESmartControlService.ACTION_COMMIT_NIGHT);
				// Night is committed only after away was accepted, because this page is reached
				// only from the away branch.
				startService(intentService);
				
				finish();
			}
			else
			{
				finish();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/************************************
	 * 		Adapters and Item Views
	 ************************************/
	private class OOBESmartControlData
	{
		int iconId;
		int titleId;
		int descId;
		public OOBESmartControlData(int iconId, int titleId, int descId)
		{
			this.iconId = iconId;
			this.titleId = titleId;
			this.descId = descId;
		}
	}
	
	/**
	 * Binds each entry of datas to an inflated item view showing its icon, title and description.
	 */
	private class OOBESmartControlDataAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return datas.length;
		}

		@Override
		public Object getItem(int pos) 
		{
			return datas[pos];
		}

		@Override
		public long getItemId(int arg0) 
		{
			// Every row reports id 0, so the list cannot tell rows apart by id.
			return 0;
		}

		@Override
		public View getView(int pos,  View convertView, ViewGroup parent ) 
		{
			// A recycled row is reused as is; all three fields are set again below, so no value
			// from an earlier row remains.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(OOBESmartControlWizardActivity.this).inflate(R.layout.oobe_smartcontrol_item_view, null);
			}
			
			ImageView	aScIcon = (ImageView) convertView.findViewById(R.id.sc_icon);
			aScIcon.setImageResource(datas[pos].iconId);
			
			TextView aTitle = (TextView) convertView.findViewById(R.id.sc_title);
			aTitle.setText(datas[pos].titleId);
			
			TextView aDesc	= (TextView) convertView.findViewById(R.id.sc_desc);
			aDesc.setText(datas[pos].descId);
			
			return convertView;
		}
	} 
}
