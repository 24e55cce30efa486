/*
 * A dialog with a vertical slider and on/off buttons that sets the dim level of either a whole
 * room or one device through GWServer. The caller must call setDelegate and setData before show,
 * because show reads the delegate's colour and the slider callbacks read the room view and room
 * data. show loads the title, the starting percentage and the target device index, where -1 means
 * the whole room. Dragging sends throttled level commands, and releasing the slider always sends a
 * final one, passes the level to the delegate and schedules a chart refresh. requestCompleted
 * turns a non-200 result into an error alert, and a failed device command also puts the slider
 * back to the last confirmed percentage.
 */
package com.telrovik.lightingapplib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrovik.GOPLib.GWDeviceSendCommand;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetInfoAll;
import com.telrovik.GOPLib.GWRoomSendCommand;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.util.Utils;

public class DimmerPopupDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, GWRequest.GWRequestEvent, DialogInterface.OnDismissListener  {

	private VerticalSeekBar vSeekBar;
	private TextView titleTextView;
	private Button closeButton;
	private Context mContext;
	/**
	 * Last level treated as confirmed; a failed device command restores the slider to this value.
	 */
	private int percentage;
	private MyLightsRoomView delegate;
	private boolean dragging = false;
	
	/**
	 * Minimum change in percentage points (strictly more than 10) between two level sends while
	 * dragging.
	 */
	private final long THRESHOLD = 10l;
	/**
	 * Minimum time in milliseconds (strictly more than 500) between two level sends while
	 * dragging.
	 */
	private final long DELAY_CHECK = 500l;
	
	/**
	 * Level and time of the last send, used as the throttling baseline in onProgressChanged.
	 */
	private int lastPercentage = 0;
	private long lastSentTime = 0;
	private GWRoomGetInfoAll.Response room;
    private MyLightsRoomView mylightsroomview;
    /**
     * Index into room.devices of the target device, or -1 to address the whole room.
     */
    private int selectedDeviceIndex;
    
    private Handler mHandler = new Handler();
    /**
     * Pending chart refresh, kept so a later release can cancel it before posting a new one.
     */
    private Runnable sendFinalCommand;
    
	
	public DimmerPopupDialog(Context context) {
		super(context, R.style.Dialog_Transparent_Theme);
		this.mContext = context;
		initView();	
		setOnDismissListener(this);
	}
	
	public void setDelegate(MyLightsRoomView del) {
		delegate = del;
	}
	
	/**
	 * The slider_bar image is rotated 90 degrees to serve as the vertical thumb. Left and right
	 * padding are each a third of the unrotated image height, so a 60 px high image gives 20 px on
	 * each side.
	 */
	private void initView(){
		setContentView(R.layout.dimmerpopup);	
		
		vSeekBar = (VerticalSeekBar) findViewById(R.id.vSeekBar);		
		vSeekBar.setOnSeekBarChangeListener(this);
		
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slider_bar);
		
		int padding = bitmapOrg.getHeight() / 3;
		
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		
		Bitmap thumb = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true); //rotates the image

		BitmapDrawable test = new BitmapDrawable(thumb);
       
        vSeekBar.setPadding(padding, 0, padding, 0);
        vSeekBar.setThumbOffset(0);
        vSeekBar.setThumb(test);
        
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		closeButton = (Button)findViewById(R.id.closeButton);
		closeButton.setOnClickListener(this);
		
		findViewById(R.id.powerOnButton).setOnClickListener(this);
		findViewById(R.id.powerOffButton).setOnClickListener(this);
		
		// The dialog starts closed; hide here dismisses it.
		hide();
	}
	
	public void show(String title, String subtitle, int percent, int selectedDeviceIndex) {
		titleTextView.setText(title == null ? "" : title);
		// Builds a drawable name from the delegate's colour id, so colorid 3 looks up "roombar3".
		int colorId = Utils.getDrawableResourceId(getContext(), "roombar" + delegate.colorid);
		titleTextView.setBackgroundResource(colorId);
		percentage = percent;
		vSeekBar.setProgressAndThumb(percentage);
		this.selectedDeviceIndex = selectedDeviceIndex;
		super.show();
	}
	
	@Override
	public void hide() {
		super.dismiss();
	}

	public int getPercentage() {
		return percentage;
	}
	
	public void setData(GWRoomGetInfoAll.Response data, MyLightsRoomView mylightsroomview) {
        room = data;
        this.mylightsroomview = mylightsroomview;
    }
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// Clamps the progress to 0..100, though the commands below send the raw getProgress value.
		int mProgress = Math.min(100, Math.max(0, progress));
		// Only send while dragging when enough time and level change have passed
		if ((fromUser || seekBar.isPressed()) && Math.abs(lastSentTime - System.currentTimeMillis()) > DELAY_CHECK && Math.abs(lastPercentage - mProgress) > THRESHOLD) {
			// With a baseline of 40% sent 600 ms ago, a move to 51 sends (a difference of 11) but
			// a move to 50 does not. A move inside 500 ms never sends, whatever the change.
			if (selectedDeviceIndex == -1) {
	            GWServer.instance().roomSendCommand(mylightsroomview.mListener,
	            		mylightsroomview.rid,
	            		"level",
	                    String.valueOf(seekBar.getProgress()), false);
			} else {
				deviceSendCommandLevel(selectedDeviceIndex, seekBar.getProgress());
				// Keeps the local room model in step with the level just sent, so later reads of
				// the device show it.
				room.devices.get(selectedDeviceIndex).level = String
                        .valueOf(seekBar.getProgress());
			}
		
			// The new baseline means the next drag send needs another 500 ms and more than 10
			// points of change.
			lastPercentage = mProgress;
			lastSentTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Resets the baseline at touch start, so the first drag send waits at least 500 ms and
		// more than 10 points.
		lastPercentage = seekBar.getProgress();
		lastSentTime = System.currentTimeMillis();
		
	}

	/**
	 * Sends the final level on every release without the throttle, so the resting position reaches
	 * the server even if the last drag steps were skipped.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
			
		dragging = true;
		if (selectedDeviceIndex == -1 ) {
			GWServer.instance().roomSendCommand(mylightsroomview.mListener,
		    		mylightsroomview.rid,
		    		"level",
		    		String.valueOf(seekBar.getProgress()), false);
			} else {
				if (dragging) {
					dragging = false;
				}
				deviceSendCommandLevel(selectedDeviceIndex, seekBar.getProgress());
				room.devices.get(selectedDeviceIndex).level = String.valueOf(seekBar.getProgress());
			}
		int progress = Math.min(100, Math.max(0, seekBar.getProgress()));
		// The delegate gets the clamped 0..100 value.
		delegate.setRoomDimmerLevel(progress);
		
		// Cancelling first means several releases within 3 seconds cause only one refresh, 3
		// seconds after the last release.
		if (sendFinalCommand != null) {
			mHandler.removeCallbacks(sendFinalCommand);
		}	
		
		sendFinalCommand = new Runnable() {		
			@Override
			public void run() {
				mylightsroomview.refreshChart();
			}
		};
		
		mHandler.postDelayed(sendFinalCommand, 3000);
	}

	@Override
	public void onClick(View v) {
		
		Utils.playButtonClick(GreenWaveApp.instance());
		
		int id = v.getId();
		
		if (id == R.id.closeButton) {
			hide();
		}
		
		else if (id == R.id.powerOnButton) {
			delegate.powerOnButtonClick();
		}
		
		else if (id == R.id.powerOffButton) {
			delegate.powerOffButtonClick();
		}
	}
	
	/**
	 * Needs setData to have been called and index to be valid in room.devices; the level goes to
	 * that device's did as a string.
	 */
	public void deviceSendCommandLevel(int index, int val) {
        GWServer.instance().deviceSendCommand(
        		mylightsroomview.mListener, room.devices.get(index).did, "level",
                String.valueOf(val));
    }

	/**
	 * A code of 200 commits the current slider value as the confirmed percentage; any other code
	 * moves the slider back to it.
	 */
	public void revertPercentage(int resultCode) {
		if (resultCode == 200) {
			percentage = vSeekBar.getProgress();
		} else {
			vSeekBar.setProgressAndThumb(percentage);
		}
	}
	
	@Override
	public void requestCompleted(GWRequest request) {
		if(request instanceof GWDeviceSendCommand) {
			if(request.resultCode != 200) {
				String alertTitle = mContext.getResources().getString(
                        R.string.alert_error_device_title);
                String message = mContext.getResources().getString(
                        R.string.alert_error_devicesendcommand_message);
                GreenWaveApp.instance().gwServerRequestHasEncounteredError(
                        request.resultCode, alertTitle, message,
                        this.getContext());
                // Only device commands roll back the slider; a failed room command below only
                // shows the alert.
                vSeekBar.setProgressAndThumb(percentage);
			} else {
				percentage = vSeekBar.getProgress();
			}
		
		}
		
		if(request instanceof GWRoomSendCommand) {
			if(request.resultCode != 200) {
				String alertTitle = mContext.getResources().getString(
                        R.string.alert_error_device_title);
                String message = mContext.getResources().getString(
                        R.string.alert_error_roomsendcommand_message);
                GreenWaveApp.instance().gwServerRequestHasEncounteredError(
                        request.resultCode, alertTitle, message,
                        this.getContext());
			}
		}
	}

	
	public boolean isShown() {
		return isShowing();
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
	}

}
