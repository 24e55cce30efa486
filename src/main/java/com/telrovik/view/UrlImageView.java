/*
 * Shows an image fetched over HTTP from a URL, keeping downloaded bitmaps in one static map that
 * every instance shares, keyed by URL. setImageUrl either draws straight from that map or starts a
 * DownloadTask, whose background step fetches and decodes the image; its UI-thread step stores the
 * result in the map and calls updateDrawable. updateDrawable and showWhiteInvertedBitmap may paint
 * the cached bitmap as a white silhouette; the cache itself only ever holds the original bitmap.
 * The static helpers build the server's image URLs and let other code fill or empty the cache.
 */
package com.telrovik.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.telrovik.GOPLib.ThreadSafeHttpClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("NewApi")
public class UrlImageView extends ImageView {

    private DownloadTask downloadTask;
    private String imageUrl;
    public boolean invertToWhite;
    public static final String LOGTAG = "UrlImageView";
    /**
     * Entries stay until clearCache; lookups use the exact URL string, while setImageUrl compares
     * URLs ignoring case.
     */
    private static Map<String, Bitmap> imageMap = new HashMap<String, Bitmap>();
	public DefaultHttpClient client;
    
	// Keeps each pixel's alpha and paints it white, so the image becomes a white silhouette
	private Bitmap createInvertedBitmap(Bitmap srcBmp, boolean invertToWhite) 
	{
		// When false, the source bitmap itself is returned and no copy is made.
		if (invertToWhite)
		{
			int A;
			int pixelColor;
			int height = srcBmp.getHeight();
			int width = srcBmp.getWidth();
			int pixels [] = new int [height * width];
			
			srcBmp.getPixels(pixels, 0, srcBmp.getWidth(), 0, 0, srcBmp.getWidth(), srcBmp.getHeight());
			Bitmap bmOut = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), Bitmap.Config.ARGB_8888);
			for (int i = 0; i < pixels.length; i++)
			{
				pixelColor = pixels[i];
				A = Color.alpha(pixelColor);
				// Example: a half-transparent red pixel, argb(128,255,0,0), becomes
				// argb(128,255,255,255).
				pixels[i] = Color.argb(A, 255, 255, 255);
			}
			bmOut.setPixels(pixels, 0, srcBmp.getWidth(), 0, 0, srcBmp.getWidth(), srcBmp.getHeight());
			return bmOut;
		} else {
			return srcBmp;
		}
	}
	
    public UrlImageView(Context context) {
        super(context);
        initView();
    }

    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public static String downloadImageUrl(String serverURL, String token, String did){
    	String iconURL = null;
		// A null or empty server or device id yields null; token is not checked, and String.format
		// writes a null token as the text "null".
		if (serverURL != null && serverURL.length() != 0 && did != null && did.length() != 0) {
			String stringConst1 = "gwr/gop.php?fmt=image&cmd=DeviceGetImage&data=";
			String fieldsPart1 = "<gip><token>";
			String fieldsPart2 = token;
			String fieldsPart3 = "</token><did>";
			String fieldsPart4 = did;
			String fieldsPart5 = "</did></gip>";
			String fields = String.format("%s%s%s%s%s", fieldsPart1, fieldsPart2, fieldsPart3, fieldsPart4, fieldsPart5);			
			iconURL = String.format("%s%s", serverURL, stringConst1);
			try {
				// Encoding turns the XML into a query value, e.g. "<gip>" becomes "%3Cgip%3E"; if
				// it fails, the URL is returned without its data part.
				String encodedurl = URLEncoder.encode(fields, "ISO-8859-1");
				iconURL = String.format("%s%s", iconURL, encodedurl);
			}
			catch (Exception e) {
				Log.e(LOGTAG, "UrlImageView::downloadImageUrl " + e.toString());
			}
		}
		return iconURL;
    }

    /**
     * Unlike downloadImageUrl, nothing is checked here, so a null serverURL gives a URL starting
     * with "null".
     */
    public static String downloadSceneImageUrl(String serverURL, String token, String sid){
    	String stringConst1 = "gwr/gop.php?fmt=image&cmd=SceneGetImage&data=";
		String fieldsPart1 = "<gip><token>";
		String fieldsPart2 = token;
		String fieldsPart3 = "</token><sid>";
		String fieldsPart4 = sid;
		String fieldsPart5 = "</sid></gip>";
		String fields = String.format("%s%s%s%s%s", fieldsPart1, fieldsPart2, fieldsPart3, fieldsPart4, fieldsPart5);			
		String iconURL = String.format("%s%s", serverURL, stringConst1);
		try {
			String encodedurl = URLEncoder.encode(fields, "ISO-8859-1");
			iconURL = String.format("%s%s", iconURL, encodedurl);
		}
		catch (Exception e) {
			Log.e(LOGTAG, "UrlImageView::downloadSceneImageUrl " + e.toString());
		}
		return iconURL;
    }
    
    public static void updateImageCache(Bitmap image, String imageUrl) {
    	if (imageUrl != null && imageUrl.length() != 0 && image != null) {
    		imageMap.put(imageUrl, image);
    	}
    }
    
    public void setImageUrl(final String imageUrl, boolean inverttowhite) {
    	// The flag is set before the lookup, but a call with the current URL returns early, so a
    	// changed flag is not drawn until the next redraw.
    	invertToWhite = inverttowhite;
    	setImageUrl(imageUrl);
    }
    
    public void setImageUrl(final String imageUrl) {
    	if (imageUrl != null && imageUrl.length() != 0)    		
    	{
	        // this.imageUrl is never null here, because initView and the empty-URL branch set it
	        // to "".
	        if(this.imageUrl.compareToIgnoreCase(imageUrl) == 0) return;
	        this.imageUrl = imageUrl;
	        // Clears the old picture so it does not stay visible while a new image downloads.
	        setImageDrawable(null);
	        if(imageMap.get(imageUrl) != null) {
	            if(downloadTask != null) downloadTask.cancel(true);
	            updateDrawable();
	        } else {
                if(downloadTask != null) downloadTask.cancel(true);
                downloadTask = new DownloadTask();
                // On API 11 and above execute() runs tasks one after another, so the thread pool
                // is named to let several views download at once.
                if(Build.VERSION.SDK_INT >= 11)  
                	downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                else
                	downloadTask.execute(new Void[0]);            
	        }
    	} else {
    		this.imageUrl = "";
    		if(downloadTask != null) downloadTask.cancel(true);
	        setImageDrawable(null);
    	}
    }

    private void initView() {
        downloadTask = null;
        imageUrl = "";
    }

    public static void clearCache() {
        imageMap.clear();
    }
    
    /**
     * Only resets the remembered URL, so the next setImageUrl with the same URL loads again; the
     * drawable and any running task are left as they are.
     */
    public void clearImageUrl() {
    	imageUrl = "";
    }

    private class DownloadTask extends AsyncTask<Void, Void, Void> {
        Bitmap bmp = null;
        @Override
        protected Void doInBackground(Void... params) {
            try
            {
            	client = (DefaultHttpClient) ThreadSafeHttpClient.getNewHttpClient();
            	// Reads the view's imageUrl field as it is when the task runs.
            	HttpGet get = new HttpGet(imageUrl);
            	HttpResponse resp = client.execute(get);
            	// decodeStream gives null for data it cannot decode, which onPostExecute then
            	// skips.
            	bmp = BitmapFactory.decodeStream(resp.getEntity().getContent());
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            	Log.e("GreenWave", "UrlImageView::DownloadTask::doInBackground: " + e.toString());
            }
            return null; 
        }

        @Override
        protected void onPostExecute(Void result) {
        	try
            {
        		super.onPostExecute(result);
            	// A task cancelled with cancel(true) gets onCancelled instead of onPostExecute, so
            	// a replaced download never reaches this point.
            	if(bmp != null){
            		imageMap.put(imageUrl, bmp);
            		updateDrawable();
            	}
            }
        	catch (Exception e)
            {
            	Log.e("GreenWave", "UrlImageView::DownloadTask::onPostExecute: " + e.toString());     	
            }
        }
    }
    
    private void updateDrawable() {
        Bitmap bmp = imageMap.get(imageUrl);
        if(bmp != null){
        	if (invertToWhite)
        	{
        		// A new white copy is built on each call.
        		Bitmap newbmp = createInvertedBitmap(bmp, true);
        		setImageBitmap(newbmp);
        	} else {
        		setImageBitmap(bmp);
        	}
        }
    }
    
    /**
     * true always draws white, whatever invertToWhite holds; false redraws through updateDrawable,
     * which still follows invertToWhite.
     */
    public void showWhiteInvertedBitmap(boolean includeInvert) {
    	if (includeInvert)
    	{
    		Bitmap srcbmp = imageMap.get(imageUrl);
    		if(srcbmp != null){
    			Bitmap newbmp = createInvertedBitmap(srcbmp, true);
    			setImageBitmap(newbmp);
    		}
    	} else {
    		updateDrawable();
    	}
    }
}
