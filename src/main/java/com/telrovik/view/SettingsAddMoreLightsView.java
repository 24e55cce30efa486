/*
 * Overlay panel that lists the unassigned lights of the owning rooms screen and moves a tapped
 * light into that screen's existing lights. setDelegate must be called first, because show,
 * refresh and row taps all read or change the delegate's lists. show restores the delegate's
 * unassigned list from its backup, and refresh copies it into the adapter's own list. A tap on a
 * row uses the position stored in the row's tag to pick the device, removes it from the
 * unassigned, local and removed lists, hides the panel and asks the delegate to redraw.
 */
package com.telrovik.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;
import com.telrovik.SettingsManageRoomsActivity;
import com.telrovik.bean.Device;
import com.telrovik.util.BitmapManager;
import com.telrovik.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SettingsAddMoreLightsView extends LinearLayout implements OnClickListener,OnKeyListener {

	/**
	 * Rows shown by the list view: a copy of the delegate's unassigned list made in refresh. A
	 * row's tag indexes into this list.
	 */
	private ArrayList<Device> addMoreLightsList;

	private ListView addMoreLightsListView;

	private LinearLayout mainLinearLayout;
	
	private OnClickListener clickListener;

	private SettingsManageRoomsActivity delegate;
	
	private Button backBtn;
	
	/**
	 * Position of the last tapped row, taken from its tag; null until a row is tapped.
	 */
	public Integer selectedIndex;
	
	public SettingsAddMoreLightsView(Context context) {
		super(context);
		initView();
	}

	public void setDelegate (SettingsManageRoomsActivity del) {
		delegate = del;
	}
	
	public SettingsAddMoreLightsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {

		Log.d("GreenWave", "SettingsChooseRoomColorView::initView");
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// With attachToRoot set to true, the layout is added as children of this view, which is
		// why findViewById on this view finds the list and the buttons below.
		inflater.inflate(R.layout.settingsaddmorelights, this,true);

		mainLinearLayout = (LinearLayout) findViewById(R.id.LinearLayout01);
		mainLinearLayout.setOnClickListener(this);

		addMoreLightsListView = (ListView) findViewById(R.id.addMoreLightsListView);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		clickListener = this;

		Button titleButton = (Button) findViewById (R.id.headerTitleButton);
		titleButton.setText(this.getResources().getString(R.string.settings_add_more_lights));
				
		// Starts invisible; the panel appears only through show.
		hide();
	}

	
	public void onClick(View v) {
		Utils.playButtonClick(getContext());

		int id = v.getId();
		
		if (id == R.id.backBtn) {
			hide();
		} else if (id == R.id.rowRoomDetailsLinearLayout) {

			// The tag is the row position set in getView, so it matches an index in
			// addMoreLightsList as long as the adapter built from that same list is current.
			selectedIndex= (Integer) v.getTag();

			// The device is added to the delegate's existing lights before the removal below,
			// because that removal drops it from every list this panel reads.
			delegate.existingLights.add(addMoreLightsList.get(selectedIndex));
			removeThisDeviceFromList(addMoreLightsList.get(selectedIndex));
			hide();
			delegate.refresh();

		}
	}

	
	
	public void refresh() {

		addMoreLightsListView.setAdapter(null);
				
		// Built as a separate list, so the adapter's backing data is not the delegate's own list
		// object.
		addMoreLightsList = new ArrayList<Device>();
		
		Iterator<Device> iter = delegate.unAssignedLightsList.iterator();

		while (iter.hasNext()) {

			Device iterDevice = iter.next();

			addMoreLightsList.add(iterDevice);
		}
		
		ViewAdapter viewAdapter = new ViewAdapter(getContext(),R.layout.settingsmanageroomsrow4, addMoreLightsList, clickListener);
		addMoreLightsListView.setAdapter(viewAdapter);
		
	}
	public void show() {
		
		// Rebuilds the unassigned list from the backup on every show, so devices taken out by
		// earlier taps reappear unless the backup itself has dropped them.
		delegate.unAssignedLightsList = new ArrayList<Device>();
		delegate.unAssignedLightsList.addAll(delegate.unAssignedLightsListBackup);
		refresh();
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.INVISIBLE);
	}

	
	public static class LocalRowObj {
		public String title;
		public String colorId;
		public int tag;
	}
	
	private static class ViewHolder {
		public LinearLayout rowLinearLayout;
		public UrlImageView iconImageView;
		public TextView titleTextView;
		public TextView subtitleTextView;
		public Button disclosureButton;
	}

	/**
	 * Each remove drops only the first element equal to device, and does nothing where the device
	 * is absent.
	 */
	private void removeThisDeviceFromList (Device device) {

		delegate.unAssignedLightsList.remove(device);
		addMoreLightsList.remove(device);
		delegate.removedLightsList.remove(device);
		
	}

	
	public class ViewAdapter extends ArrayAdapter<Device> {

		private int resourceId;

		private final LayoutInflater inflater;

		private View.OnClickListener listener;

		private Context mContext;

		public ViewAdapter(Context context, int textViewResourceId, List<Device> objects,
				View.OnClickListener clistener) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
			setListener(clistener);
			mContext = context;
			inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			// Sets the shared placeholder bitmap on the BitmapManager singleton each time an
			// adapter is built, before any row requests an image.
			BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(context.getResources(), R.drawable.iconplaceholder));

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			// Rows are recycled. A new row inflates the layout and caches its child views in a
			// ViewHolder stored as the row's tag; a reused row reads that holder back.
			if (convertView == null) {

				LinearLayout rowView = new LinearLayout(getContext());
				convertView = inflater.inflate(resourceId, rowView, true);

				viewHolder = new ViewHolder();

				viewHolder.rowLinearLayout = (LinearLayout) convertView.findViewById(R.id.rowRoomDetailsLinearLayout);
				viewHolder.iconImageView = (UrlImageView) convertView.findViewById(R.id.iconImageView);
				viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
				viewHolder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitleTextView);
				viewHolder.disclosureButton = (Button) convertView.findViewById(R.id.disclosureicon);
				
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Device item = getItem(position);
			// The row position and this view as click listener are reset on every bind, because a
			// recycled row may have shown another position before.
			viewHolder.rowLinearLayout.setTag(new Integer(position));
			viewHolder.rowLinearLayout.setOnClickListener(SettingsAddMoreLightsView.this);

			viewHolder.titleTextView.setGravity(Gravity.CENTER_VERTICAL);
			viewHolder.titleTextView.setText(item.name);
			viewHolder.subtitleTextView.setGravity(Gravity.CENTER_VERTICAL);
			viewHolder.subtitleTextView.setText(SettingsAddMoreLightsView.this.getResources().getString(R.string.settings_not_assigned));
			Drawable bgDrawable =  getResources().getDrawable(R.drawable.roundedcellshape);
			viewHolder.rowLinearLayout.setBackgroundDrawable(bgDrawable);				    	
	    	LayoutParams llp = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    	// Margins are in pixels: left 2, top 7, right 7, bottom 2.
	    	llp.setMargins(2, 7, 7, 2);
	    	viewHolder.rowLinearLayout.setLayoutParams(llp);

	    	/**
	    	 * An image flag of "1" means the device has its own icon, downloaded
	    	 * from the server by device id. Otherwise 'imgs' holds a path
	    	 * relative to the server's gwr directory.
	    	 */

	    	if ((item.image != null) && (item.image != "") && 
						(item.image.length() == 1) && (Integer.parseInt(item.image) == 1)) {
				String imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl,
								GWServer.instance().token, item.did);
				viewHolder.iconImageView.setImageUrl(imageUrl);
				BitmapManager.INSTANCE.loadBitmap(imageUrl, viewHolder.iconImageView, 50, 50);
			} else {
				// The format adds no slash of its own: a server url S and imgs "icons/lamp.png"
				// give S followed by "gwr/icons/lamp.png", so S needs its own trailing slash.
				String imageUrl = String.format("%sgwr/%s", delegate.getServerUrl(), item.imgs);
				viewHolder.iconImageView.setImageUrl(imageUrl);
				BitmapManager.INSTANCE.loadBitmap(imageUrl, viewHolder.iconImageView, 50, 50);
			}
			
			return convertView;
		}

		public OnClickListener getListener() {
			return listener;
		}

		public void setListener(OnClickListener listener) {
			this.listener = listener;
		}

	}
	
	/**
	 * Consumes the five D-pad keys so they do nothing, and returns false for any other key so
	 * normal handling goes on.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		
		switch (keyCode) {
		
			
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				handled = true;
				break;
		}
		
		return handled;
	}

	
}
