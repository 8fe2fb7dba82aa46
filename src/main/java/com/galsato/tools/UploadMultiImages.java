/*
 * Runs on its own thread, started by the caller. It reads the session id and user id from the
 * "qinglv" preferences and uploads each path and then its small copy, collecting the path that the
 * server returns for each. It joins the collected paths with '|' into pic and littlePic, which
 * getPic and getLittlePic return. Read them only after onUploadFinished, because until then they
 * hold "". Set both callbacks before start(), because run calls whichever one applies.
 */
package com.galsato.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galsato.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Uploads the editor's pictures (every path but the "add_photo" marker) one after the other,
 * each twice: the picture itself and a small copy for the timeline's thumbnails. Then it calls
 * onUploadFinished, or onUploadError at the first failure; both on the main thread.
 */
public class UploadMultiImages extends Thread {

	private static final String UPLOAD_URL = "https://api.couple-app.example/index.php?mod=couple&act=uploadTalkImage";
	/** The longest side of a small copy. */
	private static final int LITTLE_SIDE = 240;

	private Context context;
	private ArrayList<String> paths;
	private onUploadFinishedCallBack mOnUploadFinishedCallBack;
	private onUploadErrorCallback mOnUploadErrorCallback;
	private String pic = "";
	private String littlePic = "";
	/**
	 * The handler is bound to the main looper when the object is built, so the Runnables posted
	 * from run() execute on the main thread and not on this worker thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public UploadMultiImages(Context context, ArrayList<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	public void setOnUploadFinishedCallBack(onUploadFinishedCallBack callBack) {
		mOnUploadFinishedCallBack = callBack;
	}

	public void setOnUploadErrorCallback(onUploadErrorCallback callback) {
		mOnUploadErrorCallback = callback;
	}

	@Override
	public void run() {
		SharedPreferences sp = context.getSharedPreferences("qinglv", Context.MODE_PRIVATE);
		String sessionid = sp.getString("SESSIONID", null);
		int userid = sp.getInt("QLUSERID", 0);
		ArrayList<String> pics = new ArrayList<String>();
		ArrayList<String> littlePics = new ArrayList<String>();
		for (String path : paths) {
			// Marker entries are skipped. A list with no real pictures therefore finishes at once,
			// with pic and littlePic both "".
			if (path.equals("add_photo")) {
				continue;
			}
			String url = upload(path, sessionid, userid);
			String little = littleCopy(path);
			String littleUrl = little == null ? null : upload(little, sessionid, userid);
			// A failed upload or a failed copy stops the whole batch. The URLs collected so far
			// are dropped and pic and littlePic keep their old values.
			if (url == null || littleUrl == null) {
				mainHandler.post(new Runnable() {
					public void run() {
						mOnUploadErrorCallback.onUploadError();
					}
				});
				return;
			}
			pics.add(url);
			littlePics.add(littleUrl);
		}
		// Example: uploads that return a and b give "a|b". Both fields are set before the finished
		// callback is posted, so the listener sees them.
		pic = join(pics);
		littlePic = join(littlePics);
		mainHandler.post(new Runnable() {
			public void run() {
				mOnUploadFinishedCallBack.onUploadFinished();
			}
		});
	}

	/** The URL the server gives the uploaded file, or null. */
	private String upload(String path, String sessionid, int userid) {
		String str = Constants.uploadFile(UPLOAD_URL, path, sessionid, userid);
		try {
			JSONObject json = new JSONObject(str);
			// Only ret 0 counts as success. A non-zero ret, a reply that is not JSON (including
			// the "" that uploadFile gives on an I/O error) or a reply with no "path" all end in
			// null.
			if (json.getInt("ret") == 0) {
				return json.getString("path");
			}
			Log.w("UploadMultiImages", "upload " + path + ": " + str);
		} catch (JSONException e) {
			Log.w("UploadMultiImages", "upload " + path + ": " + str);
		}
		return null;
	}

	/** Writes a small copy of the picture into the image folder; its path, or null. */
	private String littleCopy(String path) {
		CompressImage comp = new CompressImage();
		Bitmap bmp = comp.getImage(path);
		if (bmp == null) {
			return null;
		}
		// The scale only ever shrinks. A 960x480 picture gets scale 240/960 = 0.25 and a 240x120
		// copy, while a 200x100 picture keeps scale 1. Math.max(1, ...) stops a very thin picture
		// from reaching a side of 0.
		float scale = Math.min(1f, (float) LITTLE_SIDE / Math.max(bmp.getWidth(), bmp.getHeight()));
		Bitmap little = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
				Math.max(1, (int) (bmp.getHeight() * scale)), true);
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// The extension is dropped before the suffix is added, so IMG_1.png becomes
		// IMG_1_little.jpg. A "" from WriteToFile is read as failure.
		String littlePath = comp.WriteToFile((dot < 0 ? name : name.substring(0, dot)) + "_little.jpg", little);
		return littlePath.equals("") ? null : littlePath;
	}

	private static String join(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(s);
		}
		return sb.toString();
	}

	public String getLittlePic() {
		return littlePic;
	}

	public String getPic() {
		return pic;
	}

	public interface onUploadFinishedCallBack {
		public void onUploadFinished();
	}

	public interface onUploadErrorCallback {
		public void onUploadError();
	}
}
