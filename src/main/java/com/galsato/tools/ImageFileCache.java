package com.galsato.tools;

import android.graphics.Bitmap;

/**
 * Downloaded images kept as files on the SD card, named after their url.
 */
public class ImageFileCache {

	public Bitmap getImage(String url, boolean isSmall) {
		throw new UnsupportedOperationException("Main screen: IndexActivity opens with its four tabs, and its own jobs");
	}

	public String downloadBitmap(String url) {
		throw new UnsupportedOperationException("Main screen: IndexActivity opens with its four tabs, and its own jobs");
	}

	public String getDirectory() {
		throw new UnsupportedOperationException("Main screen: IndexActivity opens with its four tabs, and its own jobs");
	}
}
