package com.galsato.util;

import android.graphics.Bitmap;

/**
 * Shared helpers: the session id, rounded avatars and file upload.
 */
public class Constants {

	public static String SessionId;

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		throw new UnsupportedOperationException("Main screen: IndexActivity opens with its four tabs, and its own jobs");
	}

	/**
	 * Uploads a file with the session and user; returns the reply text.
	 */
	public static String uploadFile(String url, String filePath, String sessionid, int userid) {
		throw new UnsupportedOperationException("Main screen: IndexActivity opens with its four tabs, and its own jobs");
	}
}
