package com.telrovik.util;

import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.telrovik.GOPLib.ThreadSafeHttpClient;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;

/**
 * Image downloader for the image loader. Network images come from the gateway, so they are
 * fetched with ThreadSafeHttpClient, which trusts the gateway's https the way the gateway calls
 * do; the token travels in the image URL itself. Other sources are left to the base class.
 */
public class AuthImageDownloader extends BaseImageDownloader {

	public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		// A new client per image, so the timeouts set below do not touch any shared client.
		HttpClient client = ThreadSafeHttpClient.getNewHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), connectTimeout);
		HttpConnectionParams.setSoTimeout(client.getParams(), readTimeout);
		// Uri.encode leaves the characters in ALLOWED_URI_CHARS as they are, so a formed URL keeps
		// its separators and existing escapes.
		HttpEntity entity = client.execute(new HttpGet(Uri.encode(imageUri, ALLOWED_URI_CHARS))).getEntity();
		// The entity's length goes with the stream, so the image loader knows the size to read.
		return new ContentLengthInputStream(new BufferedInputStream(entity.getContent(), BUFFER_SIZE), entity.getContentLength());
	}
}
