/*
 * Holds app-wide static state and two standalone helpers. SessionId is a public mutable field that
 * any class can read or replace. getRoundedCornerBitmap paints a rounded mask and then the source
 * through SRC_IN. uploadFile builds the whole multipart body in memory before one blocking POST,
 * so it has to be called off the main thread, as UploadMultiImages does.
 */
package com.galsato.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Shared helpers: the session id, rounded avatars and file upload.
 */
public class Constants {

	public static String SessionId;

	/**
	 * The body parts and the Content-Type header use this same boundary, so the two always match.
	 */
	private static final String BOUNDARY = "----SweetHeartFormBoundary7MA4YWxk";

	/**
	 * The bitmap with its corners rounded into a circle's arc (a square one becomes a disc); null
	 * for null.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, width, height);
		// The radius is half the shorter side, so a 200x100 bitmap gets 50 px corners and becomes
		// a pill with semicircular ends.
		float roundPx = Math.min(width, height) / 2f;
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the rounded shape was painted, which leaves the
		// corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Uploads a file with the session and user as one multipart/form-data POST (parts "sessionid",
	 * "userid" and "file"); blocks until the reply and returns its text, or "" when it fails.
	 */
	public static String uploadFile(String url, String filePath, String sessionid, int userid) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// A null session is sent as an empty field instead of causing an error.
			writeField(body, "sessionid", sessionid == null ? "" : sessionid);
			writeField(body, "userid", String.valueOf(userid));
			File file = new File(filePath);
			body.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// The whole file is copied into memory, so a large picture costs its full size in heap
			// before the request starts.
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			// The closing boundary carries the trailing "--" that ends a multipart body.
			body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));

			HttpPost hp = new HttpPost(url);
			ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
			entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
			hp.setEntity(entity);
			HttpResponse hr = new DefaultHttpClient().execute(hp);
			String str = EntityUtils.toString(hr.getEntity(), "UTF-8");
			Log.i("uploadFile", hr.getStatusLine() + " " + str);
			return str;
		} catch (IOException e) {
			Log.w("uploadFile", url + ": " + e);
			return "";
		}
	}

	private static void writeField(ByteArrayOutputStream body, String name, String value) throws IOException {
		body.write(("--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ value + "\r\n").getBytes("UTF-8"));
	}
}
