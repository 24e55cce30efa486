package com.telrovik.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.NumberPicker;
import android.widget.TimePicker;

/**
 * A time picker whose minutes step by a set interval: the minute wheel shows 0, interval,
 * 2 * interval ... and the listener gets the real minute.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

	private static int sMinuteInterval = 1;

	private final OnTimeSetListener mTimeSetListener;
	private TimePicker mTimePicker;

	public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		// The wheel holds one entry per interval, so it starts at the entry of the given minute.
		super(context, THEME_HOLO_LIGHT, null, hourOfDay, minute / sMinuteInterval, is24HourView);
		// The listener is kept here, not given to the platform dialog, so onClick can turn the
		// wheel index back into minutes.
		mTimeSetListener = listener;
	}

	public static void setMinuteInterval(int interval) {
		sMinuteInterval = interval;
	}

	/**
	 * Rounds a minute to the nearest interval step; a minute that rounds to 60 or past it wraps.
	 */
	public static int getRoundedMinute(int minute) {
		// With interval 15, minute 53 gives 53 / 15 = 3.53, which rounds to 4. That is 60, and it
		// comes back as 0.
		return (Math.round((float) minute / sMinuteInterval) * sMinuteInterval) % 60;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The wheels are found by the platform's own view ids, looked up by name.
		mTimePicker = (TimePicker) findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
		NumberPicker minutePicker = (NumberPicker) mTimePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
		if (minutePicker != null) {
			// One label per whole step below 60. Interval 15 gives 00, 15, 30, 45. Interval 7
			// gives 8 labels, the last being 49.
			String[] minutes = new String[60 / sMinuteInterval];
			for (int i = 0; i < minutes.length; i++) {
				minutes[i] = String.format("%02d", i * sMinuteInterval);
			}
			// The range is narrowed before the labels are set, since the picker shows a label for
			// every value in its range.
			minutePicker.setMinValue(0);
			minutePicker.setMaxValue(minutes.length - 1);
			minutePicker.setDisplayedValues(minutes);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE) {
			if (mTimeSetListener != null && mTimePicker != null) {
				// Clearing focus takes a value typed into a wheel before it is read.
				mTimePicker.clearFocus();
				// The wheel holds the step index, so it is scaled back: index 3 with interval 15
				// reports minute 45.
				mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute() * sMinuteInterval);
			}
		} else {
			// Every button other than the positive one cancels without calling the listener.
			cancel();
		}
	}
}
