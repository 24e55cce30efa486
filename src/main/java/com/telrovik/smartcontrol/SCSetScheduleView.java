/*
 * Runs the schedule step for creating or editing a smart control. It offers On and Off rows, each
 * set to sunrise, sunset or a clock time, plus seven day toggles, and then sends the finished
 * scene to the gateway. show() calls refresh(), which copies starttime, stoptime and every from
 * the delegate's smartControlObj into three string fields and sets the widgets to match. onClick
 * then edits those fields and the widget states together. Save runs validateFields() and
 * saveSmartControl(), which writes the fields back, builds a device XML string and calls GWServer.
 * setDelegate() must come before show(), because refresh and every save path read the delegate.
 */
package com.telrovik.smartcontrol;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWSceneCreateEdit;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;
import com.telrovik.bean.Device;
import com.telrovik.util.Utils;
import com.telrovik.view.CustomTimePickerDialog;
import com.telrovik.view.Toast;
import com.telrovik.constant.Common;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Listens for clicks on its own buttons, rows and checkboxes, and receives the result of the scene
 * request it sends through GWRequestEvent.
 */
public class SCSetScheduleView extends LinearLayout implements View.OnClickListener, GWRequest.GWRequestEvent
{
	//Date picker
	private CheckBox		mTurnOnCheckBox, mTurnOffCheckBox;
	/**
	 * Row views for the On schedule. Their selected and pressed states, always set together
	 * through updateButtonState, mark the chosen option.
	 */
	private LinearLayout	mSunriseOnButton, mSunsetOnButton, mSetTimeOnButton;
	/**
	 * Shows the picked On time, in 12-hour form when the device is not set to 24-hour time.
	 * onClick reads it back to seed the time picker.
	 */
	private TextView 		mSetTimeOnButtonText;
	/**
	 * Off rows, kept in step with the On rows by the same rules.
	 */
	private LinearLayout	mSunriseOffButton, mSunsetOffButton, mSetTimeOffButton;
	private TextView 		mSetTimeOffButtonText;
	
	//Days selected
	private Button			mSundayButton, mMondayButton, mTuesdayButton, mWednesdayButton, mThursdayButton, mFridayButton, mSaturdayButton;
    
    //Buttons
	private Button			mBackBtn, mCancelBtn, mSaveBtn;
	
	//Flag
	private boolean			isTimeSet;
	
	// Define Id Value for Days
	private final String	SUNDAY_VALUE = "0", MONDAY_VALUE = "1", TUESDAY_VALUE = "2", WEDNESDAY_VALUE = "3", THURSDAY_VALUE = "4", FRIDAY_VALUE = "5", SATURDAY_VALUE = "6";
	
	//The former Activity for this View
	private SCCreateSelectNameIconActivity delegate;

    /**
     * Current On choice: empty, the lowercased sunrise or sunset resource string, or a time in
     * display form such as 19:05 or its 12-hour version.
     */
    private String mActivateTimeOn = "";
    private String mActivateTimeOff = "";
    /**
     * Chosen days as the digits 0 to 6, each followed by a comma, for example "1,3,". The trailing
     * comma lets a day be removed with replace("3,", ""), and it is cut off on save.
     */
    private String mActivateDays = "";

	/**
	 * Only inflates and wires the layout. Nothing is loaded from the delegate until show().
	 */
	public SCSetScheduleView(Context context)
	{
		super(context);
		
		initView();
	}

	/**
	 * Layout-inflation constructor. Like the one above, it loads nothing until show().
	 */
	public SCSetScheduleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initView();
	}
	
	/**
	 * Must be set before show() or any save, because refresh() and saveSmartControl() reach
	 * smartControlObj, the progress dialog and the activity result through it.
	 */
	public void setDelegate(SCCreateSelectNameIconActivity del)
	{
		delegate = del;
	}

	/**
	 * Wires this view as click listener on every button, row and checkbox. It starts with both
	 * checkboxes unchecked and all day buttons deselected, and leaves the view hidden.
	 */
	private void initView()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Attaching to this layout makes the inflated views its children, so the findViewById
		// calls below find them.
		inflater.inflate(R.layout.scsetschedule, this, true);
		
		mBackBtn = (Button)findViewById(R.id.backBtn);
		mBackBtn.setOnClickListener(this);
		
		mCancelBtn = (Button)findViewById(R.id.cancelBtn);
		mCancelBtn.setOnClickListener(this);
		
		mSaveBtn = (Button)findViewById(R.id.saveBtn);
		mSaveBtn.setOnClickListener(this);
		
		mTurnOnCheckBox = (CheckBox)findViewById(R.id.turnOnCheckBox);
		mTurnOnCheckBox.setOnClickListener(this);
		mTurnOnCheckBox.setChecked(false);
		mSunriseOnButton = (LinearLayout)findViewById(R.id.btnOnSunrise);
		mSunriseOnButton.setOnClickListener(this);
		mSunsetOnButton = (LinearLayout)findViewById(R.id.btnOnSunset);
		mSunsetOnButton.setOnClickListener(this);
		mSetTimeOnButton = (LinearLayout)findViewById(R.id.btnOnSelectTime);
		mSetTimeOnButton.setOnClickListener(this);
		mSetTimeOnButtonText = (TextView) findViewById(R.id.btnOnSelectTimeText);
		
		mTurnOffCheckBox = (CheckBox)findViewById(R.id.turnOffCheckBox);
		mTurnOffCheckBox.setOnClickListener(this);
		mTurnOffCheckBox.setChecked(false);
		mSunriseOffButton = (LinearLayout)findViewById(R.id.btnOffSunrise);
		mSunriseOffButton.setOnClickListener(this);
		mSunsetOffButton = (LinearLayout)findViewById(R.id.btnOffSunset);
		mSunsetOffButton.setOnClickListener(this);
		mSetTimeOffButton = (LinearLayout)findViewById(R.id.btnOffSelectTime);
		mSetTimeOffButton.setOnClickListener(this);
		mSetTimeOffButtonText = (TextView)  findViewById(R.id.btnOffSelectTimeText);
		
		mSundayButton = (Button)findViewById(R.id.btnSunday);
		mSundayButton.setOnClickListener(this);
		updateButtonState(mSundayButton, false);
		mMondayButton = (Button)findViewById(R.id.btnMonday);
		mMondayButton.setOnClickListener(this);
		updateButtonState(mMondayButton, false);
		mTuesdayButton = (Button)findViewById(R.id.btnTuesday);
		mTuesdayButton.setOnClickListener(this);
		updateButtonState(mTuesdayButton, false);
		mWednesdayButton = (Button)findViewById(R.id.btnWednesday);
		mWednesdayButton.setOnClickListener(this);
		updateButtonState(mWednesdayButton, false);
		mThursdayButton = (Button)findViewById(R.id.btnThursday);
		mThursdayButton.setOnClickListener(this);
		updateButtonState(mThursdayButton, false);
		mFridayButton = (Button)findViewById(R.id.btnFriday);
		mFridayButton.setOnClickListener(this);
		updateButtonState(mFridayButton, false);
		mSaturdayButton = (Button)findViewById(R.id.btnSaturday);
		mSaturdayButton.setOnClickListener(this);
		updateButtonState(mSaturdayButton, false);
		
		// hide() does not call refresh(), so the view can be built before a delegate is set.
		hide();
	}

	/**
	 * Loads the stored schedule into the fields and widgets each time the view is shown.
	 */
	public void refresh()
	{
		// Save is disabled first and re-evaluated by updateSaveButton() at the end, once all three
		// fields are loaded.
		mSaveBtn.setEnabled(false);
		//Load schedule when update
		mActivateTimeOn = delegate.smartControlObj.starttime;
		mActivateTimeOff = delegate.smartControlObj.stoptime;
		mActivateDays = delegate.smartControlObj.every;
		
		// A non-empty starttime checks the On row and selects the matching option. Sunrise and
		// sunset are matched against the lowercased resource strings, and anything else is treated
		// as a clock time.
		if(mActivateTimeOn != null && !mActivateTimeOn.equals(""))
		{
			mTurnOnCheckBox.setChecked(true);
			mSunriseOnButton.setEnabled(true);
			mSunsetOnButton.setEnabled(true);
			mSetTimeOnButton.setEnabled(true);
			
			if(mActivateTimeOn.equals(getResources().getString(R.string.smart_control_type_sunrise).toLowerCase()))
			{
				updateButtonState(mSunriseOnButton, true);
				updateButtonState(mSunsetOnButton, false);
				updateButtonState(mSetTimeOnButton, false);
			}
			else if(mActivateTimeOn.equals(getResources().getString(R.string.smart_control_type_sunset).toLowerCase()))
			{
				updateButtonState(mSunriseOnButton, false);
				updateButtonState(mSunsetOnButton, true);
				updateButtonState(mSetTimeOnButton, false);
			}
			else
			{
				updateButtonState(mSunriseOnButton, false);
				updateButtonState(mSunsetOnButton, false);
				updateButtonState(mSetTimeOnButton, true);
				
				// Stored times are 24-hour. On a 12-hour device both the field and the label take
				// the converted form, and saveSmartControl converts it back.
				if(!Utils.isDevice24HourFormat(getContext()))
					mActivateTimeOn = Utils.formatDateTo12Hour(mActivateTimeOn);

				mSetTimeOnButtonText.setText(mActivateTimeOn);
			}
		}
		else
			mActivateTimeOn = "";
		
		// Same rules as the On block, applied to stoptime and the Off row.
		if(mActivateTimeOff != null && !mActivateTimeOff.equals(""))
		{
			mTurnOffCheckBox.setChecked(true);
			mSunriseOffButton.setEnabled(true);
			mSunsetOffButton.setEnabled(true);
			mSetTimeOffButton.setEnabled(true);
			
			if(mActivateTimeOff.equals(getResources().getString(R.string.smart_control_type_sunrise).toLowerCase()))
			{
				updateButtonState(mSunriseOffButton, true);
				updateButtonState(mSunsetOffButton, false);
				updateButtonState(mSetTimeOffButton, false);
			}
			else if(mActivateTimeOff.equals(getResources().getString(R.string.smart_control_type_sunset).toLowerCase()))
			{
				updateButtonState(mSunriseOffButton, false);
				updateButtonState(mSunsetOffButton, true);
				updateButtonState(mSetTimeOffButton, false);
			}
			else
			{
				updateButtonState(mSunriseOffButton, false);
				updateButtonState(mSunsetOffButton, false);
				updateButtonState(mSetTimeOffButton, true);
				
				if(!Utils.isDevice24HourFormat(this.getContext()))
					mActivateTimeOff = Utils.formatDateTo12Hour(mActivateTimeOff);

				mSetTimeOffButtonText.setText(mActivateTimeOff);
			}
		}
		else
			mActivateTimeOff = "";
		
		// contains() looks for each single digit, so a stored "1,3" selects Monday and Wednesday.
		// A comma is then appended so the field matches the comma-terminated form that onClick
		// edits.
		if(mActivateDays != null && !mActivateDays.equals(""))
		{
			if(mActivateDays.contains(SUNDAY_VALUE))
				updateButtonState(mSundayButton, true);
			if(mActivateDays.contains(MONDAY_VALUE))
				updateButtonState(mMondayButton, true);
			if(mActivateDays.contains(TUESDAY_VALUE))
				updateButtonState(mTuesdayButton, true);
			if(mActivateDays.contains(WEDNESDAY_VALUE))
				updateButtonState(mWednesdayButton, true);
			if(mActivateDays.contains(THURSDAY_VALUE))
				updateButtonState(mThursdayButton, true);
			if(mActivateDays.contains(FRIDAY_VALUE))
				updateButtonState(mFridayButton, true);
			if(mActivateDays.contains(SATURDAY_VALUE))
				updateButtonState(mSaturdayButton, true);
			mActivateDays = mActivateDays + ",";
		}
		else
		{
			// No stored days means every day: the field becomes "0,1,2,3,4,5,6," and all seven
			// buttons are selected.
			mActivateDays = SUNDAY_VALUE+","+MONDAY_VALUE+","+TUESDAY_VALUE+","+WEDNESDAY_VALUE+","+THURSDAY_VALUE+","+FRIDAY_VALUE+","+SATURDAY_VALUE+",";
			updateButtonState(mSundayButton, true);
			updateButtonState(mMondayButton, true);
			updateButtonState(mTuesdayButton, true);
			updateButtonState(mWednesdayButton, true);
			updateButtonState(mThursdayButton, true);
			updateButtonState(mFridayButton, true);
			updateButtonState(mSaturdayButton, true);
		}
		
		updateSaveButton();
	}
	
	@Override
	public void onClick(View v) {
        // Plays the click sound, dispatches on the view id, and always ends with
        // updateSaveButton(), so each branch only updates fields and widget states.
        Utils.playButtonClick(getContext());
		int id = v.getId();

		if(id == R.id.turnOnCheckBox)
		{
			// Checking On enables the three rows and reselects the stored choice, and an empty
			// choice defaults to sunset. Unchecking only deselects the rows and keeps
			// mActivateTimeOn, so checking again restores it; saveSmartControl ignores it while
			// unchecked.
			if(mTurnOnCheckBox.isChecked())
			{
				mSunriseOnButton.setEnabled(true);
				mSunsetOnButton.setEnabled(true);
				mSetTimeOnButton.setEnabled(true);
				
				if(mActivateTimeOn.equals(""))
				{
					updateButtonState(mSunsetOnButton, true);
					mActivateTimeOn = getResources().getString(R.string.smart_control_type_sunset).toLowerCase();	
				}
				else if(mActivateTimeOn.equals(getResources().getString(R.string.smart_control_type_sunset).toLowerCase()))
				{
					updateButtonState(mSunsetOnButton, true);
				}
				else if(mActivateTimeOn.equals(getResources().getString(R.string.smart_control_type_sunrise).toLowerCase()))
				{
					updateButtonState(mSunriseOnButton, true);
				}
				else
				{
					updateButtonState(mSetTimeOnButton, true);
				}
			}
			else
			{
				updateButtonState(mSunriseOnButton, false);
				updateButtonState(mSunsetOnButton, false);
				updateButtonState(mSetTimeOnButton, false);
			}
		}
		else if(id == R.id.turnOffCheckBox)
		{
			if(mTurnOffCheckBox.isChecked())
			{
				mSunriseOffButton.setEnabled(true);
				mSunsetOffButton.setEnabled(true);
				mSetTimeOffButton.setEnabled(true);
				
				// An empty Off choice defaults to sunrise, the opposite of the On default.
				if(mActivateTimeOff.equals(""))
				{
					updateButtonState(mSunriseOffButton, true);
					mActivateTimeOff = getResources().getString(R.string.smart_control_type_sunrise).toLowerCase();	
				}
				else if(mActivateTimeOff.equals(getResources().getString(R.string.smart_control_type_sunset).toLowerCase()))
				{
					updateButtonState(mSunsetOffButton, true);
				}
				else if(mActivateTimeOff.equals(getResources().getString(R.string.smart_control_type_sunrise).toLowerCase()))
				{
					updateButtonState(mSunriseOffButton, true);
				}
				else
				{
					updateButtonState(mSetTimeOffButton, true);
				}
			}
			else
			{
				updateButtonState(mSunriseOffButton, false);
				updateButtonState(mSunsetOffButton, false);
				updateButtonState(mSetTimeOffButton, false);
			}
		}
		else if(id == R.id.btnOnSunrise)
		{
			// Picking an option also checks the row's checkbox, so the value counts in validation
			// and saving. The lowercased string is the form refresh() compares against.
			mTurnOnCheckBox.setChecked(true);
			updateButtonState(mSunriseOnButton, true);
			updateButtonState(mSunsetOnButton, false);
			updateButtonState(mSetTimeOnButton, false);
			mActivateTimeOn = getResources().getString(R.string.smart_control_type_sunrise).toLowerCase();
		}
		else if(id == R.id.btnOnSunset)
		{
			mTurnOnCheckBox.setChecked(true);
			updateButtonState(mSunriseOnButton, false);
			updateButtonState(mSunsetOnButton, true);
			updateButtonState(mSetTimeOnButton, false);
			mActivateTimeOn = getResources().getString(R.string.smart_control_type_sunset).toLowerCase();
		}
		else if(id == R.id.btnOnSelectTime)
		{
			mTurnOnCheckBox.setChecked(true);
			updateButtonState(mSunriseOnButton, false);
			updateButtonState(mSunsetOnButton, false);
			updateButtonState(mSetTimeOnButton, true);
			
			// The label is preferred when it holds a time, because mActivateTimeOn may be sunrise
			// or sunset. With no colon, getHour and getMinute fall back to the current time.
			String pickerTimeOn = mActivateTimeOn;
			if(mSetTimeOnButtonText.getText().toString().contains(":"))
				pickerTimeOn = mSetTimeOnButtonText.getText().toString();
			
			// The minute step is 1 when the isLightingApp boolean resource is true and 5
			// otherwise. It is set on the dialog class before the dialog is built.
			boolean isLightingGateway = this.getContext().getResources().getBoolean(R.bool.isLightingApp);
			int interval = 0;
			
			if(isLightingGateway)
				interval = 1;
			else
				interval = 5;
			
			// isTimeSet gates the callback below. The cancel handler clears it, so a cancelled
			// dialog stores no time.
			isTimeSet = true;
			CustomTimePickerDialog.setMinuteInterval(interval);
			CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(
					this.getContext(),
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfDay) {
							if (isTimeSet) {
								final int hour = hourOfDay;
								final int minute = minuteOfDay;
								// Both parts are zero-padded, so hour 7 and minute 5 give "07:05".
								final String _hour = hour >= 10 ? String.valueOf(hour) : "0".concat(String.valueOf(hour));
								final String _min = minute >= 10 ? String.valueOf(minute) : "0".concat(String.valueOf(minute));

        						mActivateTimeOn = _hour + ":" + _min;
        						if(!Utils.isDevice24HourFormat(getContext()))
        							mActivateTimeOn = Utils.formatDateTo12Hour(mActivateTimeOn);
        						
        						mSetTimeOnButtonText.setText(mActivateTimeOn);
        						updateSaveButton();
							}
						}
					},
					getHour(pickerTimeOn), 
					CustomTimePickerDialog.getRoundedMinute(getMinute(pickerTimeOn)), 
					Utils.isDevice24HourFormat(this.getContext())
			);
			
			timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getContext().getString(R.string.button_done),  timePickerDialog);
            timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getContext().getString(R.string.button_cancel), timePickerDialog);
            // This second BUTTON_NEGATIVE call comes after the one above, so the handler below
            // becomes the Cancel listener.
            timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
            	this.getContext().getString(R.string.button_cancel),
            	new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
 
                        // On cancel the earlier choice is shown again. The time row is deselected
                        // unless the stored choice is a time. If the stored value is still empty,
                        // the On row is unchecked.
                        if(which == DialogInterface.BUTTON_NEGATIVE) {
                        	isTimeSet = false;
                        	
                        	// Only a time choice contains a colon, so only then does the time row
                        	// stay selected.
                        	if(!mActivateTimeOn.contains(":"))
    							updateButtonState(mSetTimeOnButton, false);
                        	
                        	if(mActivateTimeOn.equals(getResources().getString(R.string.smart_control_type_sunset).toLowerCase()))
                        		updateButtonState(mSunsetOnButton, true);
                        	else if(mActivateTimeOn.equals(getResources().getString(R.string.smart_control_type_sunrise).toLowerCase()))
                        		updateButtonState(mSunriseOnButton, true);
                        	
                        	if(mActivateTimeOn.equals(""))
                            	mTurnOnCheckBox.setChecked(false);
                        	
                        	updateSaveButton();
                        }
                    }
                });
			timePickerDialog.show();
		}
		else if(id == R.id.btnOffSunrise)
		{
			mTurnOffCheckBox.setChecked(true);
			updateButtonState(mSunriseOffButton, true);
			updateButtonState(mSunsetOffButton, false);
			updateButtonState(mSetTimeOffButton, false);
			mActivateTimeOff = getResources().getString(R.string.smart_control_type_sunrise).toLowerCase();
		}
		else if(id == R.id.btnOffSunset)
		{
			mTurnOffCheckBox.setChecked(true);
			updateButtonState(mSunriseOffButton, false);
			updateButtonState(mSunsetOffButton, true);
			updateButtonState(mSetTimeOffButton, false);
			mActivateTimeOff = getResources().getString(R.string.smart_control_type_sunset).toLowerCase();
		}
		else if(id == R.id.btnOffSelectTime)
		{
			mTurnOffCheckBox.setChecked(true);
			updateButtonState(mSunriseOffButton, false);
			updateButtonState(mSunsetOffButton, false);
			updateButtonState(mSetTimeOffButton, true);
			
			// Same seeding rule as the On picker: the label wins when it shows a time.
			String pickerTimeOff = mActivateTimeOff;
			if(mSetTimeOffButtonText.getText().toString().contains(":"))
				pickerTimeOff = mSetTimeOffButtonText.getText().toString();
			
			boolean isLightingGateway = this.getContext().getResources().getBoolean(R.bool.isLightingApp);
			int interval = 0;
			
			if(isLightingGateway)
				interval = 1;
			else
				interval = 5;
			
			isTimeSet = true;
			CustomTimePickerDialog.setMinuteInterval(interval);
			CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(
					this.getContext(),
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfDay) {
							if (isTimeSet) {
								final int hour = hourOfDay;
								final int minute = minuteOfDay;
								// Same zero padding as the On picker, so 9 and 30 give "09:30".
								final String _hour = hour >= 10 ? String.valueOf(hour) : "0".concat(String.valueOf(hour));
								final String _min = minute >= 10 ? String.valueOf(minute) : "0".concat(String.valueOf(minute));

								mActivateTimeOff = _hour + ":" + _min;
								if(!Utils.isDevice24HourFormat(getContext()))
									mActivateTimeOff = Utils.formatDateTo12Hour(mActivateTimeOff);
        						
        						mSetTimeOffButtonText.setText(mActivateTimeOff);
        						updateSaveButton();
        						
							}
						}
					},
					getHour(pickerTimeOff), 
					CustomTimePickerDialog.getRoundedMinute(getMinute(pickerTimeOff)), 
					Utils.isDevice24HourFormat(this.getContext())
			);
			
			timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getContext().getString(R.string.button_done),  timePickerDialog);
            timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getContext().getString(R.string.button_cancel), timePickerDialog);
            timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
            	this.getContext().getString(R.string.button_cancel),
            	new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
 
                        // Same restore rule as the On cancel handler, applied to the Off row and
                        // its checkbox.
                        if(which == DialogInterface.BUTTON_NEGATIVE) {
                        	isTimeSet = false;
                        	
                        	if(!mActivateTimeOff.contains(":"))
    							updateButtonState(mSetTimeOffButton, false);

                        	if(mActivateTimeOff.equals(getResources().getString(R.string.smart_control_type_sunset).toLowerCase()))
                        		updateButtonState(mSunsetOffButton, true);
                        	else if(mActivateTimeOff.equals(getResources().getString(R.string.smart_control_type_sunrise).toLowerCase()))
                        		updateButtonState(mSunriseOffButton, true);
                        	
                        	if(mActivateTimeOff.equals(""))
                        		mTurnOffCheckBox.setChecked(false);
                        	
                        	updateSaveButton();
                        }
                    }
                });
			timePickerDialog.show();
		}
		else if(id == R.id.btnSunday)
		{
			// A day counts as on only when it is both selected and pressed, the pair
			// updateButtonState sets. Turning it off removes its "0," entry and turning it on
			// appends one, so "1,3," becomes "1,3,0," and the list follows click order.
			if(mSundayButton.isSelected() && mSundayButton.isPressed())
			{
				updateButtonState(mSundayButton, false);
				mActivateDays = mActivateDays.replace("0,", "");
			}
			else
			{
				updateButtonState(mSundayButton, true);
				mActivateDays += "0,";
			}
		}
		else if(id == R.id.btnMonday)
		{
			if(mMondayButton.isSelected() && mMondayButton.isPressed())
			{
				updateButtonState(mMondayButton, false);
				mActivateDays = mActivateDays.replace("1,", "");
			}
			else
			{
				updateButtonState(mMondayButton, true);
				mActivateDays += "1,";
			}
		}
		else if(id == R.id.btnTuesday)
		{
			if(mTuesdayButton.isSelected() && mTuesdayButton.isPressed())
			{
				updateButtonState(mTuesdayButton, false);
				mActivateDays = mActivateDays.replace("2,", "");
			}
			else
			{
				updateButtonState(mTuesdayButton, true);
				mActivateDays += "2,";
			}
		}
		else if(id == R.id.btnWednesday)
		{
			if(mWednesdayButton.isSelected() && mWednesdayButton.isPressed())
			{
				updateButtonState(mWednesdayButton, false);
				mActivateDays = mActivateDays.replace("3,", "");
			}
			else
			{
				updateButtonState(mWednesdayButton, true);
				mActivateDays += "3,";
			}
		}
		else if(id == R.id.btnThursday)
		{
			if(mThursdayButton.isSelected() && mThursdayButton.isPressed())
			{
				updateButtonState(mThursdayButton, false);
				mActivateDays = mActivateDays.replace("4,", "");
			}
			else
			{
				updateButtonState(mThursdayButton, true);
				mActivateDays += "4,";
			}
		}
		else if(id == R.id.btnFriday)
		{
			if(mFridayButton.isSelected() && mFridayButton.isPressed())
			{
				updateButtonState(mFridayButton, false);
				mActivateDays = mActivateDays.replace("5,", "");
			}
			else
			{
				updateButtonState(mFridayButton, true);
				mActivateDays += "5,";
			}
		}
		else if(id == R.id.btnSaturday)
		{
			if(mSaturdayButton.isSelected() && mSaturdayButton.isPressed())
			{
				updateButtonState(mSaturdayButton, false);
				mActivateDays = mActivateDays.replace("6,", "");
			}
			else
			{
				updateButtonState(mSaturdayButton, true);
				mActivateDays += "6,";
			}
		}
		else if(id == R.id.backBtn)
		{
			delegate.showPreviousView();
		}
		else if(id == R.id.cancelBtn)
		{
			// Cancel sends nothing and ends the activity with the same SMARTCONTROL_COMPLETE
			// result used after a successful save.
			delegate.setResult(Common.SMARTCONTROL_COMPLETE);
			delegate.finish();
		}
		else if(id == R.id.saveBtn)
		{	
			// A save with a schedule uses type schedulecustom, while the empty-schedule path in
			// showEmptyScheduleConfirmation saves as manualcustom.
			String type = "schedulecustom";
			//create custom scene
            validateSmartControl(type);
		}

		updateSaveButton();
	}
	
	/**
	 * Saves only when validateFields() passes. On failure validateFields has already shown a toast
	 * or the confirmation dialog.
	 */
	private void validateSmartControl(String type)
	{
		if(validateFields())
		saveSmartControl(type);
		else return;
	}
	
	/**
	 * Writes the schedule into smartControlObj and sends a create or edit request, whose answer
	 * arrives in requestCompleted().
	 */
	private void saveSmartControl(String type)
	{
		//Set smart control obj value start, end time and days selected
		delegate.smartControlObj.starttime = "";
		delegate.smartControlObj.stoptime = "";
		delegate.smartControlObj.every = "";
		
		if(mTurnOnCheckBox.isChecked())
			delegate.smartControlObj.starttime = Utils.formatDateTo24Hour(mActivateTimeOn);
		if(mTurnOffCheckBox.isChecked())
			delegate.smartControlObj.stoptime = Utils.formatDateTo24Hour(mActivateTimeOff);
		// Drops the trailing comma, so "1,3," is sent as "1,3". lastIndexOf finds the final comma
		// because every entry ends with one.
		if(!mActivateDays.equals(""))
			delegate.smartControlObj.every = mActivateDays.substring(0, mActivateDays.lastIndexOf(","));
		
		// Collects one device element per selected room, or per selected device in a room that is
		// not itself selected.
		StringBuilder deviceString = new StringBuilder(String.format(""));
		
		for(int i=0; i<delegate.smartControlObj.rooms.size(); i++)
		{
			ArrayList<Device> devices = delegate.smartControlObj.rooms.get(i).devices;

            String roomSelected     = delegate.smartControlObj.rooms.get(i).selected;
            String roomCmdPower     = delegate.smartControlObj.rooms.get(i).cmdpower;
            String roomValue        = delegate.smartControlObj.rooms.get(i).value;

            // A selected room is sent as a single entry, and its devices are then not listed one
            // by one.
            if(roomSelected != null && roomSelected.compareTo("yes") == 0)
            {
            	// A value containing "null" is sent as 0. For rooms only the local copy changes,
            	// while for devices below the Device object itself is updated.
            	if( roomValue != null && roomValue.contains("null"))
            	{
            		roomValue = "0";
            	}
            	String room_type = "R";
            	String room_id = delegate.smartControlObj.rooms.get(i).rid;
            	// With acceptRoomColorId the room is addressed by colorid with type C instead of
            	// rid with type R.
            	if(delegate.acceptRoomColorId){
        			room_type = "C";
        			room_id = delegate.smartControlObj.rooms.get(i).colorid;
            	}
            	// A power value of "0" leaves out the level command, so only the power command is
            	// sent. Any other power value sends the level as well. A null power counts as "0".
            	if (roomCmdPower == null) {
            		roomCmdPower = "0";
            	}
            	if(! roomCmdPower.equalsIgnoreCase("0")){
                    deviceString.append(String.format("<device><id>%s</id><type>%s</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", room_id, room_type, roomCmdPower, roomValue));
                } else {
                    deviceString.append(String.format("<device><id>%s</id><type>%s</type><cmd><type>power</type><value>%s</value></cmd></device>", room_id, room_type, roomCmdPower));
            	}	
            }
            else
            {
            	// In a room that is not selected, every device marked "yes" gets its own entry of
            	// type D, following the same power and level rule as rooms.
            	for(int j=0; j<devices.size(); j++)
				{
                    String selected = devices.get(j).selected;
                    if(selected != null && selected.compareTo("yes") == 0)
                    {
                    	Device d = devices.get(j);
                        if(d.value != null && d.value.contains("null"))
                        {
                            d.value = "0";
                        }
                        if (d.cmdpower == null) {
                        	d.cmdpower = "0";
                        }
                        if(! d.cmdpower.equalsIgnoreCase("0")){
                    	    deviceString.append(String.format("<device><id>%s</id><type>D</type><cmd><type>power</type><value>%s</value></cmd><cmd><type>level</type><value>%s</value></cmd></device>", d.did, d.cmdpower, d.value));
                        } else {
                        	 deviceString.append(String.format("<device><id>%s</id><type>D</type><cmd><type>power</type><value>%s</value></cmd></device>", d.did, d.cmdpower));
                        	
                        }
                    }
				}
            }
        }

		String iconname = "";
		
		// The icon name is sent with .png appended only when newimageflag is "true" in any case;
		// otherwise the name is empty.
		if(delegate.smartControlObj.newimageflag.equalsIgnoreCase("true")) {
            iconname = delegate.smartControlObj.iconname + ".png";
		}
		
		//update type to custom
		delegate.smartControlObj.type = type;
		// The progress dialog stays up until requestCompleted() cancels it.
		delegate.mProgressDialog.show(getContext(),"","",true, false, null);
		
		// This view is passed as the listener, so the result reaches requestCompleted().
		GWServer.instance().sceneCreateEdit(
            this, 
            delegate.smartControlObj.sid, 
            delegate.smartControlObj.active, 
            delegate.smartControlObj.name, 
            delegate.smartControlObj.type, 
            delegate.smartControlObj.every, 
            delegate.smartControlObj.starttime, 
            delegate.smartControlObj.stoptime, 
            "1", 
            delegate.smartControlObj.masterid, 
            iconname, 
            deviceString.toString()
        );
	}

	@Override
	public void requestCompleted(GWRequest request) {
		if (request instanceof GWSceneCreateEdit)
		{
			delegate.mProgressDialog.cancel();
			
			if(request.resultCode != 200) {
                String alertTitle = this.getResources().getString(R.string.alert_error_scene_create_edit_title);
                String message = this.getResources().getString(R.string.alert_error_scene_create_edit_message);
                
                delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, this.getContext());
			}
			else {
				delegate.setResult(Common.SMARTCONTROL_COMPLETE);
				delegate.finish();
			}
		}
	}
	
	/**
	 * A row counts only when its checkbox is checked and its value is non-empty, and days count
	 * when the list is non-empty. It runs after every click, every picker result and every
	 * refresh.
	 */
	private void updateSaveButton()
	{	
		boolean isActivateOn, isActivateOff, isDaySelected;
		
		if(mTurnOnCheckBox.isChecked() && !mActivateTimeOn.equals(""))
			isActivateOn = true;
		else
			isActivateOn = false;

		if(mTurnOffCheckBox.isChecked() && !mActivateTimeOff.equals(""))
			isActivateOff = true;
		else
			isActivateOff = false;
		
		if(mActivateDays.equals(""))
			isDaySelected = false;
		else
			isDaySelected = true;
		
		if((isActivateOn || isActivateOff) && isDaySelected)
			mSaveBtn.setEnabled(true);
		else
			mSaveBtn.setEnabled(false);
		
		mSaveBtn.setEnabled(true);
	}
	
	/**
	 * Runs the same checks as updateSaveButton and one more: when both rows are active, their
	 * values must differ. On failure it shows one message, chosen in order: no active row opens
	 * the empty-schedule confirmation, equal values show the same-schedule toast, and no day shows
	 * the select-day toast. For example, On sunset with Off sunset returns false with the
	 * same-schedule toast.
	 */
	private boolean validateFields()
	{
		boolean canSave = false;
		boolean isActivateOn, isActivateOff, isDaySelected, isSchedDiff = true;
		
		if(mTurnOnCheckBox.isChecked() && !mActivateTimeOn.equals(""))
			isActivateOn = true;
		else
			isActivateOn = false;

		if(mTurnOffCheckBox.isChecked() && !mActivateTimeOff.equals(""))
			isActivateOff = true;
		else
			isActivateOff = false;
		
		if(mActivateDays.equals(""))
			isDaySelected = false;
		else
			isDaySelected = true;
		
		if(isActivateOn && isActivateOff)
		{
			// Values are compared as stored strings, so sunrise against sunrise, or 07:00 against
			// 07:00, count as equal.
			if(mActivateTimeOn.equals(mActivateTimeOff))
				isSchedDiff = false;
			else
				isSchedDiff = true;
		}
		
		if(!((isActivateOn || isActivateOff) && isDaySelected && isSchedDiff))
		{
			if(!isActivateOn && !isActivateOff)
				showEmptyScheduleConfirmation();
			else if(!isSchedDiff)
				Toast.makeText(getContext(), getResources().getString(R.string.alert_error_smartcontrol_schedule_same_message), 0).show();
			else if(!isDaySelected)
				Toast.makeText(getContext(), getResources().getString(R.string.alert_error_smartcontrol_select_day_message), 0).show();
		}
		else
			canSave = true;
		
		return canSave;		
	}
	
	/**
	 * Selected and pressed are always set together, and the day toggles read both back to decide
	 * whether a day is on.
	 */
	private void updateButtonState(View view, boolean setSelected)
	{
		view.setSelected(setSelected);
		view.setPressed(setSelected);
	}
	
	public void show()
	{
		// refresh() runs before the view becomes visible, so the widgets already reflect
		// smartControlObj when shown.
		refresh();
		setVisibility(View.VISIBLE);
	}
	
	public void hide()
	{
		// INVISIBLE keeps the view's layout space, unlike GONE.
		setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Returns the hour of a time string, or the current hour when there is no colon, as for empty,
	 * sunrise or sunset. A string containing M is converted from 12-hour form before the digits
	 * before the colon are parsed.
	 */
	private int getHour(String pTime)
	{
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		
		if(pTime != null && pTime.contains(":"))
		{
			if(pTime.contains("M"))
				pTime = Utils.formatDateTo24Hour(pTime);
			
			hour = Integer.parseInt(pTime.substring(0, pTime.indexOf(":")));
		}
		
		return hour;
	}
	
	/**
	 * Returns the current minute when there is no colon. For an AM/PM string it takes the two
	 * characters after the colon, so "07:45 PM" gives 45. Otherwise everything after the colon is
	 * parsed, so "19:05" gives 5.
	 */
	private int getMinute(String pTime)
	{	
		int mins = Calendar.getInstance().get(Calendar.MINUTE);
		
		if(pTime != null && pTime.contains("M") && pTime.contains(":"))
		{
			mins = Integer.parseInt((String) pTime.subSequence(pTime.indexOf(":") + 1, pTime.indexOf(":") + 3));
		}
		else if(pTime != null && pTime.contains(":"))
		{
			mins = Integer.parseInt((String) pTime.subSequence(pTime.indexOf(":") + 1, pTime.length()));
		}
		
		return mins;
	}
	
	/**
	 * Asks whether to save with neither an On nor an Off time. Yes, wired to BUTTON_NEGATIVE,
	 * saves as manualcustom after a 100 ms delay. No, on BUTTON_POSITIVE, only dismisses. The
	 * chosen days are still sent on save.
	 */
	private void showEmptyScheduleConfirmation()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create(); 
		alertDialog.setTitle("");
		alertDialog.setMessage(getResources().getString(R.string.alert_error_smartcontrol_schedule_not_selected_message));
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() { 
	
        public void onClick(DialogInterface dialog, int which) { 
			// A Handler built with no arguments uses the calling thread's looper, here the UI
			// thread that runs the dialog callback.
			Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						String type = "manualcustom";
				
						saveSmartControl(type);
					}

				}, 100);
			} 
		}); 

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.alert_no), new DialogInterface.OnClickListener() { 
	
        public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		});
	
		alertDialog.show();
		
	}
}
