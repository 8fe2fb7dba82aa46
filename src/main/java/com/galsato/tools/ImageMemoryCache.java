package com.galsato.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Downloaded images kept in memory by url: the most recently used, up to an eighth of the app's
 * memory class.
 */
public class ImageMemoryCache {

	private Context context;
	private LruCache<String, Bitmap> mLruCache;

	public ImageMemoryCache(Context context) {
		this.context = context;
		int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		int cacheSize = 1024 * 1024 * memClass / 8;
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public Bitmap getBitmapFromCache(String url) {
		return mLruCache.get(url);
	}

	/**
	 * Keeps bitmap under url; a null bitmap (a failed download) is not kept.
	 */
	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			mLruCache.put(url, bitmap);
		}
	}
}
