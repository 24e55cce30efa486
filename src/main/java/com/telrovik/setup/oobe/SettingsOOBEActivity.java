package com.telrovik.setup.oobe;

import android.app.Activity;
import android.os.Bundle;

import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.R;
import com.telrovik.lightingapplib.Config;

import java.util.ArrayList;

/**
 * Host of the setup wizard: the scan, the steps overview and the room and device identification
 * views share its state. It finishes with result 3 once the wizard is complete.
 */
public class SettingsOOBEActivity extends Activity {

	SettingsOOBESearchView searchView;
	SettingsOOBEStepsView stepsView;
	SettingsOOBEIdentifyRoomView identifyRoomView;
	SettingsOOBEIdentifyDeviceView identifyDeviceView;

	// 1 identify rooms, 2 identify devices, anything else done.
	int step = 1;
	// The first scan view shown starts with network recovery.
	boolean isFirstRun = true;
	/**
	 * Null until a path sets it; in onCreate only the thermostat path does.
	 */
	ArrayList<GWRoomGetCarousel.Response.Room> roomsArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsoobe);

		searchView = (SettingsOOBESearchView) findViewById(R.id.searchView);
		stepsView = (SettingsOOBEStepsView) findViewById(R.id.stepsView);
		identifyRoomView = (SettingsOOBEIdentifyRoomView) findViewById(R.id.identifyRoomView);
		identifyDeviceView = (SettingsOOBEIdentifyDeviceView) findViewById(R.id.identifyDeviceView);

		// A wizard closed part way resumes at the step it saved.
		String savedStep = Config.instance().getOOBESetting(Config.OOBESTEP_SETTING);
		// A saved value that is not a number makes parseInt throw here.
		if (savedStep != null) {
			step = Integer.parseInt(savedStep);
		}
		// Checked after the saved step is restored, so this path keeps that step too.
		if (getIntent().getBooleanExtra("LAUNCH_FROM_THERMOSTAT_CREATE_ROOM", false)) {
			// The thermostat wizard names one new room, of the colour it picked, and then returns.
			GWRoomGetCarousel.Response.Room room = new GWRoomGetCarousel.Response.Room();
			room.colorid = getIntent().getStringExtra("EXTRA_ROOM_COLOR_ID");
			room.known = "0";
			roomsArray = new ArrayList<GWRoomGetCarousel.Response.Room>();
			roomsArray.add(room);
			identifyRoomView.fromThermostatOOBE(true, getIntent().getStringExtra("EXTRA_THERMOSTAT_ID"));
			// The scan view is skipped on this path.
			identifyRoomView.show();
		} else {
			searchView.show();
		}
	}

	/**
	 * Package-private so that the wizard's views in this package can close the wizard.
	 */
	void close() {
		finish();
	}
}
