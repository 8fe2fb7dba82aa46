/*
 * Builds a list of albums from the device's image store, one per folder name with its pictures in
 * query order, and shows it in a grid. Each cell shows the thumbnail of its album's first picture,
 * plus the name and the count. The grid position is the index into aibumList, which the click
 * handler uses to pass the chosen album on. The list is read once in onCreate and is not refreshed
 * while the screen lives.
 */
package com.galsato.sweetheart;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsato.tools.photoalbum.PhotoAibum;
import com.galsato.tools.photoalbum.PhotoItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册列表: the phone's pictures grouped by folder. A tap opens PhotoActivity with that album.
 */
public class PhotoAlbumActivity extends BaseActivity {
	private GridView gv;
	/**
	 * Filled once before the adapter is set; the adapter and the click listener both index it by
	 * grid position.
	 */
	private List<PhotoAibum> aibumList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_album);
		aibumList = getPhotoAlbum();
		gv = (GridView) findViewById(R.id.album_gridview);
		gv.setAdapter(new AlbumAdapter());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(PhotoAlbumActivity.this, PhotoActivity.class);
				intent.putExtra("aibum", aibumList.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * 按文件夹把系统图片分组
	 */
	private List<PhotoAibum> getPhotoAlbum() {
		// A LinkedHashMap keeps albums in the order their first picture came from the cursor, and
		// lets each later picture with the same folder name join that album.
		LinkedHashMap<String, PhotoAibum> map = new LinkedHashMap<String, PhotoAibum>();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, null);
		// A null cursor leaves the map empty, so the grid shows nothing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				PhotoAibum aibum = map.get(name);
				if (aibum == null) {
					aibum = new PhotoAibum(name);
					map.put(name, aibum);
				}
				// An album is made only just before its first picture is added here, so every
				// album has at least one item and getView's get(0) always finds one.
				aibum.getBitList().add(new PhotoItem(id, path));
			}
			cursor.close();
		}
		return new ArrayList<PhotoAibum>(map.values());
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return aibumList.size();
		}

		@Override
		public Object getItem(int position) {
			return aibumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Only a fresh cell is inflated; a recycled convertView is refilled below with
				// this position's album.
				convertView = LayoutInflater.from(PhotoAlbumActivity.this).inflate(R.layout.photo_album_grid_item, null);
			}
			PhotoAibum aibum = aibumList.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
			image.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
					aibum.getBitList().get(0).getPhotoID(), MediaStore.Images.Thumbnails.MINI_KIND, null));
			TextView name = (TextView) convertView.findViewById(R.id.photoalbum_item_name);
			// For example, an album of 12 pictures reads as its name followed by (12).
			name.setText(aibum.getName() + "(" + aibum.getBitList().size() + ")");
			return convertView;
		}
	}
}
