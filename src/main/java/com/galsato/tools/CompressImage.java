package com.galsato.tools;

import android.graphics.Bitmap;

/**
 * Shrinks a photo for upload and writes it as a JPEG into the image directory.
 */
public class CompressImage {

	public Bitmap getImage(String srcPath) {
		throw new UnsupportedOperationException("Main screen: IndexActivity opens with its four tabs, and its own jobs");
	}

	public String WriteToFile(String fileName, Bitmap bitmap) {
		throw new UnsupportedOperationException("Main screen: IndexActivity opens with its four tabs, and its own jobs");
	}
}
