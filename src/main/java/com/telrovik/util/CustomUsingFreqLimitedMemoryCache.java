package com.telrovik.util;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;

/**
 * The image memory cache, limited to sizeLimit bytes; the least used bitmap goes first.
 */
public class CustomUsingFreqLimitedMemoryCache extends UsingFreqLimitedMemoryCache {
	/**
	 * sizeLimit is in bytes; eviction order and size accounting are those of
	 * UsingFreqLimitedMemoryCache.
	 */
	public CustomUsingFreqLimitedMemoryCache(int sizeLimit) {
		super(sizeLimit);
	}
}
