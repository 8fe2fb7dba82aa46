package com.galsato.tools;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * Voice messages downloaded to files, named after their url: each url is fetched once.
 */
public class AudioCache {

	private static final String TAG = "AudioCache";

	/**
	 * Downloads url into the cache unless it is there already. Blocks, so it runs on a worker
	 * thread; a failed download leaves no file.
	 */
	public void downloadFromHttp(String url) {
		File file = new File(getPath(url));
		if (file.exists()) {
			return;
		}
		try {
			HttpResponse hr = new DefaultHttpClient().execute(new HttpGet(url));
			if (hr.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.w(TAG, "download " + url + ": " + hr.getStatusLine());
				return;
			}
			byte[] data = EntityUtils.toByteArray(hr.getEntity());
			file.getParentFile().mkdirs();
			// Written under another name first, so a broken download never passes for the clip.
			File part = new File(file.getPath() + ".part");
			OutputStream out = new FileOutputStream(part);
			out.write(data);
			out.close();
			part.renameTo(file);
		} catch (IOException e) {
			Log.w(TAG, "download " + url + ": " + e);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "download " + url + ": " + e);
		}
	}

	/**
	 * The file that holds, or will hold, the clip of url.
	 */
	public String getPath(String url) {
		String name;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			name = String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			name = String.valueOf(url.hashCode());
		} catch (IOException e) {
			name = String.valueOf(url.hashCode());
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ql/audios/" + name + ".amr";
	}
}
