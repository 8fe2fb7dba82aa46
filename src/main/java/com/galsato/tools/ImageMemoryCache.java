package com.galsato.tools;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Downloaded images kept in memory by url.
 */
public class ImageMemoryCache {

	private Context context;

	public ImageMemoryCache(Context context) {
		this.context = context;
	}

	public Bitmap getBitmapFromCache(String url) {
		throw new UnsupportedOperationException("Main screen: IndexActivity opens with its four tabs, and its own jobs");
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		throw new UnsupportedOperationException("Main screen: IndexActivity opens with its four tabs, and its own jobs");
	}
}
