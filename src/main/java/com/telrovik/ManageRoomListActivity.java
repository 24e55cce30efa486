/*
 * Hosts the room list fragment and launches ManageRoomActivity to edit a picked room or create
 * one. The list and room are passed through the IntentHelper singleton, and the mode is passed as
 * the intent action. The server URL from the launching intent is published to IntentHelper before
 * the fragment is created. When the child returns RESULT_OK the list fragment is refreshed, and
 * result 2000 from the child is treated as a 401 here, so it propagates one level up.
 */
package com.telrovik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.telrovik.bean.Room;
import com.telrovik.fragment.ManageRoomListFragment;
import com.telrovik.util.IntentHelper;

import java.util.ArrayList;

public class ManageRoomListActivity extends FragmentActivity {
	private static final int CONTENT_VIEW_ID = 3000;
	/**
	 * Request code for the room editor; onActivityResult refreshes only for this code.
	 */
	private static final int ROOM_FINISH = 1000;

	private ManageRoomListFragment mManageRoomListFragment;
	private FrameLayout mContentLayout;
	private String mServerUrl;
	private ArrayList<Room> mRoomList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);

		mContentLayout = (FrameLayout) findViewById(R.id.frag_container);
		mContentLayout.setId(CONTENT_VIEW_ID);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mServerUrl = extras.getString("intent_extra_server_url");
		}

		// Set even when no extras arrived, in which case null is stored.
		IntentHelper.getInstance().setServerUrl(mServerUrl);

		if (savedInstanceState == null) {
			mManageRoomListFragment = ManageRoomListFragment.newInstance();
			mManageRoomListFragment.setManageRoomListFragmentListener(mManageRoomsFragmentListener);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(CONTENT_VIEW_ID, mManageRoomListFragment);
			fragmentTransaction.commit();
		} else {
			// The restored fragment is looked up by the container id and given this instance's
			// listener.
			mManageRoomListFragment = (ManageRoomListFragment)getSupportFragmentManager().findFragmentById(CONTENT_VIEW_ID);			
			mManageRoomListFragment.setManageRoomListFragmentListener(mManageRoomsFragmentListener);
		}
	}

	private ManageRoomListFragment.ManageRoomListFragmentListener mManageRoomsFragmentListener = new ManageRoomListFragment.ManageRoomListFragmentListener() {
		@Override
		public void onSelectRoom(Room pRoom) {
			// mRoomList is whatever onLoadRooms last reported, and it is null until the fragment
			// has reported at least once.
			IntentHelper.getInstance().setRoomList(mRoomList);
			IntentHelper.getInstance().setRoom(pRoom);

			Intent intent = new Intent(ManageRoomListActivity.this, ManageRoomActivity.class);
			// The action string is what tells ManageRoomActivity to edit rather than create.
			intent.setAction("action_edit_room");

			startActivityForResult(intent, ROOM_FINISH);
		}

		@Override
		public void onCreateRoom(Room pRoom) {
			IntentHelper.getInstance().setRoomList(mRoomList);
			IntentHelper.getInstance().setRoom(pRoom);

			Intent intent = new Intent(ManageRoomListActivity.this, ManageRoomActivity.class);
			// Same hand-off as onSelectRoom; only the action string differs.
			intent.setAction("action_create_room");

			startActivityForResult(intent, ROOM_FINISH);
		}

		@Override
		public void onError(int resultCode, String alertTitle, String message) {
			gwServerRequestHasEncounteredError(resultCode, alertTitle, message);
		}

		@Override
		public void onLoadRooms(ArrayList<Room> pRoomList) {
			// Kept so that the next editor launch can hand the list on through IntentHelper.
			mRoomList = pRoomList;
		}

		@Override
		public void onBack() {
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful save refreshes. A 401 in the child (result 2000) ends this screen too.
		if (requestCode == ROOM_FINISH && resultCode == RESULT_OK) {
			mManageRoomListFragment.refresh();
		} else if (resultCode == 2000) {
			gwServerRequestHasEncounteredError(401, null, null);
		}
	}

	private void gwServerRequestHasEncounteredError(int resultCode, String alertTitle, String message) {
		switch (resultCode) {
			// HTTP 401 Unauthorized
			case 401: {
				// 2000 is also the value this class's onActivityResult recognises from its child,
				// so a 401 in the room screens unwinds them one by one.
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
						// OK closes this screen as well.
						finish();
					}
				});
				alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// If android's search key is pressed...
						if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
							return true;
						// Every key other than the first search press is left to default handling.
						return false;
					}
				});
				alert.show();
			}
		}
	}
}
