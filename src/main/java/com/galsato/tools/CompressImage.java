package com.galsato.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks a photo for upload and writes it as a JPEG into the image directory.
 */
public class CompressImage {

	/** The longest side a shrunk photo may keep. */
	private static final int MAX_SIDE = 1024;

	/**
	 * The photo at srcPath, decoded at a power-of-two fraction of its size so that neither side
	 * passes MAX_SIDE, as a mutable ARGB_8888 bitmap (the filters draw into it); null when it does
	 * not decode.
	 */
	public Bitmap getImage(String srcPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		ImageFileCache.decode(new File(srcPath), opts);
		int sample = 1;
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inMutable = true;
		Bitmap bmp = ImageFileCache.decode(new File(srcPath), opts);
		if (bmp == null) {
			Log.w("CompressImage", "cannot decode " + srcPath);
			return null;
		}
		if (!bmp.isMutable() || bmp.getConfig() != Bitmap.Config.ARGB_8888) {
			Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);
			bmp.recycle();
			bmp = copy;
		}
		return bmp;
	}

	/**
	 * Writes bitmap as a JPEG named fileName into the image directory and returns its path, or
	 * "" when the file cannot be written.
	 */
	public String WriteToFile(String fileName, Bitmap bitmap) {
		File dir = new File(AppConfig.getImgDirectory());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		try {
			OutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			Log.w("CompressImage", "cannot write " + file + ": " + e);
			return "";
		}
		return file.getAbsolutePath();
	}
}
