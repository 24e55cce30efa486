/*
 * Names Universal Image Loader disk cache files by the URI's hash code, adding "_custom" when the
 * URI contains "gip", so equal URIs always map to the same file name.
 */
package com.telrovik.util;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class CustomFileNameGenerator implements FileNameGenerator {
	public String generate(String imageUri) {
		return (imageUri.contains("gip")) ? String.valueOf(new StringBuilder(String.valueOf(imageUri.hashCode())).append("_custom")) : String.valueOf(imageUri.hashCode());
	}
}
