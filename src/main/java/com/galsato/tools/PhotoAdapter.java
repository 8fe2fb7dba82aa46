package com.galsato.tools;

import android.content.Context;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galsato.sweetheart.R;
import com.galsato.tools.photoalbum.PhotoAibum;
import com.galsato.tools.photoalbum.PhotoItem;

import java.util.ArrayList;

/**
 * The pictures of one album in a grid; a chosen picture shows its photo_select mark.
 */
public class PhotoAdapter extends BaseAdapter {
	private Context context;
	private PhotoAibum aibum;

	/**
	 * PhotoActivity passes null for paths: what is chosen is read from each PhotoItem.
	 */
	public PhotoAdapter(Context context, PhotoAibum aibum, ArrayList<String> paths) {
		this.context = context;
		this.aibum = aibum;
	}

	@Override
	public int getCount() {
		return aibum.getBitList().size();
	}

	@Override
	public Object getItem(int position) {
		return aibum.getBitList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_select_grid_item, null);
		}
		PhotoItem item = aibum.getBitList().get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.photo_img_view);
		image.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
				item.getPhotoID(), MediaStore.Images.Thumbnails.MINI_KIND, null));
		View select = convertView.findViewById(R.id.photo_select);
		select.setVisibility(item.isSelect() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
