/*
 * Shows a full-screen list of the devices passed to setLights so the user can pick one light. show
 * calls refresh, which wraps that list in a LightsListAdapter. Each row gets the device name, a
 * fixed "not assigned" subtitle and an icon fetched through ImageLoader from the gateway server.
 * Tapping a row plays the click sound, hands the matching Device to the listener and cancels the
 * dialog, while the back button only cancels.
 */
package com.telrovik.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChooseRoomLightsDialog extends Dialog implements View.OnClickListener {
	private OnSelectLightListener mOnSelectLightListener;
	/**
	 * Held by reference from setLights; row tags are positions in this list, and it must be set
	 * before show.
	 */
	private List<Device> mLights;
	
	private ListView addMoreLightsListView;
	private Button backBtn;
	
	private LinearLayout mainLinearLayout;
	public Integer selectedIndex;
	private Context mContext; 
	
	public ChooseRoomLightsDialog(Context context, int pLayout) {
		super(context, R.style.fullScreenDialog);
		
		setContentView(pLayout);
		
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		mContext = context;
		
		mainLinearLayout = (LinearLayout)findViewById(R.id.LinearLayout01);
		// Clicks on the outer layout reach onClick, where they match neither id branch and only
		// play the click sound.
		mainLinearLayout.setOnClickListener(this);
		addMoreLightsListView = (ListView) findViewById(R.id.addMoreLightsListView);
        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Utils.playButtonClick(getContext());
		int id = v.getId();
		if (id == R.id.backBtn) {
			cancel();
		} else if (id == R.id.rowRoomDetailsLinearLayout) {
			// The tag is the row position set in getView, used to index mLights.
			selectedIndex = (Integer)v.getTag();
			Device device = mLights.get(selectedIndex);
			mOnSelectLightListener.onSelectLight(device);
			cancel();
		}
	}
	
	public void setOnSelectLightListener(OnSelectLightListener pOnSelectLightListener) {
		this.mOnSelectLightListener = pOnSelectLightListener;
	}
	
	public void setLights(List<Device> pLights) {
		this.mLights = pLights;
	}
	
	@Override
	public void show () {
		super.show();
		// Refreshing after super.show means each show rebuilds the list from the current mLights.
		refresh();
	}
	
	public void refresh() {
		addMoreLightsListView.setAdapter(null);
		
		LightsListAdapter adapter = new LightsListAdapter(getContext(), R.layout.settingsmanageroomsrow4, mLights);
		addMoreLightsListView.setAdapter(adapter);
	}
	
	public interface OnSelectLightListener {
    	public void onSelectLight(Device pDevice);
    	public void onCancelSelectLight();
    }
	
	 /**
	  * Caches a row's child views; it is stored as the tag of the inflated row so recycled rows
	  * skip the findViewById lookups.
	  */
	 private static class ViewHolder {
		 public UrlImageView iconImageView;
		 public LinearLayout rowLinearLayout;
		 public TextView titleTextView;
		 public TextView subtitleTextView;
		 public Button disclosureButton;
	 }
    
	 public class LightsListAdapter extends ArrayAdapter<Device> {
		
		private int resourceId;
		private Context mContext;
		private final LayoutInflater inflater;
		
		public LightsListAdapter(Context context, int textViewResourceId, List<Device> devices) {
			super(context, textViewResourceId, devices);
			resourceId = textViewResourceId;
			mContext = context;
			inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// create a new view for the row
			ViewHolder holder;
			if (convertView == null) {
				LinearLayout rowView = new LinearLayout(getContext());
				// With attachToRoot true, inflate returns rowView itself, so convertView becomes
				// the wrapper and carries the holder tag.
				convertView = inflater.inflate(resourceId, rowView, true);
		
				holder = new ViewHolder();
				holder.rowLinearLayout = (LinearLayout) convertView.findViewById(R.id.rowRoomDetailsLinearLayout);
				holder.iconImageView = (UrlImageView) convertView.findViewById(R.id.iconImageView);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
				holder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitleTextView);
				holder.disclosureButton = (Button) convertView.findViewById(R.id.disclosureicon);
		
				convertView.setTag(holder);
				// Hidden once at creation; nothing else changes its visibility, so recycled rows
				// keep it hidden.
				holder.disclosureButton.setVisibility(View.INVISIBLE);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		
			// set elements in the row
			Device item = getItem(position);
			// Tag and listener are reassigned on every bind because recycled rows arrive with a
			// previous position.
			holder.rowLinearLayout.setTag(Integer.valueOf(position));
			holder.rowLinearLayout.setOnClickListener(ChooseRoomLightsDialog.this);
			holder.titleTextView.setGravity(Gravity.CENTER_VERTICAL);
			holder.titleTextView.setText(item.name);
			holder.subtitleTextView.setGravity(Gravity.CENTER_VERTICAL);
			holder.subtitleTextView.setText(mContext.getResources().getString(R.string.settings_not_assigned));
			Drawable bgDrawable =  mContext.getResources().getDrawable(R.drawable.roundedcellshape);
			holder.rowLinearLayout.setBackgroundDrawable(bgDrawable);
			// Fills the parent, with margins of 2, 7, 7 and 2 pixels (left, top, right, bottom)
			// reapplied on each bind.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    	llp.setMargins(2, 7, 7, 2);
			holder.rowLinearLayout.setLayoutParams(llp);
			
			// Only an image value of exactly "1" takes the per-device download path keyed by the
			// server URL, token and did; null, "0" or "12" fall through to the stock image path.
			if (item.image != null && item.image != "" && item.image.length() == 1 && Integer.parseInt(item.image) == 1) {
				final String url = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, item.did);
				ImageLoader.getInstance().displayImage(url, holder.iconImageView);
			} else {
				// No separator is inserted, so serverUrl must carry its own trailing slash; with
				// imgs "lamp.png" the result is serverUrl followed by "gwr/lamp.png".
				final String url = String.format("%sgwr/%s", GWServer.instance().serverUrl, item.imgs);
				ImageLoader.getInstance().displayImage(url, holder.iconImageView);
			}
			
			return convertView;
		}
	}

}
