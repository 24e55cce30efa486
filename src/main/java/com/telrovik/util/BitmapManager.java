/*
 * Loads images from URLs into ImageViews, using ImageCache as the shared store of bitmaps by URL.
 * loadBitmapBulb records which URL each view wants, shows a cached bitmap if the URL is already
 * known, and otherwise caches the placeholder and queues a download. Downloads run on a 20-thread
 * pool. Results go back through a Handler to the calling thread, which caches the bitmap and sets
 * it on every registered view wanting that URL. setPlaceholder should be called before loading,
 * because the placeholder is what views show while waiting and after a failed download.
 */
package com.telrovik.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.telrovik.GOPLib.ThreadSafeHttpClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public enum BitmapManager {
	
	INSTANCE;
	
	private DefaultHttpClient client;
	private Bitmap placeholder;
	/**
	 * Weak keys let views drop out once they are garbage collected, and the wrapper makes single
	 * put and clear calls thread-safe.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	
	private final ExecutorService pool = Executors.newFixedThreadPool(20);
	
	public void setPlaceholder(Bitmap bmp){
		this.placeholder = bmp;
	}
	
	public Bitmap getBitmapFromCache(String url){
		Bitmap bitmap = null;
		if(ImageCache.INSTANCE.containsKey(url))
			bitmap = ImageCache.INSTANCE.getBitmapFromCacheWithUrl(url);
		
		return bitmap;
	}
	
	public boolean getUrlFromCache(String url){
		return ImageCache.INSTANCE.containsKey(url);
	}
	
	public void queueJob(final String url,  final ImageView imageView){
		
		
		// Created in the caller, so queueJob must run on a thread with a Looper, normally the main
		// thread, and handleMessage runs there too.
		final Handler handler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					ImageCache.INSTANCE.setBitmapToCacheWithUrl(url, (Bitmap)msg.obj);
					
					Iterator<Map.Entry<ImageView, String>> entries = imageViews.entrySet().iterator();
					
					while(entries.hasNext()){
						Map.Entry<ImageView, String> thisEntry = entries.next();
						
						ImageView key = thisEntry.getKey();
						String value = thisEntry.getValue();
						
						// Matches ignoring case, so every view registered for this URL is updated,
						// not only the one that queued the job.
						if(value.equalsIgnoreCase(url))
							key.setImageBitmap((Bitmap)msg.obj);
					}
					
				}else{
					// A failed download removes the entry so that the next load of this URL is
					// queued again instead of reusing the placeholder.
					imageView.setImageBitmap(placeholder);
					ImageCache.INSTANCE.removeUrlFromCache(url);
				}
			}
			
		};
		
		pool.submit(new Runnable(){

			@Override
			public void run() {
				Bitmap bmp = downloadBitmap(url);
				Message message = Message.obtain();
				message.obj = bmp;
				
				handler.sendMessage(message);
			}
			
		});
	}
	
	public void setBitmap(ImageView imageView, Bitmap bmp, int width, int height){
		
		if(imageView != null && bmp != null){
			imageView.setImageBitmap(bmp);
			// Registers the view under a key built from the view itself, replacing its earlier
			// URL, so a pending download for that URL no longer updates this view.
			String url = imageView.toString() + imageView.getId();
			imageViews.put(imageView, url);
		}
	}
	
	public void updateImageCache(Bitmap bitmap, String url){
		if(bitmap != null && url != null)
			ImageCache.INSTANCE.setBitmapToCacheWithUrl(url, bitmap);
	}
	
	public void loadBitmap(String url, ImageView imageView, int width, int height){
		 loadBitmapBulb(url, imageView);
	}
	
	public void loadBitmapBulb(String url, ImageView imageView){
		imageViews.put(imageView, url);
		Bitmap bitmap = getBitmapFromCache(url);
		
		boolean urlIsInCache = getUrlFromCache(url);
		
		if(urlIsInCache){
			
			// A key that is present but maps to null is given the placeholder value.
			if(bitmap == null)
				ImageCache.INSTANCE.setBitmapToCacheWithUrl(url, placeholder);
			
			bitmap = getBitmapFromCache(url);
			
			if(bitmap != null)
				imageView.setImageBitmap(bitmap);
			
		}else{
			// Caching the placeholder first marks the URL as in progress, so another request for
			// the same URL while the download runs shows the placeholder and does not queue a
			// second job.
			ImageCache.INSTANCE.setBitmapToCacheWithUrl(url, placeholder);
			imageView.setImageBitmap(placeholder);
			queueJob(url, imageView);
		}
	}
	
	private Bitmap downloadBitmap(String url){
		try {
			Bitmap bitmap = null;
			client = (DefaultHttpClient)ThreadSafeHttpClient.getNewHttpClient();
			HttpGet get = new HttpGet(url);
			HttpResponse resp = client.execute(get);
			// decodeStream gives null for data it cannot decode; that null reaches the handler and
			// takes its failure branch.
			bitmap = BitmapFactory.decodeStream(resp.getEntity().getContent());
			if(bitmap == null)
				return null;
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
			
			// The handler later replaces this placeholder entry with the returned bitmap.
			ImageCache.INSTANCE.setBitmapToCacheWithUrl(url, placeholder);
			
			return bitmap;
		
		}catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public void clearCache(){
		
		ImageCache.INSTANCE.clearImageCache();
		
		if(this.imageViews != null)
			this.imageViews.clear();
		
	}
	
	
}
