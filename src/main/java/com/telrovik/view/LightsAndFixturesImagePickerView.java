/*
 * An image-picker panel inflated from a layout that starts hidden and hands control to other views
 * of the LightsAndFixturesActivity given through setDelegate. A back-button click hides it and
 * shows the activity's icon chooser. An icon-button click stores the button's tag in
 * selectedIndex, then shows and refreshes the activity's light edit view before hiding.
 * setDelegate must run before any such click, because onClick reads the delegate without a null
 * check.
 */
package com.telrovik.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrovik.LightsAndFixturesActivity;
import com.telrovik.R;
import com.telrovik.util.Utils;

import java.io.File;

public class LightsAndFixturesImagePickerView extends LinearLayout implements View.OnClickListener, View.OnKeyListener {
	
	private ImageView mImageView;
	private LightsAndFixturesActivity delegate;
	public static final int PICK_FROM_CAMERA = 1;
	public static final int PICK_FROM_FILE = 2;
	public int selectedIndex;
	private Uri mImageCaptureUri;
	
	
	public LightsAndFixturesImagePickerView(Context context) {
		super(context);
		initView();
	}
	
	public LightsAndFixturesImagePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
	
	private void initView() {
		Log.d("GreenWave","LightsAndFixturesImagePickerView::initView");
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.imagepicker, this, true);
        
        // Points a camera capture intent at a file under external storage named from the current
        // time in milliseconds, then shows in the image view whatever BitmapFactory decodes from
        // that path.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        
        File file = new File(Environment.getExternalStorageDirectory(),
                "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
		
        mImageCaptureUri = Uri.fromFile(file);
        mImageView = (ImageView) findViewById(R.id.imagepic);
        
        try {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);

            Bitmap bit = BitmapFactory.decodeFile(mImageCaptureUri.getPath());
            mImageView.setImageBitmap(bit);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
        hide();
	}
	
	public void setDelegate(LightsAndFixturesActivity del) {
		delegate = del;
	}
	
	public boolean processTouchEvent(MotionEvent event) {

		return false;
	}
	
	@Override
	public void onClick(View v) {		
		Utils.playButtonClick(this.getContext());
		
		switch (v.getId()) {
			case R.id.backBtn:
				hide();
				delegate.lightsAndFixturesChooseIconView.show();
				break;
			case R.id.iconButton:
				// The tag must be an Integer, or the cast throws.
				selectedIndex = (Integer) v.getTag();
				delegate.lightEditView.show();
				delegate.lightEditView.refresh();
				hide();
				break;
		}
	}	
    
    public void show() {
		setVisibility(VISIBLE);
	}
	
	public void hide() {
		setVisibility(INVISIBLE);
	}
	
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean consumed = false;
		
		// Swallow D-pad navigation keys
		switch (keyCode) {
	        case KeyEvent.KEYCODE_DPAD_UP:
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        case KeyEvent.KEYCODE_DPAD_CENTER:
		    	consumed = true;
		    	break;
		}
		
		return consumed;
	}
	

}
