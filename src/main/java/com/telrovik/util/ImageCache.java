/*
 * Holds bitmaps by URL for the whole process in a plain HashMap. It allows null values, so
 * containsKey can be true while the lookup returns null, and entries stay until they are removed
 * or cleared.
 */
package com.telrovik.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public enum ImageCache {
	
	INSTANCE;
	
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	
	public Bitmap getBitmapFromCacheWithUrl(String url){
		return cache.get(url);
	}
	
	public void setBitmapToCacheWithUrl(String url, Bitmap bmp){
		cache.put(url, bmp);
	}
	
	public void removeUrlFromCache(String url){
		cache.remove(url);
	}
	
	public void clearImageCache(){
		cache.clear();
	}
	
	public boolean containsKey(String key){
		return cache.containsKey(key);
	}
	
}
