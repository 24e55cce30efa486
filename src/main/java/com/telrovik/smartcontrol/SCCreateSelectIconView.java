/*
 * Shows a grid of icons, one for each name in iconnames, and writes the tapped name into the
 * activity's shared smart-control object before returning to the previous view. The grid's adapter
 * loads each cell's picture by resource name. It sizes the cells as squares from this view's
 * measured width, recorded in onMeasure, and the grid's column count.
 */
package com.telrovik.smartcontrol;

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

import com.telrovik.R;
import com.telrovik.util.Utils;

/* 
 * Class SCCreateSelectIconView
 * 
 * View: it is for choose icons
 * 
 * 
 * */

public class SCCreateSelectIconView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	private SCCreateSelectNameIconActivity delegate;
	private Button backBtn;

	private GridView iconsGridView;
	/**
	 * Column count used to size the cells; it is read from the grid on API 11 and later and fixed
	 * at 4 below that.
	 */
	private int numColumn;
	/**
	 * Measured width of this view, set in onMeasure and used to size each grid cell.
	 */
	private int chartWidth;

	private int selectedIndex;

	//iconnames array
	private String[] iconnames = { 
			"tv", 
		 	"heart", 
		 	"sensor",
			"zroom_08",
			"zroom_04",			
			"clock",			
			"zroom_06",			
			"away",		
			"zroom_01",			
			"light",
			"lamp",
			
			"zroom_09",
			
			"fan_cool",			
			"star",
			"vacation",			
			"zroom_00",			
			"fan_heat",
			"home",
			"night",
			"target",
			
			"washing_machine",
			
			
			"music",
			"dim",
			"off_to_work",
			"rainy",
			"e_car",
			"zroom_07",
			
			"tree",
			"zroom_03",
			"thermostat",
			"coffee",
			"zroom_05",
			
			"bolt",
			"zroom_02",
			
			"eat"
	};



	/* 
	 * Call the method initView()
	 */	
	public SCCreateSelectIconView(Context context) {
		super(context);
		initView();		
	}

	public SCCreateSelectIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/*
	 * Method initView
	 * 
	 * - Reference to sccreateselecticon layout resource.
	 * - Reference to view items. 
	 * - Set button click event	 
	 * - Call the method hide()
	 *   
	 * */

	private void initView(){
		Log.d("GreenWave", "SCCreateSelectIconView::initView");
		LayoutInflater inflater = LayoutInflater.from(getContext());		
		inflater.inflate(R.layout.sccreateselecticon, this, true);

		//reference to view items..
		
		this.backBtn = (Button)this.findViewById(R.id.backBtn);	
		this.backBtn.setOnClickListener(this);
		
		this.iconsGridView =  (GridView)this.findViewById(R.id.iconsGridView);
		this.iconsGridView.setOnItemClickListener(this);				
		
		// getNumColumns is only called on API 11 and later.
		if(Build.VERSION.SDK_INT>=11){
			this.numColumn = this.iconsGridView.getNumColumns();
		}else{
			this.numColumn = 4;
		}

		this.iconsGridView.setAdapter(new ImageAdapter(this.getContext()));		
		
		// Starts hidden; the activity shows it through its navigation stack.
		this.hide();

	}

	public void setDelegate(SCCreateSelectNameIconActivity del){
		this.delegate = del;
	}

	@Override
	public void onClick(View v) {
		
		Utils.playButtonClick(this.getContext());		
		
		int id = v.getId();
		if (id == R.id.backBtn) {
			delegate.showPreviousView();
		}
	}

	/*
	 * Method show()
	 * 
	 * - Display visibility
	 * 
	 */
	
	public void show(){		
		this.setVisibility(View.VISIBLE);
	}

	/*
	 * Method hide()
	 * 
	 * - Hide visibility
	 */
	
	public void hide(){		
		this.setVisibility(View.INVISIBLE);		
	}
	
	// set chart width..
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Recorded after every measure pass so getView sizes cells from the current width.
		this.chartWidth = this.getMeasuredWidth();
	}

	
	// select items..
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The position comes from the tag set in getView.
		selectedIndex= (Integer) v.getTag();
		delegate.smartControlObj.iconname = this.iconnames[selectedIndex];
		// Marks that a new icon was chosen; the activity resets this flag to "false" in onCreate.
		delegate.smartControlObj.newimageflag = "true";
		// Lets the activity refresh its name/icon view with the new choice before going back.
		delegate.refresh();
		
		this.hide();
		// Goes back by popping the activity's navigation stack.
		delegate.showPreviousView();
	}


	/*************************************************************************************
	 * 
	 * INNER CLASS IMAGE ADAPTER
	 * 
	 *************************************************************************************
	 */	

	/*
	 * class ImageAdapter
	 * 
	 * - Show smart-control icons items
	 * 
	 * */

	public class ImageAdapter extends BaseAdapter {

		private Context mContext;

		// Constructor
		public ImageAdapter(Context c) {
			mContext = c;
		}

		// get the count of iconname array
		public int getCount() {
			return iconnames.length;
		}

		// return with null intialization
		public Object getItem(int position) {
			return null;
		}

		// return with 0
		public long getItemId(int position) {
			return 0;
		}


		// get the view of each row
		// Parameter:
		// position - <int> position index
		// Other parameters - not important, so don't care
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// use the convertView
			
			ImageView imageView;

			if (convertView == null) {
				imageView = new ImageView(mContext);
			} else {	
				imageView = (ImageView) convertView;
			}

			// image view LayoutParams..
			
			if(Build.VERSION.SDK_INT>=11 && iconsGridView.getNumColumns()>0){
				// Keeps the earlier count when the grid reports a value that is not positive.
				numColumn = iconsGridView.getNumColumns();
			}
			// Square cells: a 480-pixel width with 4 columns gives 480/4-10 = 110 pixels on each
			// side.
			imageView.setLayoutParams(new AbsListView.LayoutParams(chartWidth/numColumn-10, chartWidth/numColumn -10 ));
			imageView.setPadding(3, 3, 3, 3);
			imageView.setTag(Integer.valueOf(position));
			try {
				int drawableId = 0;
				
				// Resolves the icon by name; an id of 0 or less, or any exception, leaves the
				// background unset, so a recycled cell keeps its previous picture.
				drawableId = Utils.getDrawableResourceId(getContext(), iconnames[position]);

				if (drawableId> 0) {
					imageView.setBackgroundResource( drawableId );
				}
			} catch (Exception e) {
				
			}
			return imageView;
		}
		
	}	
}
