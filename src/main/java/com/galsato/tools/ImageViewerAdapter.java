package com.galsato.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galsato.sweetheart.R;

/**
 * Feeds the image viewer's gallery with the picture named by the intent's "img_url": the chat
 * opens it once the picture is in the file cache.
 */
public class ImageViewerAdapter extends BaseAdapter {

	private Context context;
	private Intent intent;

	public ImageViewerAdapter(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return intent.getStringExtra("img_url");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = new ImageView(context);
		// Gallery.LayoutParams, as ImageViewerActivity resizes the selected view with them.
		iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Bitmap bitmap = new ImageFileCache().getImage((String) getItem(position), false);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageResource(R.drawable.no_image);
		}
		return iv;
	}
}
