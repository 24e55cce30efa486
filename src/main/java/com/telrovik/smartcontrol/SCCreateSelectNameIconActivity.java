/*
 * Hosts the smart-control creation screens as six views in one layout, showing one at a time and
 * keeping a stack of view class names for back navigation. onCreate builds the shared
 * SmartControlObject, filling it from intent extras when an existing entry is edited. It then
 * passes itself to each view through setDelegate so the views can read that object and navigate.
 * Views call showView to go forward, which pushes the current view's class name, and
 * showPreviousView to go back, which pops one; once the stack is empty the activity finishes with
 * the completion result. Server errors end the activity on 401 and otherwise show an alert.
 */
package com.telrovik.smartcontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.telrovik.BaseActivity;
import com.telrovik.R;
import com.telrovik.bean.SmartControlObject;
import com.telrovik.util.Utils;
import com.telrovik.view.WaitProgressDialog;
import com.telrovik.constant.Common;

import java.util.ArrayList;
import java.util.Stack;

/* 
 * Class SCCreateSelectNameIconActivity
 * 
 * Activity
 * Class create smart-controls and manage all views.
 * 
 * */

public class SCCreateSelectNameIconActivity extends BaseActivity {
	
	// GreenWave Dialog
	protected WaitProgressDialog mProgressDialog;
	
	// views
	public SCCreateSelectNameIconView selectNameIconView;
	public SCCreateSelectIconView selectIconView;

	public SCCreateRoomDeviceView roomDeviceView;	
	public SCCreateDeviceOnOffDimming deviceOnOffDimingView;		
	
	public SCSummaryEditView summaryEditView;
	public SCSetScheduleView setScheduleView;
	
	// view navigation stack and state
	private Stack<String> viewStack;
	/**
	 * Set when the "acceptRoomColorId" extra is a non-empty string; its content is not checked.
	 */
	public boolean acceptRoomColorId;
	/**
	 * Set by the same rule for "editSmartControlFlag"; when true, onCreate loads the entry's
	 * fields from the extras.
	 */
	public boolean editSmartControlFlag;
	/**
	 * Shared with every view through setDelegate; the views write their choices straight into it.
	 */
	public SmartControlObject smartControlObj;

	// onCreate method
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
		Log.d("GreenWave", "SCCreateSelectNameIconActivity::onCreate");
		
        // This layout holds all six views; their references are looked up below.
        setContentView(R.layout.sccreateselectnameiconmain);
		
        this.mProgressDialog = new WaitProgressDialog(this); 
    	this.selectIconView = (SCCreateSelectIconView) this.findViewById(R.id.selectIconView);	
    	
    	// Null on a fresh instance, so a new object is created.
    	if(this.smartControlObj == null)
    		this.smartControlObj = new SmartControlObject();    	
    	
		// Default for a new entry; edit mode overwrites it from the extras.
		this.smartControlObj.isDefaultManualType= "false";		
    	
		// check extras.. 
		
		Bundle extras = getIntent().getExtras();
    	if(extras != null){
    		String strAcceptRoomColorId = extras.getString("acceptRoomColorId");
    		String strEditSmartControlFlag = extras.getString("editSmartControlFlag");
    		
    		if(strAcceptRoomColorId != null && strAcceptRoomColorId.length()>0 ){
    			this.acceptRoomColorId = true;
    		}else{
    			this.acceptRoomColorId = false;
    		}	
    		
    		if(strEditSmartControlFlag != null && strEditSmartControlFlag.length() > 0){
    			this.editSmartControlFlag = true;
    		}else{
    			this.editSmartControlFlag = false;
    		}
    	}
    	
    	// Edit mode only: copies the stored fields from the extras.
    	if(extras != null && this.editSmartControlFlag){
    		
    		this.smartControlObj.sid = extras.getString("sid");
    		this.smartControlObj.name = extras.getString("name");
    		this.smartControlObj.type = extras.getString("type");
    		this.smartControlObj.active = extras.getString("active");
    		this.smartControlObj.desc = extras.getString("desc");
    		this.smartControlObj.icon = extras.getString("icon");
    		
    		this.smartControlObj.starttime = extras.getString("starttime");   
    		if( this.smartControlObj.starttime != null && this.smartControlObj.starttime.length() > 0 ){		

    			// Times arrive comma-separated: "08:00,18:30" becomes two entries, each passed
    			// through Utils.formatDateTo12Hour when the device is not set to 24-hour time.
    			String[] list = this.smartControlObj.starttime.split(",");
    			this.smartControlObj.startTimeArray = new ArrayList<String>();
    			for (int i=0; i< list.length; i++) {
    				String temp = list[i];
    				if( Utils.isDevice24HourFormat(this) == false){// 12 hour
						temp = Utils.formatDateTo12Hour(temp);					
    				}
    				this.smartControlObj.startTimeArray.add( temp  );
    			}
    		} 
    		
    		
    		this.smartControlObj.stoptime = extras.getString("stoptime");  
    		if( this.smartControlObj.stoptime != null && this.smartControlObj.stoptime.length() > 0){
    			
    			// Stop times are split and converted the same way.
    			String[] list = this.smartControlObj.stoptime.split(",");
    			this.smartControlObj.stopTimeArray = new ArrayList<String>();   			
    			for (int i=0; i< list.length; i++) {
    				String temp = list[i];  				
    				if( Utils.isDevice24HourFormat(getApplicationContext()) == false){// 12 hour
						temp = Utils.formatDateTo12Hour( temp);
    				}    				   				
    				this.smartControlObj.stopTimeArray.add( temp  );
    			}
    		}  
    		
    		this.smartControlObj.deviceStr = extras.getString("deviceStr");
    		this.smartControlObj.every = extras.getString("every");
    		this.smartControlObj.image = extras.getString("image");
    		this.smartControlObj.mode = extras.getString("mode");
    		this.smartControlObj.deviceCount = extras.getString("deviceCount");
       		// In edit mode "scheduletype" must be a numeric string, because Integer.parseInt
       		// throws on anything else.
       		this.smartControlObj.scheduleType = Integer.parseInt(extras.getString("scheduletype"));  
       		this.smartControlObj.masterid = extras.getString("masterid");    
       		this.smartControlObj.isDefaultManualType = extras.getString("isDefaultManualType");
    		
    		// With neither start nor stop times, the repeat setting is cleared.
    		if(this.smartControlObj.startTimeArray == null && this.smartControlObj.stopTimeArray == null){
    			this.smartControlObj.every =  null;
    		}
    	}
     	        
    	// set Delegate relations..
    	
        this.selectIconView.setDelegate(this);
        
    	this.roomDeviceView = (SCCreateRoomDeviceView) this.findViewById(R.id.roomDeviceView);
    	// Passes this activity to the room/device view, which also takes its reference to
    	// smartControlObj from it.
    	this.roomDeviceView.setDelegate(this);

    	this.deviceOnOffDimingView = (SCCreateDeviceOnOffDimming) this.findViewById(R.id.deviceOnOffDimming);
    	
    	this.setScheduleView = (SCSetScheduleView) this.findViewById(R.id.setScheduleView);
    	this.summaryEditView =(SCSummaryEditView) this.findViewById(R.id.summaryEditView);
    	this.selectNameIconView =(SCCreateSelectNameIconView) this.findViewById(R.id.selectNameIconView);

    	// Resets the new-image state; the icon view sets newimageflag to "true" when an icon is
    	// picked.
    	this.smartControlObj.newimage = "";
		this.smartControlObj.newimageflag= "false";	

    	// delegate each subview to Activity
    	
    	this.selectIconView.setDelegate(this);
        this.roomDeviceView.setDelegate(this);
        this.deviceOnOffDimingView.setDelegate(this);
    	this.summaryEditView.setDelegate(this);
    	this.setScheduleView.setDelegate(this);
    	this.selectNameIconView.setDelegate(this);
    }
    
	@Override
	public void onStart() {
	      super.onStart();
	      Log.d("GreenWave", "SCCreateSelectNameIconActivity::onStart");
	}

	@Override
	public void onResume() {
	      super.onResume();
	      Log.d("GreenWave", "SCCreateSelectNameIconActivity::onResume");
	}

	@Override
	public void onPause() {
	      super.onPause();
	      Log.d("GreenWave", "SCCreateSelectNameIconActivity::onPause");	      
	}

	@Override
	public void onStop() {
	      super.onStop();
	      Log.d("GreenWave", "SCCreateSelectNameIconActivity::onStop");
	}	

	@Override
	public void onDestroy() {
	      super.onDestroy();
	      Log.d("GreenWave", "SCCreateSelectNameIconActivity::onDestroy");
	}
	
	public void refreshCharts( ){
	}
	
	// STACK Methods		
	// 1 ............... back-nav and stack
	
    private void pushViewToStack(String classNameOfView){
    	// The stack is created on the first push.
    	if(this.viewStack == null){
    		this.viewStack = new Stack<String>();
    	}
    	this.viewStack.push(classNameOfView);
   }
    
   private String popViewStack(){
    	String returnString ="";
    	// An empty stack means there is nothing left to go back to, so the activity ends with the
    	// completion result and "" is returned.
    	if(this.viewStack == null || this.viewStack.empty() == true){
    		this.setResult(Common.SMARTCONTROL_COMPLETE);
    		this.finish();
    	}else{
    		returnString = this.viewStack.pop();
    	}    		
    	return returnString;
    }
    
    private void unhideTheView(String viewClassName){
    	// Hides all six views, then shows the one whose class name matches; a name equal to this
    	// activity's class leaves every view hidden, while the empty name and unknown names end
    	// the activity.
    	if(viewClassName != null && viewClassName.length() != 0 ){
    		this.selectNameIconView.hide();
    		this.selectIconView.hide();
    		this.roomDeviceView.hide();
    		this.deviceOnOffDimingView.hide();
    		this.summaryEditView.hide();
    		this.setScheduleView.hide();
    		
    		if(viewClassName.equals(this.selectIconView.getClass().getName())){
       			this.selectIconView.show();
       		}else if(viewClassName.equals(this.selectNameIconView.getClass().getName())){
       			this.selectNameIconView.show();      	
    		}else if(viewClassName.equals(this.roomDeviceView.getClass().getName())){
    			this.roomDeviceView.show();
    		}
    		else if(viewClassName.equals(this.deviceOnOffDimingView.getClass().getName())){
    			this.deviceOnOffDimingView.show();
    		}
    		else if(viewClassName.equals(this.summaryEditView.getClass().getName())){
    			this.summaryEditView.show();
    		}
    		else if(viewClassName.equals(this.setScheduleView.getClass().getName())){
    			this.setScheduleView.show();
    		}
    		else if(viewClassName.equals(this.getClass().getName())){
       		} else{
    			this.setResult(Common.SMARTCONTROL_COMPLETE);
    			this.finish();
    		}        		
    	}else{
    		this.setResult(Common.SMARTCONTROL_COMPLETE);
			this.finish();
    	}    	
    }
    
    /*
     * Method showView()
     * 
     * - Push the current view to the stack 
     * All navigation are controlled within this method
     * This maintains a stack of views and can issue a back
     * 
     *  Paramenter:
     *  currentView -	<Object> current view
     *  nextView -	<Object> next view
     */    
    
    public void showView(Object currentView, Object nextView){
    	// Example: when roomDeviceView calls showView(this, deviceOnOffDimingView), its class name
    	// is pushed and the dimming view is shown; showPreviousView later pops that name and shows
    	// the room/device view again.
    	pushViewToStack(currentView.getClass().getName());	
    	unhideTheView(nextView.getClass().getName());    		 	
    }

    public void showPreviousView(){
    	String viewClassName = popViewStack();
       	unhideTheView(viewClassName);
    }

    // Phone back hard key
    
    @Override
    public void onBackPressed() {
    	// The hardware back key walks the view stack and only finishes the activity once the stack
    	// is empty.
    	this.showPreviousView();
    }
    
    public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Direction and centre keys are consumed; all other keys pass through as unhandled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN: {
			return true;
		}
		case KeyEvent.KEYCODE_DPAD_UP: {
			return true;
		}
		case KeyEvent.KEYCODE_DPAD_LEFT: {
			return true;
		}
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			return true;
		}
		case KeyEvent.KEYCODE_DPAD_CENTER: {
			return true;
		}
		}
		return false;
	}  
    
    
    /* Method refresh()
     * 
     * Makes call to cancel() method on
     * mProgressDialog.
     */
    
    public void refresh( ){		
		// Dismisses the wait dialog, then refreshes the name/icon view; the icon view calls this
		// after a pick.
		this.mProgressDialog.cancel();
		
		if(this.selectNameIconView != null){
			this.selectNameIconView.refresh();
		}
	}
    
	public void gwServerRequestHasEncounteredError(int resultCode, String alertTitle,
			 String message, Context aContext) 
	{
		switch (resultCode) {
		// A 401 result ends the activity without an alert.
		case 401:
			// session expired
			this.finish();
			break;
		
		default: {

			AlertDialog.Builder alert = new AlertDialog.Builder(aContext);
			// Back and outside taps do not dismiss the alert; only its OK button does.
			alert.setCancelable(false);
			alert.setTitle(alertTitle);
			alert.setMessage(message);
			alert.setNeutralButton( this.getResources().getString(R.string.alert_ok), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			});        				
			alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Swallows the first press of the search key so it has no effect while the
					// alert is open.
					if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
						return true; // Pretend we processed it
					}
					return false; // Any other keys are still processed as
									// normal
				}
			});
			alert.show();
		}
			break;
		}
	}
    
    
}
