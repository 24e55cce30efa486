/*
 * Lets the user pick lights one at a time from a full-screen list of devices and reports each pick
 * to an OnSelectLightListener. setLights and setOnSelectLightListener must be called before show,
 * which builds the list adapter. A tapped device is reported, removed from the list, and the
 * adapter is rebuilt, so the dialog stays open for more picks until back is pressed. Each row
 * image is fetched through the shared ImageLoader from a URL built on the GWServer instance's
 * server address.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChooseLightsDialog extends Dialog implements android.view.View.OnClickListener {

	private LinearLayout mainLinearLayout;
	private ListView addMoreLightsListView;
	private Button backBtn;
	private List<Device> mLights;
	/**
	 * Holds the row position of the last tap, measured before that device is removed from mLights.
	 */
	public Integer selectedIndex;
	private OnSelectLightListener mOnSelectLightListener;
	
	public interface OnSelectLightListener {
		public void onSelectLight(Device pDevice); 
		public void onCancelSelectLight();
	}
	
	public ChooseLightsDialog(Context context, int pLayout) {
		super(context, R.style.fullScreenDialog);
		setContentView(pLayout);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		
		mainLinearLayout = (LinearLayout) findViewById(R.id.LinearLayout01);
		// A tap on the root layout matches neither id in onClick, so only the click sound plays.
		mainLinearLayout.setOnClickListener(this);
		
		addMoreLightsListView = (ListView) findViewById(R.id.addMoreLightsListView);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		Utils.playButtonClick(getContext());
		final int id = v.getId();
		if (id == R.id.backBtn) {
			// Unlike a row tap, back tells the listener first and then closes the dialog.
			mOnSelectLightListener.onCancelSelectLight();
			cancel();
		} else if (id == R.id.rowRoomDetailsLinearLayout) {
			selectedIndex = (Integer) v.getTag();
			Device srcLight = mLights.get(selectedIndex);
			
			mOnSelectLightListener.onSelectLight(srcLight);
			//Remove from choose
			mLights.remove(srcLight);
			refresh();
		}
	}
	
	public void setOnSelectLightListener(OnSelectLightListener pOnSelectLightListener) {
		mOnSelectLightListener = pOnSelectLightListener;
	}
	
	public void setLights(List<Device> pLights) {
		mLights = pLights;
	}
	
	public void show() {
        super.show();
        refresh();
    }
	
	private void refresh() {
		// Clearing the adapter and building a new one re-tags every row with its current position,
		// which keeps the tags aligned with mLights after a removal.
		addMoreLightsListView.setAdapter(null);
		LightsListAdapter listAdapter = new LightsListAdapter(getContext(),
				R.layout.choose_lights_row, mLights);
		addMoreLightsListView.setAdapter(listAdapter);
	}
	
	/** 
     * ViewHolder
     *  
     */
    private static class ViewHolder {
        public LinearLayout rowLinearLayout;
        public TextView titleTextView;
        public UrlImageView iconImageView;
        public ImageView roomImageView;
    }
    
    public class LightsListAdapter extends ArrayAdapter<Device> {
		private Context mContext;
		private int resourceId = 0;
		private final LayoutInflater inflater;

		public LightsListAdapter(Context context, int resource,
				List<Device> objects) {
			super(context, resource, objects);
			resourceId = resource;
			mContext = context;
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Inflating with attachToRoot true returns the wrapper LinearLayout. The holder is
			// stored on that wrapper, so recycled rows reuse their looked-up child views.
			if (convertView == null) {
	            LinearLayout layout = new LinearLayout(getContext());
	            convertView = inflater.inflate(resourceId, layout, true);

	            holder = new ViewHolder();
	            holder.rowLinearLayout = (LinearLayout) convertView.findViewById(R.id.rowRoomDetailsLinearLayout);
	            holder.iconImageView = (UrlImageView) convertView.findViewById(R.id.iconImageView);
	            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
	            holder.roomImageView = (ImageView) convertView.findViewById(R.id.roomImageView);
	            convertView.setTag(holder);
	        }else {
	            holder = (ViewHolder) convertView.getTag();
	        }
			
			Device item = getItem(position);

			holder.rowLinearLayout.setTag(position);
			// onClick uses the row's position tag to find the device, so the tag is reset on every
			// bind, including for recycled rows.
			holder.rowLinearLayout.setOnClickListener(ChooseLightsDialog.this);

			holder.titleTextView.setGravity(Gravity.CENTER_VERTICAL);
			holder.titleTextView.setText(item.name);

			Drawable bgDrawable = mContext.getResources().getDrawable(R.drawable.roundedcellshape);
			holder.rowLinearLayout.setBackgroundDrawable(bgDrawable);

			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// The margins are left 2, top 7, right 7 and bottom 2 pixels.
			llp.setMargins(2, 7, 7, 2);
			holder.rowLinearLayout.setLayoutParams(llp);
			
			String url = null;
			// The length check runs before parsing, so only a one-character image value is parsed;
			// a single non-digit such as "x" would throw NumberFormatException. A value of 1 means
			// the icon is downloaded by device id with the server token. Any other value uses the
			// imgs path.
			if (item.image != null && item.image != "" && item.image.length() == 1
					&& Integer.parseInt(item.image) == 1) {
				url = UrlImageView.downloadImageUrl(
						GWServer.instance().serverUrl,
						GWServer.instance().token, item.did);
				
				DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.iconplaceholder).build();
	    		ImageLoader.getInstance().displayImage(url, holder.iconImageView, options);

			} else {
				// The server URL is followed directly by gwr/ and the imgs value, with nothing
				// inserted between them.
				url = String.format("%sgwr/%s",
						GWServer.instance().serverUrl, item.imgs);
				DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.iconplaceholder).build();
	    		ImageLoader.getInstance().displayImage(url, holder.iconImageView, options);
			}
			
			// The room badge drawable is named from the device color; for example, color 3 looks
			// up roomicon3.
			int id = Utils.getDrawableResourceId(getContext(),
					"roomicon" + item.color);
			// When no positive id comes back, a recycled row keeps the badge it showed before.
			if (id > 0) {
				holder.roomImageView.setImageResource(id);
			}

			return convertView;
		}

	}

}
