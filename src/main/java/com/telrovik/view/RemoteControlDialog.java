/*
 * Shows a full-screen dialog where the user toggles four remote-control groups, and reports the
 * selection as a sorted, comma-separated string. The caller stores the current selection with
 * setRcGroup, registers a listener, then calls show, which repaints the four group icons from that
 * string. Each tap on a group layout flips that group in or out of mRcGroup, updates its icon and
 * passes the new string to the listener at once. The back and done buttons both just cancel the
 * dialog.
 */
package com.telrovik.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telrovik.R;
import com.telrovik.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class RemoteControlDialog extends Dialog implements View.OnClickListener {

	/**
	 * Receives selection changes; onSelectRemoteControl gets the whole current group string after
	 * every group tap, not just the tapped group.
	 */
	public interface OnSelectRemoteControlListener {
		public void onSelectRemoteControl(String rcGroup);
		public void onCancelRemoteControl();
	}
	
	private final String GROUP_1 = "1";
	private final String GROUP_2 = "2";
	private final String GROUP_3 = "3";
	private final String GROUP_4 = "4";
	
	/**
	 * Comma-separated group ids such as "1,3". It may be null until refresh turns it into an empty
	 * string, and every group tap rewrites it in sorted order.
	 */
	private String mRcGroup;
	
	private FrameLayout mGroup1Layout;
	private FrameLayout mGroup2Layout;
	private FrameLayout mGroup3Layout;
	private FrameLayout mGroup4Layout;
	
	private ImageView mGroup1ImgView;
	private ImageView mGroup2ImgView;
	private ImageView mGroup3ImgView;
	private ImageView mGroup4ImgView;
	
	private OnSelectRemoteControlListener mOnSelectRemoteControlListener;
	
	private Button backBtn;
	private Button doneBtn;
	
	/**
	 * Zero-based index of the last tapped group, from 0 for group 1 to 3 for group 4; it stays
	 * null until a group is tapped.
	 */
	public Integer selectedIndex;

	/**
	 * pLayout must contain views with ids backBtn, doneBtn, group1Layout to group4Layout and
	 * group1Img to group4Img; the constructor wires click listeners on the buttons and the four
	 * group layouts straight away.
	 */
	public RemoteControlDialog(Context context, int pLayout) {
		super(context, R.style.fullScreenDialog);
		setContentView(pLayout);
		
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		doneBtn = (Button) findViewById(R.id.doneBtn);
		doneBtn.setOnClickListener(this);
		
		mGroup1Layout = (FrameLayout) findViewById(R.id.group1Layout);
		mGroup2Layout = (FrameLayout) findViewById(R.id.group2Layout);
		mGroup3Layout = (FrameLayout) findViewById(R.id.group3Layout);
		mGroup4Layout = (FrameLayout) findViewById(R.id.group4Layout);
		
		mGroup1ImgView = (ImageView) findViewById(R.id.group1Img);
		mGroup2ImgView = (ImageView) findViewById(R.id.group2Img);
		mGroup3ImgView = (ImageView) findViewById(R.id.group3Img);
		mGroup4ImgView = (ImageView) findViewById(R.id.group4Img);
		
		mGroup1Layout.setOnClickListener(this);
		mGroup2Layout.setOnClickListener(this);
		mGroup3Layout.setOnClickListener(this);
		mGroup4Layout.setOnClickListener(this);
	}

	public void onClick(View v) {
		Utils.playButtonClick(getContext());

		int id = v.getId();
		
		if (id == R.id.backBtn || id == R.id.doneBtn) {
			cancel();
		} else if (id == R.id.group1Layout || id == R.id.group2Layout || id == R.id.group3Layout || id == R.id.group4Layout) {
			// Splits the current string into a mutable list so the tapped group can be added or
			// removed. An empty mRcGroup yields a single empty entry, which the join loop below
			// drops.
			ArrayList<String> rcgroups = new ArrayList<String>(Arrays.asList(mRcGroup.split(",")));
			
			if (id == R.id.group1Layout) {
				selectedIndex = 0;
				
				// Presence is tested on the raw string with contains, so a tap toggles: a selected
				// group is removed and its icon dimmed, and an absent one is appended and
				// highlighted.
				if (mRcGroup.contains(GROUP_1)) {
					rcgroups.remove(GROUP_1);
					mGroup1ImgView.setBackgroundResource(R.drawable.remote_deselected);	
				} else {
					rcgroups.add(GROUP_1);
					mGroup1ImgView.setBackgroundResource(R.drawable.remote_selected);
				}
			} else if (id == R.id.group2Layout) {
				selectedIndex = 1;
				
				if (mRcGroup.contains(GROUP_2)) {
					rcgroups.remove(GROUP_2);
					mGroup2ImgView.setBackgroundResource(R.drawable.remote_deselected);	
				} else {
					rcgroups.add(GROUP_2);
					mGroup2ImgView.setBackgroundResource(R.drawable.remote_selected);
				}
			} else if (id == R.id.group3Layout) {
				selectedIndex = 2;
				
				if (mRcGroup.contains(GROUP_3)) {
					rcgroups.remove(GROUP_3);
					mGroup3ImgView.setBackgroundResource(R.drawable.remote_deselected);	
				} else {
					rcgroups.add(GROUP_3);
					mGroup3ImgView.setBackgroundResource(R.drawable.remote_selected);
				}
			} else if (id == R.id.group4Layout) {
				selectedIndex = 3;
				
				if (mRcGroup.contains(GROUP_4)) {
					rcgroups.remove(GROUP_4);
					mGroup4ImgView.setBackgroundResource(R.drawable.remote_deselected);	
				} else {
					rcgroups.add(GROUP_4);
					mGroup4ImgView.setBackgroundResource(R.drawable.remote_selected);
				}
			}
			
			boolean firstElement = true;
			StringBuilder sb = new StringBuilder();
			
			// Sorting makes the result independent of tap order: with mRcGroup "3,1" and a tap on
			// group 2, the list [3, 1, 2] becomes [1, 2, 3] and the string becomes "1,2,3".
			Collections.sort(rcgroups);
			
			for(String rcg:rcgroups) {
				// skip empty entries left over from splitting
				if (rcg.length() == 0) continue;
				if (firstElement == true) {
					firstElement = false;
				} else {
					sb.append(",");
				}
				sb.append(rcg);
			}
			
			// Stored before the listener call so the dialog and the caller hold the same string;
			// the listener must have been set before any group tap.
			mRcGroup = sb.toString();
			mOnSelectRemoteControlListener.onSelectRemoteControl(mRcGroup);
		}
	}

	public void setOnSelectRemoteControlListener(OnSelectRemoteControlListener pOnSelectRemoteControlListener) {
		mOnSelectRemoteControlListener = pOnSelectRemoteControlListener;
	}
	
	public void setRcGroup(String pRcGroup) {
		mRcGroup = pRcGroup;
	}
	
	/**
	 * Repaints after showing so the icons match whatever setRcGroup stored before this call.
	 */
	public void show() {
		super.show();		
		refresh();
	}
	
	/**
	 * Resets all four icons to deselected, then highlights each group whose id occurs in mRcGroup;
	 * a null selection becomes an empty string, so nothing is highlighted.
	 */
	public void refresh() {
		mGroup1ImgView.setBackgroundResource(R.drawable.remote_deselected);
		mGroup2ImgView.setBackgroundResource(R.drawable.remote_deselected);
		mGroup3ImgView.setBackgroundResource(R.drawable.remote_deselected);
		mGroup4ImgView.setBackgroundResource(R.drawable.remote_deselected);
		
		if (mRcGroup == null) mRcGroup = "";
		
		if (mRcGroup.contains(GROUP_1)) {
			mGroup1ImgView.setBackgroundResource(R.drawable.remote_selected);	
		} 
		
		if (mRcGroup.contains(GROUP_2)) {
			mGroup2ImgView.setBackgroundResource(R.drawable.remote_selected);	
		} 
		
		if (mRcGroup.contains(GROUP_3)) {
			mGroup3ImgView.setBackgroundResource(R.drawable.remote_selected);	
		} 
		
		if (mRcGroup.contains(GROUP_4)) {
			mGroup4ImgView.setBackgroundResource(R.drawable.remote_selected);	
		} 
	}
}
