package com.telrovik.lightingapplib;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrovik.util.Utils;

/**
 * <p>This Select Icon view allows user to select icons
 * <p>After an icon has been selected, the IClickListener will throw
 * the event with the name of the selected icon.
 */
public class CreateSelectIconView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * There are two primary methods for this class
	 * <br>close, called when the back button is clicked
	 * <br>onclick, will give the icon name of the selected item
	 */
	public interface IClickListener {
		public void close();
		public void onclick(String iconName);
	}
	private IClickListener listener;

	/**
	 * The order of this array decides the grid order, and positions index into it directly both in
	 * getView and in onItemClick.
	 */
	private String[] iconnames = {"tv", "heart", "sensor","zroom_08","zroom_04",
			"clock","zroom_06","away","zroom_01","light","lamp","zroom_09",
			"fan_cool","star","vacation","zroom_00","fan_heat","home",
			"night","target","washing_machine","music","dim","off_to_work",
			"rainy","e_car","zroom_07","tree","zroom_03","thermostat",
			"coffee","zroom_05","bolt","zroom_02","eat"};

	private Button backBtn;
	private GridView iconsGridView;

	/**
	 * Set on every measure pass; getView relies on it to size the cells, so cells built before the
	 * first measure get a width based on 0.
	 */
	private int chartWidth;

	//Number of Columns in Grid View
	private int numColumn = 4;
	/**
	 * Never assigned in this class.
	 */
	private int selectedIndex;

	public CreateSelectIconView(Context context) {
		super(context);
		initView();
	}

	public CreateSelectIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		Log.d("GreenWave", "SCCreateSelectIconView::initView");
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.sccreateselecticon, this, true);

		backBtn = (Button)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		iconsGridView = (GridView)findViewById(R.id.iconsGridView);
		iconsGridView.setOnItemClickListener(this);
		iconsGridView.setAdapter(new ImageAdapter(getContext()));

		//Get number of Columns, only work for API level 11 or above
		if (Build.VERSION.SDK_INT >= 11 && iconsGridView.getNumColumns() > 0)	// if >= HONEYCOMB
			numColumn = iconsGridView.getNumColumns();
		else
			numColumn = 4;
	}

	public void onClick(View v) {
		Utils.playButtonClick(getContext());
		int id = v.getId();
		if (id == R.id.backBtn)
		{
			// Requires setClickListener to have been called before the back button can be pressed.
			listener.close();
		}
	}

	public void show() {
		this.setVisibility(VISIBLE);
	}

	public void hide(){
		this.setVisibility(INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		chartWidth = getMeasuredWidth();
		if (Build.VERSION.SDK_INT >= 11 && iconsGridView.getNumColumns() > 0)	// if >= HONEYCOMB
			numColumn = iconsGridView.getNumColumns();
	}	

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return iconnames.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {  // if it's not recycled, initialize some attributes
				imageView = new ImageView(mContext);
			} else {
				imageView = (ImageView) convertView;
			}
			// Each cell is a square one column wide minus 10 px: for example, 400 px wide over 4
			// columns gives 100 - 10 = 90 px.
			imageView.setLayoutParams(new AbsListView.LayoutParams(chartWidth/numColumn - 10, chartWidth/numColumn - 10));
			imageView.setPadding(3, 3, 3, 3);
			// The position is stored as a tag so onItemClick can map a recycled view back to its
			// icon name.
			imageView.setTag(position);
			try {
				int resId = Utils.getDrawableResourceId(getContext(), iconnames[position]);
				// The background is only set when a positive resource id is found, so an unknown
				// icon name leaves the cell blank instead of failing.
				if (resId > 0)
					imageView.setBackgroundResource(resId);
			}
			catch (Exception e) {
			}
			return imageView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The icon is looked up through the view's tag rather than the position argument; both
		// come from the same array index.
		listener.onclick(iconnames[(Integer)v.getTag()]);
	}

	/**
	 * Sets the click listener.
	 *
	 * @param listener
	 *            The new click listener
	 */
	public void setClickListener(IClickListener listener) {
		this.listener = listener;
	}

}
