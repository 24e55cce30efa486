/*
 * Shows a floating overlay with a vertical slider that sets one device's dim level. The
 * constructor builds the overlay window parameters, initializes the server and starts a login
 * whose callbacks set isLogin; level commands go out only while it is true. show() re-adds the
 * view with a title, a room color bar and a starting level. Slider moves are throttled and sent as
 * "level" commands. dismiss() saves the last level locally, removes the window and refreshes
 * stored scene and room data. A layout listener scales and rotates the slider thumb bitmap to fit
 * the bar's width.
 */
package com.telrovik.myhomewidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrovik.GOPLib.GWDeviceSendCommand;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWSceneGetList;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.contentprovider.MHDatas;
import com.telrovik.contentprovider.MHDeviceData;
import com.telrovik.contentprovider.SCDatas;
import com.telrovik.lightingapplib.Config;
import com.telrovik.lightingapplib.GreenWaveApp;
import com.telrovik.lightingapplib.R;
import com.telrovik.lightingapplib.VerticalSeekBar;
import com.telrovik.receiver.ConvenientLogin;
import com.telrovik.receiver.GOPWorker;
import com.telrovik.util.Utils;

import java.util.List;

public class MyHomeWidgetDimmerPopup implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, GWRequest.GWRequestEvent, View.OnTouchListener, ConvenientLogin.LoginCallback
{
	// Title bar backgrounds, indexed by room color
	private Integer[] roomHeaderBarIds = {
			R.drawable.roombar0,
			R.drawable.roombar1,
			R.drawable.roombar2,
			R.drawable.roombar3,
			R.drawable.roombar4,
			R.drawable.roombar5,
			R.drawable.roombar6,
			R.drawable.roombar7,
			R.drawable.roombar8,
			R.drawable.roombar9,
			};
		
	private WindowManager.LayoutParams params;
	private WindowManager windowManager;

	private View mainLayout;
	private TextView titleTextView;
	private Button closeButton;
	private VerticalSeekBar vSeekBar;

	
	private int percentage;
	private int roomColorId;
	private String deviceId;
	
	private Context mContext;
	
	/**
	 * Minimum change in percentage points, exclusive, for a send during a drag: from 40, a move to
	 * 66 is sent but a move to 65 is not.
	 */
	private static final long THRESHOLD = 25l;
	/**
	 * Minimum milliseconds, exclusive, since the last send or touch start before another send
	 * during a drag.
	 */
	private static final long DELAY_CHECK = 500l;
	
	/**
	 * Last level sent or tracked; dismiss stores this value.
	 */
	private int lastPercentage;
	private long lastSentTime = 0l;
	
	/**
	 * Set only by the login callbacks; while false, level commands are dropped.
	 */
	private boolean isLogin = false;

	public MyHomeWidgetDimmerPopup(Context context) {
		mContext = context;
		// FLAG_NOT_TOUCH_MODAL passes touches outside the view to the windows behind, and
		// FLAG_WATCH_OUTSIDE_TOUCH delivers them as ACTION_OUTSIDE so onTouch can dismiss.
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT, 
				WindowManager.LayoutParams.FILL_PARENT, 
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
		        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		GWServer.instance().init(mContext, Config.instance().getServerUrl());
		ConvenientLogin.instance().login(this);

		initView();
	}

	private void initView() {
		mainLayout = LayoutInflater.from(mContext).inflate(R.layout.myhomedevicewidgetdimmerpopup, null);
		mainLayout.setOnTouchListener(this);

		vSeekBar = (VerticalSeekBar) mainLayout.findViewById(R.id.vSeekBar);
		vSeekBar.setOnSeekBarChangeListener(this);
		
		final Bitmap bitmapOrg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.slider_bar);
		ViewTreeObserver vto = mainLayout.getViewTreeObserver();
		// The listener is never removed, so the thumb is rebuilt on every layout pass.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				float density = mContext.getResources().getDisplayMetrics().density;
				// Dividing by density and then multiplying back gives the view's pixel size
				// despite the names: a width of 240 px at density 2 gives 120, then 240 again.
				float wpx = vSeekBar.getWidth() / density;
				float hpx = vSeekBar.getHeight() / density;
			
				int widthDp = (int)(wpx*density);
				int heightDp = (int)(hpx*density);
				// Before the first measured layout the width is 0, so the thumb is left unchanged.
				if (widthDp > 0) {
					Bitmap bitmap = getResizedBitmap(bitmapOrg, widthDp);

					Matrix m = new Matrix();
					m.postRotate(90);
					
					// Crops the scaled bitmap to the bar's width and rotates it 90 degrees with
					// filtering.
					Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, widthDp, bitmap.getHeight(), m, true);
					BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bmp);
					// Pads both ends by half of the unrotated scaled bitmap's height.
					int padding = bitmap.getHeight()/2;
					vSeekBar.setPadding(padding, 0, padding, 0);
					vSeekBar.setThumbOffset(0);
					bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
					vSeekBar.setThumb(bitmapDrawable);
					vSeekBar.onSizeChanged(widthDp, heightDp, 0, 0);
					vSeekBar.invalidate();
				}
			}
		});

		titleTextView = (TextView) mainLayout.findViewById(R.id.titleTextView);
		
		closeButton = (Button) mainLayout.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(this);
	}
	
	/**
	 * Scales uniformly so the width becomes newWidth while the aspect ratio is kept: a 50x200
	 * bitmap scaled to width 100 has ratio 0.25, target height 400, and both scale factors are 2.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float ratio = (float)width / (float)height;
		
		float scaleWidth = (float) newWidth;
		float scaleHeight = scaleWidth / ratio;
		
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth / width, scaleHeight / height);
	    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	    return resizedBitmap;
	}	

	public int getPercentage() {
		return this.percentage;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Clamps the level to 0..100.
		progress = Math.min(100, Math.max(0, progress));
		
		// Both limits must be exceeded. Drag moves in between are skipped, and the release in
		// onStopTrackingTouch sends the final value.
		if(Math.abs(lastSentTime-System.currentTimeMillis())>DELAY_CHECK && Math.abs(lastPercentage-progress)>THRESHOLD) {
			sendLevelDeviceCommand(progress);
			lastPercentage = progress;
			lastSentTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Restarts both baselines, so the first send during the drag needs more than 500 ms and a
		// change of more than 25 points from the starting position.
		lastPercentage = seekBar.getProgress();
		lastSentTime = System.currentTimeMillis();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		lastPercentage = seekBar.getProgress();
		// The release value is always sent, whatever the throttle, as long as the login has
		// succeeded.
		sendLevelDeviceCommand(seekBar.getProgress());
	}
	
	/**
	 * Moves the slider back to the level passed to the last show, without sending anything.
	 */
	public void revertPercentage() {
		vSeekBar.setProgressAndThumb(percentage);
	}

	private void sendLevelDeviceCommand(int progress) {
		progress = Math.min(100, Math.max(0, progress));
		// The level is sent as a decimal string; the result comes back through requestCompleted.
		if(isLogin) GWServer.instance().deviceSendCommand(this, deviceId, "level", ""+progress);
	}
	
	@Override
	public void onClick(View v) {
		Utils.playButtonClick(mContext);

		int id = v.getId();
		if (id == R.id.closeButton) {
			dismiss();
		} else if (id == R.id.powerOnButton) {
		} else if (id == R.id.powerOffButton) {
		}
	}

	@Override
	public void loginError() {
		isLogin = false;
	}

	@Override
	public void loginSucess() {
		isLogin = true;
	}

	@Override
	public void loginRequestDeviceRegistration() {
		isLogin = false;
		dismiss();
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public void requestCompleted(GWRequest request) {

		if (request instanceof GWDeviceSendCommand) {
			if (request.resultCode != 200) {
				String alertTitle = mContext.getResources().getString(R.string.alert_error_device_title);
				String message = mContext.getResources().getString(R.string.alert_error_devicesendcommand_message);
				// Failures go to the app-wide error handler; successful results are not reported.
				GreenWaveApp.instance().gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, mContext);
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			dismiss();
		}
		
		// Returning false leaves the event unconsumed.
		return false;
	}
	
	public void show(String title, String description, int resId, int percentage, String mHomeDeviceId) {
		try {
			// Removes any earlier attachment so the view is not added twice; when the view is not
			// attached, the exception is caught and printed.
			windowManager.removeView(mainLayout);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		this.roomColorId = resId;
		this.deviceId = mHomeDeviceId;
		this.percentage = percentage;
		this.lastPercentage = percentage;

		titleTextView.setText((title!=null)?title:"");
		// resId indexes roomHeaderBarIds, so it must be between 0 and 9.
		titleTextView.setBackgroundResource(roomHeaderBarIds[roomColorId]);
		vSeekBar.setProgressAndThumb(percentage);
		windowManager.addView(mainLayout, params);
	}
	
	public void dismiss() {
		// Stores the last sent or tracked level, or the shown starting percentage when the slider
		// was not moved, in the local device data.
		MHDeviceData.updateLevel(mContext, deviceId, lastPercentage);
        
		try {
			windowManager.removeView(mainLayout);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		// Reloads the scene and room lists, replacing the stored items on success; an error leaves
		// the stored data as it was.
		GOPWorker gopWorker = new GOPWorker();
		gopWorker.refresh(mContext, new GOPWorker.OnRefreshFinish() {
			
			@Override
			public void onSceneRefreshFinish(
					List<GWSceneGetList.Response.Scene> datas) {
				SCDatas.clearItems(mContext);
				SCDatas.addAllItems(mContext, datas);
			}
			
			@Override
			public void onSceneRefreshEror() {
				
			}
			
			@Override
			public void onMyHomeRefreshFinish(
					List<GWRoomGetCarousel.Response.Room> datas) {
				MHDatas.clearItems(mContext);
				MHDatas.addAllItems(mContext, datas);
			}
			
			@Override
			public void onMyHomeRefreshError() {
				
			}
		});
		
		
	}
}
