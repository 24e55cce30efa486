/*
 * Lets the user put the selected light or fixture into any of four remote groups, kept as a
 * sorted, comma-separated string such as "1,3". showInitial reads that string from whichever
 * delegate is set and marks the matching group images. Each tap on a group layout toggles that
 * group, rebuilds the string and writes it back to the delegate's selected device. The two setters
 * keep at most one delegate set, so reads and writes always go to one owner. requestCompleted
 * handles the results of set-info, delete and send-command requests, reporting failures through
 * the delegate or returning to the lights list on success.
 */
package com.telrovik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrovik.GOPLib.GWDeviceDelete;
import com.telrovik.GOPLib.GWDeviceSendCommand;
import com.telrovik.GOPLib.GWDeviceSetInfo;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.LightsAndFixturesActivity;
import com.telrovik.R;
import com.telrovik.SettingsSearchNewLightsActivity;
import com.telrovik.util.BitmapManager;
import com.telrovik.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Acts as click listener for its own children, as the request callback, and as a key listener that
 * swallows D-pad keys.
 */
public class LightGroupView extends LinearLayout implements View.OnClickListener, GWRequest.GWRequestEvent, View.OnKeyListener {
    /**
     * Both delegates are null until a setter runs; after either setter, exactly one of them is
     * non-null.
     */
    private LightsAndFixturesActivity delegate;
    private SettingsSearchNewLightsActivity delegateSearchNewLights;
    
    private FrameLayout mGroup1Layout;
    private FrameLayout mGroup2Layout;
    private FrameLayout mGroup3Layout;
    private FrameLayout mGroup4Layout;
    
    /**
     * Group numbers joined by commas with no spaces, for example "1,3"; empty means no group.
     */
    private String rcgroup;
    
    private ImageView group1ImgView;
    private ImageView group2ImgView;
    private ImageView group3ImgView;
    private ImageView group4ImgView;
    
    private Button backBtn;
    private Button doneBtn;
    
    /**
     * Each group is a single digit, and membership is tested with String.contains on rcgroup.
     */
    private final String GROUP_1 = "1";
    private final String GROUP_2 = "2";
    private final String GROUP_3 = "3";
    private final String GROUP_4 = "4";
    
    /**
     * Zero-based index of the last tapped group: 0 for group 1 through 3 for group 4.
     */
    private int selectedIndex;
    
    /**
     * Used when inflating from code.
     *
     * @param context the context.
     */
    public LightGroupView(Context context) {
        super(context);
        initView();
    }
    
    /**
     * Used when inflating from xml.
     *
     * @param context the context.
     */
    public LightGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    /**
     * Clearing the other delegate makes onClick and showInitial consult only this activity.
     */
    public void setDelegate(LightsAndFixturesActivity del) {
    	delegate = del;
    	delegateSearchNewLights = null;
    }
    
    public void setDelegateSearchNewLights(SettingsSearchNewLightsActivity del) {
    	delegateSearchNewLights = del;
    	delegate = null;
    }
    
    public void hide() {
        setVisibility(INVISIBLE);
    }
    
    /**
     * refresh has an empty body here, so the group images shown are the ones showInitial last set.
     */
    public void show() {
    	refresh();
    	setVisibility(VISIBLE);
    }
    
    /**
     * Inflates the layout with this view as its parent, so findViewById below finds the inflated
     * children.
     */
    private void initView() {
    	Log.d("GreenWave", "LightGroupView::initView");
    	
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.lightgroup, this, true);
        
        mGroup1Layout = (FrameLayout)findViewById(R.id.group1Layout);
        mGroup2Layout = (FrameLayout)findViewById(R.id.group2Layout);
        mGroup3Layout = (FrameLayout)findViewById(R.id.group3Layout);
        mGroup4Layout = (FrameLayout)findViewById(R.id.group4Layout);
        
        group1ImgView = (ImageView)findViewById(R.id.group1Img);
        group2ImgView = (ImageView)findViewById(R.id.group2Img);
        group3ImgView = (ImageView)findViewById(R.id.group3Img);
        group4ImgView = (ImageView)findViewById(R.id.group4Img);
        
        // All four group layouts and both buttons send their clicks to onClick.
        mGroup1Layout.setOnClickListener(this);
        mGroup2Layout.setOnClickListener(this);
        mGroup3Layout.setOnClickListener(this);
        mGroup4Layout.setOnClickListener(this);
        
        // Starting empty lets a tap work before showInitial has loaded a value.
        rcgroup = "";
        
        backBtn = (Button)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        
        doneBtn = (Button)findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(this);

    }
    
    /**
     * Called when the view should be refreshed.
     */
    public void refresh() {
    }
    
    /**
     * Always returns false, so no touch event is consumed here.
     */
    public boolean processTouchEvent(MotionEvent ev) {
        return false;
    }
    
    public void onClick(View view) {
    	// The click sound plays for every handled view, before the id is checked.
    	Utils.playButtonClick(this.getContext());
    	
    	switch (view.getId()) {
    	case R.id.backBtn:
    	case R.id.doneBtn:
            this.hide();
            
    		// Only the new-lights search screen is told to refresh when this panel closes.
    		if (delegate == null && delegateSearchNewLights != null) {
    			delegateSearchNewLights.refreshSettingsConfigNewLightsView();
    		}
    		
    		break;
    	case R.id.group1Layout:
    	case R.id.group2Layout:
    	case R.id.group3Layout:
    	case R.id.group4Layout: {
    		// Splitting the current string gives a mutable list; an empty rcgroup splits into one
    		// empty entry, which the loop below skips.
    		ArrayList<String> rcgroups = new ArrayList<String>(Arrays.asList(rcgroup.split(",")));
    		
			if (view.getId() == R.id.group1Layout) {
				selectedIndex = 0;
				
				// Toggle: a group already present is removed and shown deselected; otherwise it is
				// added and shown selected.
				if (rcgroup.contains(GROUP_1)) {
					rcgroups.remove(GROUP_1);
					group1ImgView.setBackgroundResource(R.drawable.remote_deselected);
				}
				else {
					rcgroups.add(GROUP_1);
					group1ImgView.setBackgroundResource(R.drawable.remote_selected);
				}
			}
			else if (view.getId() == R.id.group2Layout) {
				selectedIndex = 1;
				
				if (rcgroup.contains(GROUP_2)) {
					rcgroups.remove(GROUP_2);
					group2ImgView.setBackgroundResource(R.drawable.remote_deselected);
				}
				else {
					rcgroups.add(GROUP_2);
					group2ImgView.setBackgroundResource(R.drawable.remote_selected);
				}
			}
			else if (view.getId() == R.id.group3Layout) {
				selectedIndex = 2;
				
				if (rcgroup.contains(GROUP_3)) {
					rcgroups.remove(GROUP_3);
					group3ImgView.setBackgroundResource(R.drawable.remote_deselected);
				}
				else {
					rcgroups.add(GROUP_3);
					group3ImgView.setBackgroundResource(R.drawable.remote_selected);
				}
			}
			else if (view.getId() == R.id.group4Layout) {
				selectedIndex = 3;
				
				if (rcgroup.contains(GROUP_4)) {
					rcgroups.remove(GROUP_4);
					group4ImgView.setBackgroundResource(R.drawable.remote_deselected);
				}
				else {
					rcgroups.add(GROUP_4);
					group4ImgView.setBackgroundResource(R.drawable.remote_selected);
				}
			}
			
    		StringBuilder sb = new StringBuilder();
            boolean first = true;
            
            // With single-digit entries, string order equals numeric order. Example: rcgroup "3",
            // tap group 1 gives ["3","1"], sorted ["1","3"], and the loop builds "1,3"; tapping
            // group 3 again then leaves "1".
            Collections.sort(rcgroups);
            
            for (String rcg: rcgroups) {
            	// Skips the empty entry produced by splitting an empty string, so no leading comma
            	// appears.
            	if (rcg.length() == 0)
            		continue;
            	
                if (first) {
                    first = false;
                }
                else {
                    sb.append(",");
                }
                
                sb.append(rcg);
            }
            
            rcgroup = sb.toString();
			
            // The new string goes to the fixture or light picked by deviceType; any other
            // deviceType leaves the device unchanged.
            if (delegate != null) {
                if (delegate.deviceType.equalsIgnoreCase("fixture")) {
                	delegate.selectedFixture.rcgroup = rcgroup;
                }
                else if (delegate.deviceType.equalsIgnoreCase("light")) {
                	delegate.selectedLight.rcgroup = rcgroup;
                }
            }
    		else if (delegateSearchNewLights != null) {
    			delegateSearchNewLights.selectedLight.rcgroup = rcgroup;
    		}
		} break;

    	}
    }
    
    /**
     * Resets all four images to deselected, loads the current device's string from the active
     * delegate, then marks each group whose digit appears in it.
     */
    public void showInitial() {
		group1ImgView.setBackgroundResource(R.drawable.remote_deselected);
		group2ImgView.setBackgroundResource(R.drawable.remote_deselected);
		group3ImgView.setBackgroundResource(R.drawable.remote_deselected);
		group4ImgView.setBackgroundResource(R.drawable.remote_deselected);
        
        if (delegate != null) {
            if (delegate.deviceType.equalsIgnoreCase("fixture")) {
            	rcgroup = delegate.selectedFixture.rcgroup;
            }
            else if (delegate.deviceType.equalsIgnoreCase("light")) {
            	rcgroup = delegate.selectedLight.rcgroup;
            }
        }
        else if (delegateSearchNewLights != null) {
			rcgroup = delegateSearchNewLights.selectedLight.rcgroup;
        }
        
        // A device with no groups gives null here; an empty string keeps the contains checks and
        // later splits from throwing.
        if (rcgroup == null) {
            rcgroup = "";
        }
			
        if (rcgroup.contains(GROUP_1)) {
        	group1ImgView.setBackgroundResource(R.drawable.remote_selected);
        }
        if (rcgroup.contains(GROUP_2)) {
        	group2ImgView.setBackgroundResource(R.drawable.remote_selected);
        }
        if (rcgroup.contains(GROUP_3)) {
        	group3ImgView.setBackgroundResource(R.drawable.remote_selected);
        }
        if (rcgroup.contains(GROUP_4)) {
        	group4ImgView.setBackgroundResource(R.drawable.remote_selected);
        }
    }
    
    /**
     * Handles results from three request types; any other request type is ignored. Any exception
     * thrown while handling is caught and only its stack trace is printed.
     */
    public void requestCompleted(GWRequest request) {
        try {
            if (request instanceof GWDeviceSetInfo) {
                // Every status other than 200 is reported to the delegate with a title and a
                // message specific to the request type.
                if (request.resultCode != 200) { // not HTTP OK            		
                    String alertTitle = getResources().getString(R.string.alert_error_device_title);
                    String message = getResources().getString(R.string.alert_error_devicesetinfo_message);
                    
                    delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
                }
                else {
                	if (delegate != null) {
                		// get new image if imageFlag is true                            
                        if (delegate.selectedLight.newImageFlag != null &&
                        	delegate.selectedLight.newImageFlag.length() > 0 &&
                            delegate.selectedLight.newImageFlag.equalsIgnoreCase("true")) {
                            
                            if (delegate.selectedLight.newImage != null &&
                            	delegate.selectedLight.newImage.length() > 0) {
                            	String imageString = delegate.selectedLight.newImage;
                            	// Builds the same download URL used elsewhere for this device, so
                            	// both caches below are keyed by it.
                            	String imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, delegate.selectedLight.did);
                                
                            	
                            	// The decoded bitmap is stored in both image caches so that later
                            	// loads of this device's image find the new picture.
                            	UrlImageView.updateImageCache(Utils.convertStringToBitmap(imageString), imageUrl);
                            	
                            	
                                BitmapManager.INSTANCE.updateImageCache(Utils.convertStringToBitmap(imageString), imageUrl);
                            }
                        }
                        
                		// Returns to the lights and fixtures list and refreshes it so the saved
                		// changes show.
                		delegate.showViewOnly(delegate.lightsAndFixturesView);
                		delegate.lightsAndFixturesView.refresh();
                	}
                }
            }
            else if (request instanceof GWDeviceDelete) {
                if (request.resultCode != 200) { // not HTTP OK
                    String alertTitle = getResources().getString(R.string.alert_error_device_title);
                    String message = getResources().getString(R.string.alert_error_devicedelete_message);
                    
                    delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
                }
                else {
            		// A successful delete also returns to the refreshed list.
            		if (delegate != null) {
                		delegate.showViewOnly(delegate.lightsAndFixturesView);
                		delegate.lightsAndFixturesView.refresh();
            		}
                }
            }
            else if (request instanceof GWDeviceSendCommand) {
                // A successful send-command needs no action here; only failures are reported.
                if (request.resultCode != 200) { // not HTTP OK
                    String alertTitle = getResources().getString(R.string.alert_error_device_title);
                    String message = getResources().getString(R.string.alert_error_devicesendcommand_message);
                    
                    delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns true for the five D-pad keys so they are consumed here; every other key returns
     * false and is passed on.
     */
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                result = true;
            } break;
        }
        
        return result;
    }
}
