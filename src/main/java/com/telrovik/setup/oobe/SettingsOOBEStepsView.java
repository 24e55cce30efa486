/*
 * Shows the two setup steps and sends the user to room or device identification based on the
 * activity's step field. show() reads that field, treating 1 and 2 as in progress and any other
 * value as completed, then sets the step images, their enabled state and the continue label.
 * onClick updates the step, records "oobeStep" through Config and opens the next view, or closes
 * the activity; finishing clears the stored step and sets the SETTINGSOOBE_COMPLETE result.
 * setDevices should be called before a step-2 click, because the device count decides whether
 * device identification is skipped.
 */
package com.telrovik.setup.oobe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.lightingapplib.Config;
import com.telrovik.R;
import com.telrovik.util.Utils;
import com.telrovik.lightingapplib.GreenWaveApp;

public class SettingsOOBEStepsView extends LinearLayout implements View.OnClickListener, View.OnKeyListener {
  
  private TextView textView1;
  private TextView textView2;
  private TextView textView4;
  private TextView textView6;

  private ImageButton step1ImageButton;
  private ImageButton step2ImageButton;

  private Button closeButton;
  private Button continueButton;
  
  /**
   * Stays 0 until setDevices is called, and 0 makes step 2 jump straight to the completed state.
   */
  private int num_devices;

  private final boolean runHyllieOOBE;

  
  public SettingsOOBEStepsView(Context context) {    
    super(context);
    runHyllieOOBE = false;
    initView();
  }

  public SettingsOOBEStepsView(Context context, AttributeSet attrs) {
    super(context, attrs);   
    runHyllieOOBE = false;
    initView();
  }
  
  private void initView() {
    LayoutInflater factory = LayoutInflater.from(this.getContext());
    factory.inflate(R.layout.settingsoobesteps, this, true);  
    
    textView1 = (TextView) findViewById(R.id.textView1);
    textView2 = (TextView) findViewById(R.id.textView2);
    textView4 = (TextView) findViewById(R.id.textView4);
    textView6 = (TextView) findViewById(R.id.textView6);
    if (Utils.isWhichVersion(getContext()) == 4) {
        textView1.setText(R.string.settings_setup_rooms_and_devices);
        textView2.setText(R.string.settings_steps_title_eon);
        textView4.setVisibility(View.GONE);
        textView6.setVisibility(View.GONE);
    }

    step1ImageButton = (ImageButton) findViewById(R.id.step1ImageButton);
    step1ImageButton.willNotCacheDrawing();
    step2ImageButton = (ImageButton) findViewById(R.id.step2ImageButton);
    step2ImageButton.willNotCacheDrawing();
    closeButton = (Button) findViewById(R.id.closeButton);
    continueButton = (Button) findViewById(R.id.continueButton);
    
    step1ImageButton.setOnClickListener(this);
    step2ImageButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);
    continueButton.setOnClickListener(this);
    
    closeButton.setOnKeyListener(this);
    continueButton.setOnKeyListener(this);
    step1ImageButton.setOnKeyListener(this);
    // The key listener is attached to all four buttons, so D-pad keys are consumed on each of
    // them.
    step2ImageButton.setOnKeyListener(this);
    
    hide();
  }
  
  public void setDevices(int num) {
    num_devices = num;
  }
  
  public void show(){
    
    int step = ((SettingsOOBEActivity) getContext()).step;
    
    if (step == 1) {
        if (Utils.isWhichVersion(getContext()) == 4) {
            textView2.setText(R.string.settings_steps_title_eon);
        }
        step1ImageButton.setImageResource(R.drawable.bgstep1);
        step1ImageButton.setEnabled(true);
        step2ImageButton.setImageResource(R.drawable.bgstep2under);
        // Step 2 is enabled only when "oobeStep1RunOnce" is stored and parses to a nonzero int;
        // "1" enables it, "0" or a missing value disables it, and non-numeric text throws
        // NumberFormatException.
        String oobestep1runonce = Config.instance().getOOBESetting(getContext(), "oobeStep1RunOnce");
        step2ImageButton.setEnabled((oobestep1runonce != null && Integer.parseInt(oobestep1runonce) != 0));
        continueButton.setText(R.string.settings_continue);
    } else if (step == 2) {
        if (Utils.isWhichVersion(getContext()) == 4) {
            textView2.setText(R.string.settings_setup_nearly_there_eon);
        }
        step1ImageButton.setImageResource(R.drawable.bgstep1complete);
        step1ImageButton.setEnabled(true);
        step2ImageButton.setImageResource(R.drawable.bgstep2);
        step2ImageButton.setEnabled(true);
        continueButton.setText(R.string.settings_continue);
    } else {
        // Reached for any step other than 1 or 2, such as the 3 set when no devices were found,
        // and relabels continue as Close.
        textView2.setText(R.string.settings_setup_is_completed);
        step1ImageButton.setImageResource(R.drawable.bgstep1complete);
        step1ImageButton.setEnabled(true);
        step2ImageButton.setImageResource(R.drawable.bgstep2complete);
        step2ImageButton.setEnabled(true);
        continueButton.setText(R.string.settings_close);
    }
    
    setVisibility(View.VISIBLE);
  }
  
  public void hide() {
    setVisibility(View.INVISIBLE);
  }
  
  public void onClick(View v) {
    Utils.playButtonClick(getContext());
    
    int step = ((SettingsOOBEActivity) getContext()).step;
    
    int ID = v.getId();
    // The step 1 image always returns to room identification whatever the current step, while
    // continue leads there only when the step is 1.
    if (ID == R.id.step1ImageButton  || (ID == R.id.continueButton && step == 1)) {
        ((SettingsOOBEActivity) getContext()).step = 1;
        Config.instance().setOOBESetting(getContext(), "oobeStep", String.valueOf(step));
        ((SettingsOOBEActivity) getContext()).identifyRoomView.show();
    } else if (ID == R.id.step2ImageButton || (ID == R.id.continueButton && step == 2)) {
        // With no devices the step becomes 3 and this view is re-shown in its completed state,
        // without opening device identification or writing "oobeStep".
        if (num_devices == 0) {
            ((SettingsOOBEActivity) getContext()).step = 3;
            ((SettingsOOBEActivity) getContext()).stepsView.show();
        } else {
            ((SettingsOOBEActivity) getContext()).step = 2;
            Config.instance().setOOBESetting(getContext(), "oobeStep", String.valueOf(step));
            ((SettingsOOBEActivity) getContext()).identifyDeviceView.show();
        }

    } else if (ID == R.id.closeButton) {
      // Saves the current step as a decimal string before closing; for example, closing on step 2
      // stores "2".
      Config.instance().setOOBESetting(getContext(), "oobeStep", Integer.toString(step));
      ((SettingsOOBEActivity) getContext()).close();
    } else if (ID == R.id.continueButton && !(step == 1 || step == 2)) {
      // Completion stores null for "oobeStep", then sets the result code before close() so the
      // caller can receive it.
      Config.instance().setOOBESetting(getContext(), "oobeStep", null);
      ((SettingsOOBEActivity) getContext()).setResult(GreenWaveApp.SETTINGSOOBE_COMPLETE);
      ((SettingsOOBEActivity) getContext()).close();
    }
  }
  
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Unlike the search view, no focusability is changed here; D-pad codes are consumed and every
    // other key returns false.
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
}
