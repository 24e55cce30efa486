/*
 * Shows the settings tab as a list of rows and opens a screen for each row that is tapped.
 * setItems chooses the rows from the gateway's connection state and the value of isWhichVersion(),
 * and ViewAdapter draws them. onClick routes a row tap by matching the row title, and the logout
 * footer goes to the hosting activity. When the view is built and again on each onTabChange, a
 * room carousel request is sent. requestCompleted filters the devices it returns, records whether
 * unconfigured lights exist and may show the new-bulb dialog. The dialog shows at most once per
 * app instance, except after a tab change.
 */
package com.telrovik.lightingapplib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.constant.Common;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.LightsAndFixturesListActivity;
import com.telrovik.ManageRoomListActivity;
import com.telrovik.SettingsSearchNewLightsActivity;
import com.telrovik.constant.DeviceType;
import com.telrovik.util.BitmapManager;
import com.telrovik.util.PackageUtils;
import com.telrovik.util.Utils;
import com.telrovik.view.MainTabView;
import com.telrovik.view.Toast;
import com.telrovik.view.WaitProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Implements GWRequestEvent because every carousel request here passes this view as the callback,
 * so results arrive in requestCompleted.
 */
public class SettingsView extends LinearLayout implements MainTabView, View.OnClickListener, View.OnKeyListener,
	GWRequest.GWRequestEvent
{
	private Context mContext;
	private ListView settingsListView;
	/**
	 * Rebuilt by each setItems call. onClick indexes it with the position tag set in
	 * ViewAdapter.getView, so its order must match the adapter's.
	 */
	private ArrayList<SettingsRow> items;
	private View footerView;
	private WaitProgressDialog mProgressDialog;
	private DepotLinkView mDepotLink;
	/**
	 * Cleared at the start of every successful carousel response and set again if any kept device
	 * has known equal to 0.
	 */
	private boolean unconfiguredLightsExist;
	/**
	 * Set by onTabChange and cleared only when a new-bulb dialog is actually shown. If a response
	 * finds nothing to prompt for, it stays set for later responses.
	 */
	private boolean unconfiguredLightsCheckFromTabChange;
	private TextView tvLicenses;

	public SettingsView(Context context)
	{
		this(context, null);
	}

	public SettingsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mContext = context;

		initView();
	}

	private void initView()
	{
		Log.d("GreenWave", "SettingsView::initView");

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Passing true for attachToRoot adds the layout's children to this view, so the
		// findViewById calls below find them.
		inflater.inflate(R.layout.settings, this, true);

		settingsListView = (ListView) findViewById(R.id.settingsListView);
		settingsListView.setOnKeyListener(this);

		tvLicenses = (TextView) findViewById(R.id.tvLicenses);
		tvLicenses.setOnClickListener(this);

		// Inflated against the list only for layout parameters, not attached; addFooterView adds
		// it. The footer is not in items and has no position tag, so its clicks use the
		// footerItemLayout id.
		footerView = inflater.inflate(R.layout.last_cell_item_row, settingsListView, false);

		TextView textTitle = (TextView) footerView.findViewById(R.id.titleTextView);
		textTitle.setVisibility(View.GONE);

		TextView textCenterTitle = (TextView) footerView.findViewById(R.id.titleCenterTextView);
		textCenterTitle.setText(R.string.settings_logout);
		textCenterTitle.setVisibility(View.VISIBLE);

		ImageView imgIcon = (ImageView) footerView.findViewById(R.id.iconImageView);
		imgIcon.setVisibility(View.GONE);

		LinearLayout footerRow = (LinearLayout) footerView.findViewById(R.id.footerItemLayout);
		footerRow.setOnClickListener(this);
		// Done before setItems sets the adapter, because older platform versions reject footers
		// added after setAdapter.
		settingsListView.addFooterView(footerView);
		
		setItems();

		// Must be assigned before refresh() below, which dereferences it.
		mDepotLink = (DepotLinkView) findViewById(R.id.depot);
		
		mProgressDialog = new WaitProgressDialog(getContext());

		// Runs asynchronously, and the result comes back in requestCompleted.
		GWServer.instance().roomGetCarousel(this, "name,power,product,class,image,imageurl,control");
		
		BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.iconplaceholder));

		refresh();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();		
	}

	private void setItems()
	{
		// Each flag is evaluated once, and rows whose flag is false are left out. For example,
		// with isWhichVersion() returning 2 and no local gateway, all four checks fail, so the
		// list holds only the logout footer.
		boolean isEnableEditLights = checkEditLights();
		boolean isEnableManageRooms = checkManageRooms();
		boolean isEnableAddNewLights = checkAddNewLights();
		boolean isEnableSetupRemoteAccess = checkSetupRemoteAccess();
		items = new ArrayList<SettingsRow>();

		if (isEnableEditLights == true)
			items.add(new SettingsRow(R.drawable.settingslightsfixturesicon, getResources().getString(R.string.settings_your_lights), getResources().getString(R.string.settings_your_lights_description), true));

		if (isEnableManageRooms == true)
			items.add(new SettingsRow(R.drawable.settingsmanageroomsicon, getResources().getString(R.string.settings_manage_rooms), getResources().getString(R.string.settings_manage_rooms_description), true));

		if (isEnableAddNewLights == true)
			items.add(new SettingsRow(R.drawable.settingsaddlightsicon, getResources().getString(R.string.settings_add_new_lights), getResources().getString(R.string.settings_add_new_lights_description), true));

		String gatewayFwVersion = null;
		if (GreenWaveApp.instance().getGatewayInfo().gateways != null && GreenWaveApp.instance().getGatewayInfo().gateways.size() > 0)
			gatewayFwVersion = GreenWaveApp.instance().getGatewayInfo().gateways.get(0).fwversion;
		if (gatewayFwVersion == null)
			gatewayFwVersion = "";
		if (gatewayFwVersion.startsWith("2."))
		{
		}
		
		// Remote access and system information share one flag and are added or left out together.
		if (isEnableSetupRemoteAccess == true)
		{
			items.add(new SettingsRow(R.drawable.networkicon, getResources().getString(R.string.settings_remote_access), getResources().getString(R.string.settings_remote_access_description), true));
			items.add(new SettingsRow(R.drawable.system_information, getResources().getString(R.string.settings_system_information), getResources().getString(R.string.settings_system_information_description), true));
		}
		// A fresh adapter is created each call, so refreshHeader redraws the whole list. Passing
		// this as the listener sends row taps to onClick.
		settingsListView.setAdapter(new ViewAdapter(getContext(), R.layout.settingsrow, items, this));
		settingsListView.invalidate();
	}

	/**
	 * Returns false only when isWhichVersion() is 2 and the gateway is not locally connected.
	 */
	private boolean checkEditLights()
	{
		boolean isEnableEditLights = true;

		if (GreenWaveApp.instance().isWhichVersion() == 2)
		{
			if (GreenWaveApp.instance().isGatewayLocallyConnected() == false)
				isEnableEditLights = false;
		}

		return isEnableEditLights;
	}

	/**
	 * Same rule as checkEditLights: false only when isWhichVersion() is 2 without a local
	 * connection.
	 */
	private boolean checkManageRooms()
	{
		boolean isEnableManageRooms = true;

		if (GreenWaveApp.instance().isWhichVersion() == 2)
		{
			if (GreenWaveApp.instance().isGatewayLocallyConnected() == false)
				isEnableManageRooms = false;
		}

		return isEnableManageRooms;
	}

	/**
	 * False whenever the gateway is not locally connected, whatever the version.
	 */
	private boolean checkAddNewLights()
	{
		boolean isEnableAddNewLights = true;

		if (GreenWaveApp.instance().isGatewayLocallyConnected() == false)
			isEnableAddNewLights = false;

		return isEnableAddNewLights;
	}
	
	/**
	 * True only when the gateway is locally connected and isWhichVersion() is neither 4 nor 5.
	 */
	private boolean checkSetupRemoteAccess()
	{
		boolean isEnableSetupRemoteAccess = true;

		if (GreenWaveApp.instance().isGatewayLocallyConnected() == false)
			isEnableSetupRemoteAccess = false;
		
		if (GreenWaveApp.instance().isWhichVersion() == 5)
			isEnableSetupRemoteAccess = false;

		if (GreenWaveApp.instance().isWhichVersion() == 4)
			isEnableSetupRemoteAccess = false;
		
		return isEnableSetupRemoteAccess;
	}

	@Override
	public void refresh()
	{
		// For other versions, the link keeps whatever visibility it already has.
		if (GreenWaveApp.instance().isWhichVersion() == 2)
		{
			if (PackageUtils.instance().isAppExist(mContext, "com.thehomedepot"))
				mDepotLink.setVisibility(View.VISIBLE);
			else
				mDepotLink.setVisibility(View.GONE);
		}
	}

	@Override
	public void refreshCharts()
	{

	}

	@Override
	public void onTabChange()
	{
		// Set before sending the request so that showNewBulbDlg, run from requestCompleted, allows
		// the dialog again even after the one-time prompt was used.
		unconfiguredLightsCheckFromTabChange = true;
		GWServer.instance().roomGetCarousel(this, "name,power,product,class,image,imageurl,control");
	}

	public boolean processTouchEvent(MotionEvent event)
	{
		return false;
	}

	@Override
	public void onClick(View v)
	{
		Utils.playButtonClick(GreenWaveApp.instance());

		int id = v.getId();
		if (id == R.id.rowLinearLayout)
		{
			// The Integer tag written by ViewAdapter.getView, which is the row's index in items.
			int position = (Integer) v.getTag();
			// Rows are matched by comparing their title with the localized string resources,
			// ignoring case, so each row title must stay distinct.
			String strReferece = items.get(position).title;

			// In the demo app, every row action is replaced by a toast.
			if (GreenWaveApp.instance().isDemoApp())
			{
				Toast.makeText(getContext(), getContext().getString(R.string.demo_operation_not_supported), 0).show();
			}
			else
			{
				if (strReferece.equalsIgnoreCase(getResources().getString(R.string.settings_your_lights)))
				{
					Intent intent = new Intent(getContext(), LightsAndFixturesListActivity.class);
					intent.putExtra("intent_extra_server_url", Config.instance().getServerUrl());
					// Started for a result, so the result returns to the hosting activity with the
					// Common request code. The context must therefore be an Activity, or the cast
					// throws.
					intent.putExtra("intent_locally_connected", GreenWaveApp.instance().isGatewayLocallyConnected());
					((Activity) getContext()).startActivityForResult(intent, Common.LIGHTS_AND_FIXTURES);
				}
				else if (strReferece.equalsIgnoreCase(getResources().getString(R.string.settings_manage_rooms)))
				{
					Intent intent = new Intent(getContext(), ManageRoomListActivity.class);
					intent.putExtra("intent_extra_server_url", Config.instance().getServerUrl());
					((Activity) getContext()).startActivityForResult(intent, Common.MANAGE_ROOMS);
				}
				else if (strReferece.equalsIgnoreCase(getResources().getString(R.string.settings_add_new_lights)))
				{
					Intent intent = new Intent(getContext(), SettingsSearchNewLightsActivity.class);
					intent.putExtra("intent_extra_server_url", Config.instance().getServerUrl());
					intent.putExtra("intent_skip_search_lights", false);
					((Activity) getContext()).startActivityForResult(intent, Common.SEARCH_LIGHTS);
				}
				else if (strReferece.equalsIgnoreCase(getResources().getString(R.string.settings_remote_access)))
				{
					// Remote access and system information are started without a request code, so
					// no result comes back.
					Intent intent = new Intent(getContext(), SettingsSetupRemoteAccessActivity.class);
					getContext().startActivity(intent);
				}
				else if (strReferece.equalsIgnoreCase(getResources().getString(R.string.settings_system_information)))
				{
					Intent intent = new Intent(getContext(), SystemInformationActivity.class);
					getContext().startActivity(intent);
				}
			}
		}
		else if(id == R.id.tvLicenses)
		{
			// Unlike the rows and the footer, the licenses link is not blocked in the demo app.
			mContext.startActivity(new Intent(mContext,Licenses.class));
		}
		else if (id == R.id.footerItemLayout)
		{
			if (GreenWaveApp.instance().isDemoApp())
			{
				Toast.makeText(getContext(), getContext().getString(R.string.demo_operation_not_supported), 0).show();
			}
			else
			{
				showLogoutDialog();
			}
		}
	}

	private void showLogoutDialog()
	{
		// The cast throws ClassCastException unless the hosting context is a GreenWaveActivity,
		// which owns the logout dialog.
		GreenWaveActivity gActivity = (GreenWaveActivity) getContext();
		gActivity.showLogoutDialog();
	}

	@Override
	public void requestCompleted(GWRequest request)
	{
		if (request instanceof GWRoomGetCarousel)
		{
			// Any other result code goes to the app's shared error handler below with an empty
			// title.
			if (request.resultCode == 200) // GW_OK
			{
				unconfiguredLightsExist = false;

				GWRoomGetCarousel.Response resp = (GWRoomGetCarousel.Response) request.response;
				// Sorts the response's room list in place. Both loops then walk backwards with
				// ListIterator so that iter.remove() drops devices without skipping the next one.
				Collections.sort(resp.rooms, new GWRoomGetCarousel.RoomComparator());
				ListIterator<GWRoomGetCarousel.Response.Room> iterRoom = resp.rooms.listIterator(resp.rooms.size());
				while (iterRoom.hasPrevious())
				{
					GWRoomGetCarousel.Response.Room room = iterRoom.previous();
					ListIterator<GWRoomGetCarousel.Response.Device> iter = room.devices.listIterator(room.devices.size());
					while (iter.hasPrevious())
					{
						GWRoomGetCarousel.Response.Device deviceTemp = iter.previous();

						// removeMotionSensorAndRemotesFromLists
						if (DeviceType.isMotionSensorDevice(deviceTemp.prodtypeid) || DeviceType.isRemoteControlDevice(deviceTemp.nodetype))
						{
							// Motion sensors and remotes are removed before their known value is
							// read, and continue skips that check.
							iter.remove();
								continue;
						}
						// Integer.parseInt throws NumberFormatException when known is null or not
						// numeric. For known values of "1", "0" and "-1", the second marks
						// unconfigured lights and the third is removed.
						int knownInt = Integer.parseInt(deviceTemp.known);
						if (knownInt == 0)
						{
							unconfiguredLightsExist = true;
						}
						if (knownInt < 0)
						{
							iter.remove();
						}
					}
				}

				if (GreenWaveApp.instance().isDemoApp() == false)
				{
					showNewBulbDlg();
				}
			}
			else
			{
				String alertTitle = "";
				String alertMessage = getResources().getString(R.string.alert_error_roomgetcarousel_message);
				GreenWaveApp.instance().gwServerRequestHasEncounteredError(request.resultCode, alertTitle, alertMessage, getContext());
			}
		}
	}

	/**
	 * Uses the same condition as showNewBulbDlg, but shows a plain AlertDialog in which the yes
	 * button opens the new-light search.
	 */
	public void showAlertforNewBulbs()
	{
		if ((unconfiguredLightsExist) && (GreenWaveApp.instance().isGatewayLocallyConnected()) && (GreenWaveApp.instance().promptToConfigureMyLightsOnce == false)
			|| ((unconfiguredLightsExist) && (GreenWaveApp.instance().isGatewayLocallyConnected()) && (unconfiguredLightsCheckFromTabChange)))
		{
			GreenWaveApp.instance().promptToConfigureMyLightsOnce = true;
			unconfiguredLightsCheckFromTabChange = false;

			AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
			alertDialog.setTitle(getResources().getString(R.string.alert_error_new_light_bulb_detected_title));
			alertDialog.setMessage(getResources().getString(R.string.alert_error_new_light_bulb_detected_message));
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(getContext(), SettingsSearchNewLightsActivity.class);
					intent.putExtra("intent_extra_server_url", Config.instance().getServerUrl());
					intent.putExtra("intent_skip_search_lights", false);
					((Activity) getContext()).startActivityForResult(intent, Common.SEARCH_LIGHTS);
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.alert_no), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			alertDialog.show();

			// The message view can only be looked up after show() has created the dialog content.
			TextView tv = (TextView) alertDialog.findViewById(android.R.id.message);
			tv.setGravity(Gravity.CENTER);
		}
	}
	
	private void showNewBulbDlg() {
		// Needs unconfigured lights and a locally connected gateway, plus either no prompt yet in
		// this app instance or a pending tab-change check. For example, once the first prompt sets
		// promptToConfigureMyLightsOnce, only a response that follows onTabChange can show it
		// again.
		if ((unconfiguredLightsExist) && (GreenWaveApp.instance().isGatewayLocallyConnected()) && (GreenWaveApp.instance().promptToConfigureMyLightsOnce == false)
				|| ((unconfiguredLightsExist) && (GreenWaveApp.instance().isGatewayLocallyConnected()) && (unconfiguredLightsCheckFromTabChange))) {
				GreenWaveApp.instance().promptToConfigureMyLightsOnce = true;
				unconfiguredLightsCheckFromTabChange = false;
				
				Context context = getContext();
				final Dialog dialog = new Dialog(context);
				// Must come before setContentView, as the platform requires window features to be
				// requested first.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View root = LayoutInflater.from(context).inflate(R.layout.new_bulb_found, null);
				dialog.setContentView(root);
				// Only taps outside are blocked, so the back key can still cancel the dialog. The
				// next button is the only path into the search.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				
				root.findViewById(R.id.btn_next).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent anIntent = new Intent(getContext(), SettingsSearchNewLightsActivity.class);
						anIntent.putExtra("intent_extra_server_url", Config.instance().getServerUrl());
						anIntent.putExtra("intent_skip_search_lights", false);
						((Activity) getContext()).startActivityForResult(anIntent, Common.SEARCH_LIGHTS);
						dialog.dismiss();
					}
				});
					
			}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Consumes all five D-pad keys on the list so they do not move focus or select rows.
		// Returning false for other keys lets the list handle them normally.
		boolean bRet = false;

		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		{
			bRet = true;
			break;
		}

		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		{
			bRet = true;
			break;
		}

		default:
			bRet = false;
			break;
		}

		return bRet;
	}

	// ****************************************************************************************
	// ViewAdapter
	//
	public class ViewAdapter extends ArrayAdapter<SettingsRow>
	{
		/**
		 * Layout resource inflated for each new row.
		 */
		private int resourceId;
		private final LayoutInflater inflater;
		private OnClickListener listener;

		public ViewAdapter(Context cntx, int _resourceId, List<SettingsRow> vals, OnClickListener clistener)
		{
			super(cntx, _resourceId, vals);
			resourceId = _resourceId;
			listener = clistener;

			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Inflating with attachToRoot true returns the LinearLayout wrapper, so convertView is
			// the wrapper and the row views are looked up inside it.
			if (convertView == null)
			{
				LinearLayout rowView = new LinearLayout(getContext());
				convertView = inflater.inflate(resourceId, rowView, true);

				holder = new ViewHolder();
				holder.rowLinearLayout = (LinearLayout) rowView.findViewById(R.id.rowLinearLayout);
				holder.iconImageView = (ImageView) rowView.findViewById(R.id.iconImageView);
				holder.titleText = (TextView) rowView.findViewById(R.id.titleTextView);
				holder.subTitleText = (TextView) rowView.findViewById(R.id.subtitleTextView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Set on every bind because a recycled view may last have shown a different position.
			holder.rowLinearLayout.setTag(Integer.valueOf(position));
			holder.rowLinearLayout.setOnClickListener(listener);
			holder.rowLinearLayout.setEnabled(true);

			SettingsRow item = getItem(position);
			holder.titleText.setText(item.title);

			boolean isLastRow = false;
			// A zero icon marks a last-row style entry whose subtitle and icon are not set.
			if (item.icon == 0)
			{
				isLastRow = true;
			}

			if (!isLastRow)
			{
				holder.subTitleText.setText(item.subtitle);
				holder.iconImageView.setImageResource(item.icon);
			}

			// Recomputed on every bind so that rows reflect the current connection state. These
			// branches only ever clear enabled, and a cleared row stays disabled until setItems
			// builds new SettingsRow objects.
			boolean isEnableEditLights = checkEditLights();
			boolean isEnableManageRooms = checkManageRooms();
			boolean isEnableAddNewLights = checkAddNewLights();
			boolean isEnableSetupRemoteAccess = checkSetupRemoteAccess();
			if (item.title.equalsIgnoreCase(getResources().getString(R.string.settings_your_lights)))
			{
				if (isEnableEditLights == false)
				{
					item.enabled = false;
				}
			}
			else if (item.title.equalsIgnoreCase(getResources().getString(R.string.settings_manage_rooms)))
			{
				if (isEnableManageRooms == false)
				{
					item.enabled = false;
				}
			}
			else if (item.title.equalsIgnoreCase(getResources().getString(R.string.settings_add_new_lights)))
			{
				if (isEnableAddNewLights == false)
				{
					item.enabled = false;
				}
			}
			else if (item.title.equalsIgnoreCase(getResources().getString(R.string.settings_setup_remote_access)))
			{
				if (isEnableSetupRemoteAccess == false)
				{
					item.enabled = false;
				}
			}
			// The system information row keeps its current state
			else if (item.title.equalsIgnoreCase(getResources().getString(R.string.settings_system_information)))
			{
			}
			else
			{
				// Rows that match none of the known titles are always forced enabled.
				item.enabled = true;
			}

			if (item.enabled == false)
			{
				holder.rowLinearLayout.setEnabled(false);
				holder.titleText.setTextColor(Color.argb(255, 102, 102, 102));
				// The subtitle of the final position is not greyed.
				if ((position < items.size() - 1) && (holder.subTitleText != null))
				{
					holder.subTitleText.setTextColor(Color.argb(255, 102, 102, 102));
				}
			}

			return convertView;
		}
	}

	// ****************************************************************************************
	// ViewHolder
	//
	private static class ViewHolder
	{
		public LinearLayout rowLinearLayout;
		public ImageView iconImageView;
		public TextView titleText;
		public TextView subTitleText;
	}

	// ****************************************************************************************
	// SettingsRow
	//
	public class SettingsRow
	{
		public int icon;
		public String title;
		public String subtitle;
		public boolean enabled;

		public SettingsRow(int icon, String title, String subtitle, boolean enabled)
		{
			this.icon = icon;
			this.title = title;
			this.subtitle = subtitle;
			this.enabled = enabled;
		}
	}

	/**
	 * Rebuilds the rows and adapter from the current connection state, then updates the depot
	 * link.
	 */
	@Override
	public void refreshHeader()
	{
		setItems();
		refresh();
	}
	
}
