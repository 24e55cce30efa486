/*
 * Hosts the room editor fragment and feeds it the action string from the launching intent, plus
 * the room list and room left in the IntentHelper singleton. A save closes the screen with
 * RESULT_OK, and the fragment's back callback closes it with no result set. Errors either close it
 * with result 2000 for a 401 or show an alert whose OK also closes it.
 */
package com.telrovik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.telrovik.bean.Room;
import com.telrovik.fragment.ManageRoomFragment;
import com.telrovik.util.IntentHelper;

import java.util.ArrayList;

public class ManageRoomActivity extends FragmentActivity {
	protected static final int CONTENT_VIEW_ID = 3000;

	private ManageRoomFragment mManageRoomFragment;
	private FrameLayout mContentLayout;
	private Room mRoom;
	private ArrayList<Room> mRoomList;
	private String mAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);

		mContentLayout = (FrameLayout) findViewById(R.id.frag_container);
		mContentLayout.setId(CONTENT_VIEW_ID);
		
		// mAction stays null when the intent carries no action; the value is passed on to the
		// fragment unchanged.
		if (getIntent().getAction() != null) {
			mAction = getIntent().getAction();
		}
		
		// Both values are read on every creation, including recreation, though only a newly built
		// fragment receives them.
		mRoomList = IntentHelper.getInstance().getRoomList();
		mRoom = IntentHelper.getInstance().getRoom();

		if (savedInstanceState == null) {			
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = manager.beginTransaction();
			
			mManageRoomFragment = ManageRoomFragment.newInstance(mAction, mRoomList, mRoom);
			mManageRoomFragment.setManageRoomFragmentListener(mManageRoomFragmentListener);
			// No fragment is in the container yet, so replace acts like add here.
			fragmentTransaction.replace(CONTENT_VIEW_ID,  mManageRoomFragment);
			fragmentTransaction.commit();
		} else {
			// After recreation the restored fragment needs this activity's listener; the null
			// check covers a container that holds no fragment.
			mManageRoomFragment = (ManageRoomFragment)getSupportFragmentManager().findFragmentById(CONTENT_VIEW_ID);
			if (mManageRoomFragment != null) {
				mManageRoomFragment.setManageRoomFragmentListener(mManageRoomFragmentListener);
			}
		}
	}

	private ManageRoomFragment.ManageRoomFragmentListener mManageRoomFragmentListener = new ManageRoomFragment.ManageRoomFragmentListener() {
		@Override
		public void onError(int resultCode, String alertTitle, String message) {
			gwServerRequestHasEncounteredError(resultCode, alertTitle, message);
		}

		@Override
		public void onSaveRoom() {
			// RESULT_OK is what makes ManageRoomListActivity refresh its list.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onBack() {
			// No result is set, so the caller gets the default canceled result and does not
			// refresh.
			finish();
		}
	};

	private void gwServerRequestHasEncounteredError(int resultCode, String alertTitle, String message) {
		switch (resultCode) {
			// HTTP 401 Unauthorized
			case 401: {
				setResult(2000);
				finish();
				break;
			}
			default: {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);

				// Preventing the alert from being dismissed by tapping outside
				// of the dialog area or by tapping the screen.
				alert.setCancelable(false);
				alert.setTitle(alertTitle);
				alert.setMessage(message);
				alert.setNeutralButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Acknowledging the alert also closes this screen.
						finish();
					}
				});
				alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// If android's search key is pressed...
						if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
							return true;
						return false;
					}
				});
				alert.show();
			}
		}
	}
}
