/*
 * Shows how many rooms and devices a gateway scan found during setup, and lets the user scan again
 * or go on to the steps view. show() does one of two things. On the activity's first run it opens
 * the network recovery view. Otherwise it clears the activity's room list, starts a loading
 * animation and sends a carousel request with this view as the callback. requestCompleted()
 * filters the returned devices, stores the rooms on the activity and fills both counters. All
 * shared state is reached by casting the Context to SettingsOOBEActivity, so this view only works
 * inside that activity.
 */
package com.telrovik.setup.oobe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWRoomGetCarousel.Response;
import com.telrovik.GOPLib.GWRoomGetCarousel.RoomComparator;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;
import com.telrovik.constant.DeviceType;
import com.telrovik.ga.GAManager;
import com.telrovik.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class SettingsOOBESearchView extends LinearLayout implements View.OnClickListener, GWRequest.GWRequestEvent, View.OnKeyListener {
  
  /**
   * Room and device totals as text; the Get Started handler parses the device text back with
   * Integer.parseInt, so it must always hold a plain integer string.
   */
  private TextView roomsTextView;
  private TextView devicesTextView;
  private ImageView animImageView;
  
  private TextView textView1;
  private TextView textView2;
  private TextView textView3;

  private Button closeButton;
  private Button scanAgainButton;
  private Button getStartedButton;
  
  private SettingsOOBENetworkRecoveryView networkRecoveryView;
  
  public SettingsOOBESearchView(Context context) 
  {    
    super(context);
    initView();
  }

  public SettingsOOBESearchView(Context context, AttributeSet attrs) 
  {
    super(context, attrs);   
    initView();
  }
  
  private void initView() 
  {
    LayoutInflater factory = LayoutInflater.from(this.getContext());
    factory.inflate(R.layout.settingsoobesearch_eon, this, true);  
        
    animImageView = (ImageView) findViewById(R.id.animImageView);
    
    roomsTextView = (TextView) findViewById(R.id.roomsTextView);
    devicesTextView = (TextView) findViewById(R.id.devicesTextView);
    
    textView1 = (TextView) findViewById(R.id.textView1);
    textView2 = (TextView) findViewById(R.id.textView2);
    textView3 = (TextView) findViewById(R.id.textView3);
    textView3.setVisibility(View.GONE);
    
    if (Utils.isWhichVersion(getContext()) == 4) {
        textView1.setText(R.string.settings_setup_rooms_and_devices);
        textView1.setTextColor(Color.WHITE);
    }
    
    if (Utils.isWhichVersion(getContext()) == 6) {
        roomsTextView.setTextColor(Color.BLACK);
        devicesTextView.setTextColor(Color.BLACK);
    }
    
    closeButton = (Button) findViewById(R.id.closeButton);
    scanAgainButton = (Button) findViewById(R.id.scanAgainButton);
    getStartedButton = (Button) findViewById(R.id.getStartedButton);
    
    networkRecoveryView = (SettingsOOBENetworkRecoveryView) findViewById(R.id.networkRecoveryView);
    
    closeButton.setOnClickListener(this);
    closeButton.setOnKeyListener(this);
    scanAgainButton.setOnClickListener(this);
    getStartedButton.setOnClickListener(this);
    
    // The view starts invisible; nothing scans until show() is called.
    hide();
  }
  
  public void show()
  {
    roomsTextView.setText("0");
    devicesTextView.setText("0");
    
    setVisibility(View.VISIBLE);
        
    // On the first run the recovery view is shown instead of scanning, and the flag is cleared so
    // the next show() performs a real scan.
    if (((SettingsOOBEActivity) getContext()).isFirstRun) {
      networkRecoveryView.show();
      ((SettingsOOBEActivity) getContext()).isFirstRun = false;
    } else {
      // Both buttons stay disabled while the request is pending; requestCompleted re-enables Scan
      // Again on success and on error, but enables Get Started only on success with at least one
      // room.
      getStartedButton.setEnabled(false);
      scanAgainButton.setEnabled(false);      
      
      ((SettingsOOBEActivity) getContext()).roomsArray = null;
      
      textView2.setText(R.string.settings_searching_title);
      
      // post queues AnimStarter on the view's message queue, so the animation drawable is set and
      // started after show() returns.
      animImageView.post(new AnimStarter());
      // The field list and "bycolor" are passed as they stand; the reply arrives in
      // requestCompleted because this view implements GWRequestEvent.
      GWServer.instance().roomGetCarousel(SettingsOOBESearchView.this, "name,product,class,image,imageurl,realtype,control,other", "bycolor", false);
    }
  }
  
  public void hide() 
  {
    // Resource 0 removes the background, which drops any running loading animation.
    animImageView.setBackgroundResource(0);
    setVisibility(View.INVISIBLE);
  }
  
  public void onClick(View v) 
  {
    Utils.playButtonClick(getContext());
    
    int ID = v.getId();
    // The close check is a separate if rather than part of the else-if chain, but no later branch
    // matches the close button id, so nothing else runs.
    if (ID == R.id.closeButton) {
      ((SettingsOOBEActivity) getContext()).close();
    }
    
    if (ID == R.id.scanAgainButton) {
      GAManager.instance().getGaTracker().sendView("/mobile/Settings_Page/Setup_Wizard/Scan_again");
      
      networkRecoveryView.show();
    } else if (ID == R.id.getStartedButton) {
      // The device count handed to the steps view is read back from the counter text set by
      // requestCompleted.
      GAManager.instance().getGaTracker().sendView("/mobile/Settings_Page/Setup_Wizard/Get_Started");
      
      ((SettingsOOBEActivity) getContext()).stepsView.setDevices(Integer.parseInt(devicesTextView.getText().toString()));
      ((SettingsOOBEActivity) getContext()).stepsView.show();
    }
  }
  
  @Override
  public void requestCompleted(GWRequest request) { 
    // Only carousel replies are handled; any other request type is ignored, and the animation and
    // buttons are left as they are.
    if (request instanceof GWRoomGetCarousel) {
      if (request.resultCode == 200) {
        GWRoomGetCarousel.Response response = (GWRoomGetCarousel.Response) request.response;
        
        // Sorts the response's own list in place before it is copied room by room.
        Collections.sort(response.rooms, new RoomComparator());
        
        ArrayList<Response.Room> rooms = new ArrayList<Response.Room>();
        
        int cnt = 0;
        
        for (int i = 0; i < response.rooms.size(); i++) {
          Response.Room room = response.rooms.get(i);
          
          ArrayList<Response.Device> devices = new ArrayList<Response.Device>();
          
          // A device is kept unless it is a motion sensor, thermostat or camera (by prodtypeid),
          // or a remote control or light/fixture (by nodetype); for example, a room with three
          // devices, one of them a thermostat, keeps two and adds 2 to cnt.
          for (int j = 0; j < room.devices.size(); j++) {
            if (!DeviceType.isMotionSensorDevice(room.devices.get(j).prodtypeid) &&
                !DeviceType.isRemoteControlDevice(room.devices.get(j).nodetype) &&
                !DeviceType.isThermostatDevice(room.devices.get(j).prodtypeid) &&
                !DeviceType.isCameraDevice(room.devices.get(j).prodtypeid) &&
                !DeviceType.nodeTypeIsEitherLightOrFixture(room.devices.get(j).nodetype)) {
              devices.add(room.devices.get(j));
              cnt++;
            }
          }
                
          // Each room's device list is replaced by the filtered one, and rooms left with no
          // devices are still added, so the room count includes empty rooms.
          room.devices = devices;
          rooms.add(room);
        }
        
        ((SettingsOOBEActivity) getContext()).roomsArray = rooms;
        
        roomsTextView.setText(Integer.toString(rooms.size()));
        devicesTextView.setText(Integer.toString(cnt));
        
        // Enabled whenever any room exists, even when cnt is 0; the steps view treats zero devices
        // by jumping to the completed step.
        getStartedButton.setEnabled(rooms.size() > 0 ? true : false);
      } else {
        String alertTitle = this.getResources().getString(R.string.alert_error_room_title);
        String message = this.getResources().getString(R.string.alert_error_roomgetcarousel_message);
        // The error alert is skipped while the activity is finishing.
        if (!((Activity) getContext()).isFinishing()) {
            Utils.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
        }
      }
      
      // Both outcomes swap the animation for a static frame and restore the idle subtitle.
      animImageView.setBackgroundResource(R.drawable.bgload0);
      scanAgainButton.setEnabled(true);
      textView2.setText(R.string.settings_searching_subtitle);
    }
  }
  
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // This listener is registered only on the close button; any key reaching it makes all three
    // buttons non-focusable, D-pad keys are consumed, and other keys return false for default
    // handling.
    closeButton.setFocusable(false);
    scanAgainButton.setFocusable(false);
    getStartedButton.setFocusable(false);
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_DPAD_DOWN:
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
      case KeyEvent.KEYCODE_DPAD_CENTER:
        return true;
    }
    return false;
  }
  
  /**
   * Sets the animation-list background and starts it; the cast relies on bgloadanim inflating to
   * an AnimationDrawable.
   */
  private class AnimStarter implements Runnable {
    public void run() {  
      animImageView.setBackgroundResource(R.drawable.bgloadanim);
      
      ((AnimationDrawable) animImageView.getBackground()).start();
    }
  }
}
