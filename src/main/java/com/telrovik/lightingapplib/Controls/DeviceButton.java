/*
 * A button that shows a downloaded icon, tinted white, above its text. The icon's alpha comes from
 * a state string. Each URL's bitmap is fetched once in the background and cached in two static
 * maps shared by all instances: normalMap holds the download and selectedMap a white copy, and the
 * selected state picks between them. setImageUrl starts the fetch, setSelected and setState redraw
 * from the cache, and clearCache empties the maps for all buttons.
 */
package com.telrovik.lightingapplib.Controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import com.telrovik.util.Utils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class DeviceButton extends Button {

	/**
	 * Keyed by image URL and shared by every DeviceButton. Entries stay until clearCache.
	 */
	private static Map<String, Bitmap> normalMap = new HashMap<String, Bitmap>();
	private static Map<String, Bitmap> selectedMap = new HashMap<String, Bitmap>();
    
    /**
     * These dp sizes are scaled to pixels by the screen density. Field initializers run after the
     * super constructor, so resources are available here.
     */
    private final float DEVICEICONPADDING = (5 * (getResources().getDisplayMetrics().density));
	private final float DEVICEICONHEIGHT = (100 * (getResources().getDisplayMetrics().density));
	private final float DEVICEICONWIDTH = (150 * (getResources().getDisplayMetrics().density));
    
	private DownloadTask downloadTask;
	private String imageUrl;
	private String state;

	public DeviceButton(Context context) {
		super(context);

		initView();
	}
	
	public DeviceButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}
	
	public DeviceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView();
	}
	
	private void initView() {

		downloadTask = null;
		imageUrl = "";

		setPadding(6, 6, 6, 6);
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		
		updateDrawable();
	}
	
	public void setState(String pState) {
		state = pState;
		
		updateDrawable();
	}
	
	public void setImageUrl(String pImageUrl) {
		
		if (pImageUrl == null || pImageUrl.length() == 0)
			return;
		
		// The same URL, ignoring case, is a no-op, so rebinding a button to its current icon
		// neither clears nor reloads it.
		if (imageUrl.compareToIgnoreCase(pImageUrl) == 0) 
			return;
		
		imageUrl = pImageUrl;
		
        Log.d("DeviceButton", pImageUrl);

		// Removes the previous icon, so a stale image does not show while the new one loads.
		setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		
		// If both maps already hold this URL, the icon is drawn now without a download.
		if (normalMap.get(imageUrl) != null && selectedMap.get(imageUrl) != null ) {

			updateDrawable();

		} else {
			
			downloadTask = new DownloadTask();
			
			// Parallel execution honeycomb and above
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				downloadTask.execute();
			}

		}
	}
	
	public static void clearCache() {
		
		normalMap.clear();
		selectedMap.clear();
	}
	
	private void updateDrawable() {
		
		Bitmap bmp  = null;
		
		if (isSelected()) {
			bmp = selectedMap.get(imageUrl);
		} else {
			bmp = normalMap.get(imageUrl);
		}
		
		// Nothing is drawn until a bitmap is cached for the URL and setState has been called.
		// State "1" gives full alpha, and anything else gives 65.
		if (bmp != null && state != null) {

			// Both maps' bitmaps pass through this conversion, so the icon renders as a white
			// silhouette whether or not the button is selected.
			bmp = createInvertedBitmap(bmp);

			Drawable deviceDrawable = new BitmapDrawable(bmp);

			if (state.compareTo("1") == 0) {
				deviceDrawable.setAlpha(255);
			} else {
				deviceDrawable.setAlpha(65);
			}

			// Bounds run from the padding to the full width and height. At density 2 that is 10,10
			// to 300,200, giving a 290×190 px icon.
			deviceDrawable.setBounds(new Rect(((int)DEVICEICONPADDING), ((int)DEVICEICONPADDING), ((int)DEVICEICONWIDTH), ((int)DEVICEICONHEIGHT)));

			setCompoundDrawables(null, deviceDrawable, null, null);
		}
	}
	

	
	/**
	 * doInBackground reads the imageUrl field when it runs, and onPostExecute reads it again when
	 * it caches the result.
	 */
	private class DownloadTask extends AsyncTask<Void, Void, Void> {

		Bitmap bmp = null;
		
		protected Void doInBackground(Void... params) {
			try {
				bmp = Utils.getBitmapFromURL(imageUrl);
			} catch (Exception e) {
				Log.e("GreenWave", "DeviceButton::DownloadTask::doInBackground: " + e.toString());
			}
       return null;
	   }
	
	   protected void onPostExecute(Void result) {
		   
			try {
				super.onPostExecute(result);
				
				if (bmp != null) {
					// The cache is filled in onPostExecute, which AsyncTask runs on the main
					// thread.
					normalMap.put(imageUrl, bmp);
					selectedMap.put(imageUrl, createInvertedBitmap(bmp));
					
					updateDrawable();
				}
			} catch (Exception e) {
				Log.e("GreenWave", "DeviceButton::DownloadTask::onPostExecute: " + e.toString());
			}
	   }
	}
	
	/**
	 * Keeps each pixel's alpha and sets its colour to white, giving a white silhouette of the
	 * source shape at the same size.
	 */
	private Bitmap createInvertedBitmap(Bitmap srcBitmap) {
		int[] pixels = new int[srcBitmap.getWidth() * srcBitmap.getHeight()];
		srcBitmap.getPixels(pixels, 0, srcBitmap.getWidth(), 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
		
		Bitmap destBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		
		for (int i = 0; i < pixels.length; i++) {
			int alpha = Color.alpha(pixels[i]);
			pixels[i] = Color.argb(alpha, 255, 255, 255);
		}
		
		destBitmap.setPixels(pixels, 0, srcBitmap.getWidth(), 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
		
		return destBitmap;
	}
}
