package com.telrovik.util;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * The image disc cache: a file older than maxAge (in seconds) is removed when it is next read.
 * File names come from the given generator (CustomFileNameGenerator marks custom images).
 */
public class CustomLimitedDiscCache extends LimitedAgeDiscCache {
	/**
	 * All caching, naming and expiry come from LimitedAgeDiscCache; this subclass passes its
	 * arguments through unchanged.
	 */
	public CustomLimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator, long maxAge) {
		super(cacheDir, fileNameGenerator, maxAge);
	}
}
