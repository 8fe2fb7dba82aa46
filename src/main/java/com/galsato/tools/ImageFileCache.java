package com.galsato.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Downloaded images kept as files on the SD card, named after their url.
 */
public class ImageFileCache {

	private static final String TAG = "ImageFileCache";
	private static final String SUFFIX = ".cach";

	/**
	 * The cached image of url, or null when it is not on the card or does not decode. A small
	 * image is decoded at half its size.
	 */
	public Bitmap getImage(String url, boolean isSmall) {
		File file = new File(getDirectory(), convertUrlToFileName(url));
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (isSmall) {
			opts.inSampleSize = 2;
		}
		return decode(file, opts);
	}

	/**
	 * Downloads url into the cache and returns the file's path; "" when it fails.
	 */
	public String downloadBitmap(String url) {
		DefaultHttpClient dhc = new DefaultHttpClient();
		try {
			HttpResponse hr = dhc.execute(new HttpGet(url));
			if (hr.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.w(TAG, "download " + url + ": " + hr.getStatusLine());
				return "";
			}
			byte[] data = EntityUtils.toByteArray(hr.getEntity());
			File dir = new File(getDirectory());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, convertUrlToFileName(url));
			OutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.w(TAG, "download " + url + ": " + e);
			return "";
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "download " + url + ": " + e);
			return "";
		}
	}

	/**
	 * The app's image folder on the SD card, without a trailing slash.
	 */
	public String getDirectory() {
		return AppConfig.getImgDirectory();
	}

	/**
	 * Decodes from a stream this class opens and closes (BitmapFactory.decodeFile's own closing
	 * fails under Robolectric's native graphics on a JDK that keeps java.io closed).
	 */
	public static Bitmap decode(File file, BitmapFactory.Options opts) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				return BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private String convertUrlToFileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest)) + SUFFIX;
		} catch (NoSuchAlgorithmException e) {
			return url.hashCode() + SUFFIX;
		} catch (IOException e) {
			return url.hashCode() + SUFFIX;
		}
	}
}
