package com.galsato.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galsato.thirdParty.albumViewer.NativeImageLoader;

import java.io.File;

/**
 * Loads pictures for image views off the UI thread. A picture at hand (memory) comes back at once;
 * otherwise null is returned and the callback gets it on the UI thread once it is read from the
 * file cache or downloaded (a picture that cannot be had is never handed on).
 */
public class AsyncImageLoader {

	private Context context;
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
		this.context = context;
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
	}

	/** The picture of imageUrl: memory, then the file cache, then the network. */
	public Bitmap loadImage(final ImageView imageView, final String imageUrl,
			final ImageDownloadCallBack imageDownloadCallBack) {
		Bitmap bitmap = memoryCache.getBitmapFromCache(imageUrl);
		if (bitmap != null) {
			return bitmap;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = fileCache.getImage(imageUrl, false);
				if (bmp == null && !fileCache.downloadBitmap(imageUrl).equals("")) {
					bmp = fileCache.getImage(imageUrl, false);
				}
				memoryCache.addBitmapToCache(imageUrl, bmp);
				deliver(imageView, bmp, imageDownloadCallBack);
			}
		}).start();
		return null;
	}

	/**
	 * A grid-cell sized picture of a local file. The file's time is part of the key, so a file
	 * written again (a filter applied) is read again.
	 */
	public Bitmap loadLocalBitmap(final ImageView imageView, final String filePath,
			final ImageDownloadCallBack imageDownloadCallBack) {
		final File file = new File(filePath);
		final String key = filePath + "@" + file.lastModified();
		Bitmap bitmap = memoryCache.getBitmapFromCache(key);
		if (bitmap != null) {
			return bitmap;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int side = context.getResources().getDisplayMetrics().widthPixels / 3;
				Bitmap bmp = NativeImageLoader.decodeThumbBitmapForFile(filePath, side, side);
				memoryCache.addBitmapToCache(key, bmp);
				deliver(imageView, bmp, imageDownloadCallBack);
			}
		}).start();
		return null;
	}

	/** Hands a loaded picture to the callback on the UI thread; a failed load is not handed on. */
	private void deliver(final ImageView imageView, final Bitmap bitmap,
			final ImageDownloadCallBack imageDownloadCallBack) {
		if (bitmap == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				imageDownloadCallBack.onImageDownloaded(imageView, bitmap);
			}
		});
	}

	public interface ImageDownloadCallBack {

		public void onImageDownloaded(ImageView imageView, Bitmap bitmap);

		public void onImageDownloaded(MyImageView imageView, Bitmap bitmap);
	}
}
