/*
 * Shows the user's rooms as swipeable pages of light controls and keeps them in step with the
 * server. refresh asks GWServer for the room carousel, and requestCompleted handles the reply. It
 * sorts the rooms, strips motion sensors, remote controls and devices with a negative known value,
 * and drops rooms left empty. It then builds one MyLightsRoomView per room, hands them to the
 * pager and reselects the room whose colour id matches currentColor. The page change listener lets
 * only the visible room refresh and updates the previous/next controls.
 */
package com.telrovik.lightingapplib;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.constant.DeviceType;
import com.telrovik.lightingapplib.Controls.CirclePageIndicator;
import com.telrovik.lightingapplib.Controls.MyLightsRoomViewPager;
import com.telrovik.lightningapplib.pageradapter.MyLightsPagerAdapter;
import com.telrovik.util.BitmapManager;
import com.telrovik.util.Utils;
import com.telrovik.view.MainTabView;
import com.telrovik.view.OverlayHelpView;
import com.telrovik.view.UrlImageView;
import com.telrovik.view.WaitProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;

public class MyLightsView extends LinearLayout implements MainTabView, GWRequest.GWRequestEvent, View.OnClickListener, OverlayHelpView.OverlayHelperListener
{

	// ordered arrays of room views
    private ArrayList<MyLightsRoomView> views;

    private MyLightsRoomViewPager viewPager;
    private MyLightsPagerAdapter adapter;
    private LinearLayout mRoomsLayout;
    private RelativeLayout mNoRoomsLayout;
    private ImageView mRefreshButton;

    // currently selected room and its color id
    private int currentRoom;
    /**
     * Colour id of the selected room. requestCompleted matches it against each room's colorid to
     * find the page to show, since page positions shift when rooms are added or filtered out.
     */
    private int currentColor;
    
    private TextView mNextPageView; 
    private TextView mPrevPageView;
    private ImageView iv_left_arrow;
    private ImageView iv_right_arrow;

    private CirclePageIndicator pageControl;
    private WaitProgressDialog mProgressDialog;
    
    // set when a light that is not yet configured (known == 0) is found
    private boolean unconfiguredLightsExist;
    /**
     * Set by refreshFrom so that a failed reply shows a network error on the current room page;
     * cleared once that message is shown.
     */
    private boolean isRefreshFromRoom = false;

    private OverlayHelpView overlayHelpView;

    public MyLightsView(Context context)
    {
        super(context);
        initView();
    }

    public MyLightsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    private void initView()
    {
        Log.d("GreenWave", "MyLightsView::initView");

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.mylights, this, true);

        viewPager = (MyLightsRoomViewPager) findViewById(R.id.awesomepager);
        
        viewPager.setPagingEnabled(true);
        
        pageControl = (CirclePageIndicator) findViewById(R.id.pageControl);

        mNextPageView = (TextView) findViewById(R.id.nextRoomBtn);

        mPrevPageView = (TextView) findViewById(R.id.prevRoomBtn);
        
        iv_left_arrow = (ImageView) findViewById(R.id.iv_left_arrow);

        iv_right_arrow = (ImageView) findViewById(R.id.iv_right_arrow);

        mRoomsLayout = (LinearLayout) findViewById(R.id.roomsLayout);
        mNoRoomsLayout = (RelativeLayout) findViewById(R.id.noRoomsLayout);

     // View seen when there are no rooms/scenes on the app.
        mRefreshButton = (ImageView) findViewById(R.id.myLightsrefreshButton);
        mRefreshButton.setOnClickListener(this);
        
        mRoomsLayout.setVisibility(View.VISIBLE);
        mNoRoomsLayout.setVisibility(View.GONE);
        
        mProgressDialog = new WaitProgressDialog(getContext());

        // Registered on the indicator, which requestCompleted later attaches to the pager with
        // setViewPager.
        pageControl.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
			@Override
			public void onPageSelected(int position)
			{
				int max = viewPager.getAdapter().getCount();
				
				// Index of the last page; for example, 3 rooms give 2. Page 0 then disables
				// previous, page 2 disables next and page 1 enables both. With one room it is 0
				// and nothing here runs, so the controls keep what requestCompleted set.
				int countIndex = max -1;
				
				if(countIndex > 0)
				{
					// colorid is a String, so it is parsed; the new page's colour becomes the one
					// reselected on the next reply.
					currentColor = Integer.valueOf(views.get(position).colorid);
					// Only the selected room may refresh and it gets an immediate device refresh;
					// every other view has refreshEnable cleared.
					for (int index = 0; index < views.size(); index++)
					{
					    if (index == position)
					    {
							views.get(index).refreshEnable = true;
							views.get(index).sendDeviceRefresh();
					    }
					    else
						    views.get(index).refreshEnable = false;
					}
					
					// set next/prev room buttons (if more than one view)
					if (position == 0)
					{
					    mPrevPageView.setEnabled(false);
					    iv_left_arrow.setImageResource(R.drawable.room_swipe_arrow_left_disabled); 
						
					    mNextPageView.setEnabled(true);
					    iv_right_arrow.setImageResource(R.drawable.room_swipe_arrow_right_active);
					}
					else if (position == countIndex)
					{
					    mPrevPageView.setEnabled(true);
					    iv_left_arrow.setImageResource(R.drawable.room_swipe_arrow_left_active);
						
					    mNextPageView.setEnabled(false);
					    iv_right_arrow.setImageResource(R.drawable.room_swipe_arrow_right_disabled);
					}
					else
					{
					    mPrevPageView.setEnabled(true);
					    iv_left_arrow.setImageResource(R.drawable.room_swipe_arrow_left_active);
						
					    mNextPageView.setEnabled(true);
					    iv_right_arrow.setImageResource(R.drawable.room_swipe_arrow_right_active);
					}
				}
			} 
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {} 
        });
        
        // Loading starts as soon as the view is built; the reply arrives in requestCompleted.
        refresh();
    }

	@Override
    public void refresh()
    {
		// Extra device fields requested in the carousel reply.
		String extra = "name,power,product,class,image,imageurl,control";
        GWServer.instance().roomGetCarousel(this, extra);
    }

	@Override
    public void refreshCharts()
    {
    	;
    }
    
	@Override
	public void onTabChange()
	{
		if (Config.instance().isFirstShowMyLightView() && (! GreenWaveApp.instance().isDemoApp()))
		{
			// The guide activity is shown whenever the first-show flag is set, except in the demo
			// app.
			getContext().startActivity(new Intent(getContext(), GuideActivity.class));
		}
	}

	 // refreshed from a scene refresh. Select the right room.
    public void refreshFrom(int roomIndex, int colorid)
    {
        // currentRoom is provisional: requestCompleted recomputes it from the colour id, or resets
        // it to 0 if no room matches.
        currentRoom = roomIndex;
        currentColor = colorid;
        isRefreshFromRoom = true;
        refresh();
    }
    
	public void requestCompleted(GWRequest request)
	{
		// room get carousel
        if (request instanceof GWRoomGetCarousel)
        {
        	// Closes the shared progress dialog, whatever the result.
        	mProgressDialog.cancel();
        	
			if (request.resultCode != 200)
			{
				// A 401 goes to the application's error handler. Other failures only produce the
				// crouton below, and only for a refresh requested through refreshFrom.
				if (request.resultCode == 401)
				{
					// Ask our application to handle the error
					GreenWaveApp.instance().gwServerRequestHasEncounteredError(request.resultCode, null, null, getContext());
				}
				if (isRefreshFromRoom)
				{
	                // Shown on the page currently displayed, looked up in the views built from an
	                // earlier reply.
	                MyLightsRoomView view = views.get(viewPager.getCurrentItem());
	
					view.execCrouton(getContext().getString(R.string.alert_network_error), 3000);
					
					isRefreshFromRoom = false;
				}
			}
			else
			{
	            // Reset before the scan so it reflects only this reply.
	            unconfiguredLightsExist = false;

	            GWRoomGetCarousel.Response resp = (GWRoomGetCarousel.Response) request.response;
				if (resp.rooms.size() < 1)
				{
					mRoomsLayout.setVisibility(View.GONE);
					mNoRoomsLayout.setVisibility(View.VISIBLE);
				} 
				else
				{
	                mRoomsLayout.setVisibility(View.VISIBLE);
	                mNoRoomsLayout.setVisibility(View.GONE);
	                // Sorting first makes page order follow RoomComparator. In the demo app the
	                // host activity gets the list before devices and empty rooms are removed
	                // below.
	                Collections.sort(resp.rooms, new GWRoomGetCarousel.RoomComparator());
	               
	                if (GreenWaveApp.instance().isDemoApp())
	                {
						GreenWaveActivity host = (GreenWaveActivity) getContext();
						if (host != null)
						{
							host.setRooms(resp.rooms);
						}
					}
					
					// drop sensors, remotes and unknown devices, then rooms left without devices
					for (ListIterator<GWRoomGetCarousel.Response.Room> iterRoom = (resp.rooms.listIterator(resp.rooms.size())); iterRoom.hasPrevious();)
					{
						// Both loops walk backwards from the end with ListIterator.previous, so
						// remove drops the current element without skipping the next one.
						GWRoomGetCarousel.Response.Room room = iterRoom.previous();
						
						for (ListIterator<GWRoomGetCarousel.Response.Device> iter = room.devices.listIterator(room.devices.size());
								iter.hasPrevious();)
						{
							GWRoomGetCarousel.Response.Device device = iter.previous();
							
							// Motion sensors (by product type) and remote controls (by node type)
							// are removed without looking at known.
							if(DeviceType.isMotionSensorDevice(device.prodtypeid) || 
									DeviceType.isRemoteControlDevice(device.nodetype)){
								iter.remove();
								continue;
							}							
							else
							{
								// known arrives as a string. 0 marks an unconfigured light that
								// stays listed, a negative value removes the device, and a
								// positive one keeps it.
								int intKnownValue = Integer.parseInt(device.known);
								if (intKnownValue == 0)
								{
									unconfiguredLightsExist = true;
								}
								if (intKnownValue < 0)
								{
									iter.remove();
								}
							}
						}

			            // A room is dropped once all its devices are filtered out, so a reply
			            // holding only sensors ends in the no-rooms layout below.
			            if (room.devices.size() <= 0)
			            {
			                iterRoom.remove();
			            }
			        }
	                
	                // check out rooms list
	                if (resp.rooms != null && resp.rooms.size() > 0)
					{
				        boolean foundCurrentRoom = false;
	
						// add a view for each room
				        views = new ArrayList<MyLightsRoomView>();				        
	
						for (int i = 0; i < resp.rooms.size(); i++)
						{
							GWRoomGetCarousel.Response.Room room = resp.rooms.get(i);
							final MyLightsRoomView view = new MyLightsRoomView(getContext(), room.rid, MyLightsView.this);
							// Position in the filtered, sorted list, which is also this room's
							// pager page.
							view.roomIndex = i;
							
							view.colorid = room.colorid;
							
							// For example, rooms with colour ids 3, 5 and 7 and a currentColor of
							// 5 give currentRoom 1. If several rooms share the colour, the last
							// one wins.
							if (Integer.parseInt(room.colorid) == currentColor)
							{
								currentRoom = i;
						        currentColor = Integer.parseInt(room.colorid);
								foundCurrentRoom = true;
							}
							
							view.setSaveClickListener(new MyLightsRoomView.ISaveClick() {
								
								@Override
								public void saveClick(String icon_name, String name, boolean isThisRoom)
								{
									// The dialog stays up until the QuickSceneHandler reports a
									// result.
									mProgressDialog.show(GreenWaveApp.instance(), "", "", true, false, null);
									
									// Uses the colour id of the room this view was built for,
									// captured by the anonymous class.
									QuickSceneHandler sceneHandler = new QuickSceneHandler(icon_name, name, room.colorid, isThisRoom);
									
									sceneHandler.setListener(new QuickSceneHandler.QuickSceneHandlerListener() {
										
										@Override
										public void setResult(int pResult)
										{
											// A non-200 result shows the scene error alert; either
											// way the saved flag is set and the dialog closed.
											if (pResult != 200)
											{
												String alertTitle = getResources().getString(
												           R.string.alert_error_scene_create_edit_title);
												String message = getResources().getString(
												           R.string.alert_error_scene_create_edit_message);

												GreenWaveApp.instance().gwServerRequestHasEncounteredError(
												           pResult, alertTitle, message, getContext());
												
											}
											
											GreenWaveApp.instance().isQuickSceneSaved = true;
											mProgressDialog.cancel();
										}
									});
								}
							});
							
							view.updateSaveButton(true);
							
							views.add(view);
						}
						
						// Page controls start as on the first page: previous disabled, and next
						// enabled only when there are at least two rooms.
						adapter = new MyLightsPagerAdapter(getContext(), views);
						adapter.notifyDataSetChanged();
						viewPager.setAdapter(adapter);
						pageControl.setViewPager(viewPager);
						int max = viewPager.getAdapter().getCount();
						int countIndex = max - 1;
						if(countIndex > 0)
						{
						    mPrevPageView.setEnabled(false);
						    iv_left_arrow.setImageResource(R.drawable.room_swipe_arrow_left_disabled); 
							
						    mNextPageView.setEnabled(true);
						    iv_right_arrow.setImageResource(R.drawable.room_swipe_arrow_right_active);
						}else{
								mPrevPageView.setEnabled(false);
							    iv_left_arrow.setImageResource(R.drawable.room_swipe_arrow_left_disabled); 
								
							    mNextPageView.setEnabled(false);
							    iv_right_arrow.setImageResource(R.drawable.room_swipe_arrow_right_disabled);
						}
						
	
						// if room isn't in list, then default to first room
						if (!foundCurrentRoom)
						{
							// With no match, fall back to the first room and adopt its colour, so
							// the next refresh keeps it selected.
							currentRoom = 0;
							currentColor = Integer.parseInt(resp.rooms.get(0).colorid);
							viewPager.setCurrentItem(0);
							views.get(0).refreshEnable = true;
						}
						else
						{
							// The matching room is shown and gets refreshEnable until the page
							// changes.
							viewPager.setCurrentItem(currentRoom);
							views.get(currentRoom).refreshEnable = true;
						}
	
						// re-enable paging
						viewPager.setPagingEnabled(true);
						
						// clear any stale images from memory
						UrlImageView.clearCache();
						
						// Image caches are cleared after every successful rebuild with at least
						// one room.
						BitmapManager.INSTANCE.clearCache();
					}
					else
					{
						mRoomsLayout.setVisibility(View.GONE);
						mNoRoomsLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
			
	}
	
	public MyLightsRoomViewPager getViewPager()
	{
		return viewPager;
	}

	public void onClick(View v) 
	{
		Utils.playButtonClick(GreenWaveApp.instance());
		int id = v.getId();
		if (id == R.id.myLightsrefreshButton)
		{
			// Shown only for the refresh button; requestCompleted cancels it when the carousel
			// reply arrives.
			mProgressDialog.show(GreenWaveApp.instance(), "", "", true, false, null);
			mNoRoomsLayout.setVisibility(View.GONE);
			refresh();
		}
		else
		{
			refresh();
		}
	}
	
	public interface MyLightsTabSubview {
        public void refresh();
        public void refreshChart();
    }

	@Override
	public void onDismissOverlayHelper() {
		
	}

	@Override
	public void refreshHeader() {
		// views is null until the first successful reply with rooms, hence the check.
		if(views!=null && views.size()>0){
			for (MyLightsRoomView view : views) {
				view.refresh();
			}
		}
	}

}
