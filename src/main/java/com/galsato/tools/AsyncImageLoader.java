package com.galsato.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class AsyncImageLoader {

	private Context context;

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	public Bitmap loadImage(ImageView imageView, String imageUrl,
			ImageDownloadCallBack imageDownloadCallBack) {
		throw new UnsupportedOperationException("Love records tab: the timeline, publishing, photos, filters and places");
	}

	public Bitmap loadLocalBitmap(ImageView imageView, String filePath,
			ImageDownloadCallBack imageDownloadCallBack) {
		throw new UnsupportedOperationException("Love records tab: the timeline, publishing, photos, filters and places");
	}

	public interface ImageDownloadCallBack {

		public void onImageDownloaded(ImageView imageView, Bitmap bitmap);

		public void onImageDownloaded(MyImageView imageView, Bitmap bitmap);
	}
}
