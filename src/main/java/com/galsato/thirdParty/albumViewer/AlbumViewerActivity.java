/*
 * Lists the device's JPEG and PNG pictures grouped by folder name, and opens one folder's pictures
 * in ShowImageActivity. onCreate starts getImages. Its worker thread fills mGruopMap and then
 * posts SCAN_OK. The handler, on the main thread, turns the map into ImageBean rows and only then
 * attaches GroupAdapter, so the grid stays empty until the scan ends. A tapped row looks its paths
 * up in mGruopMap by folder name, and a result of code 10 is passed straight back to this screen's
 * caller.
 */
package com.galsato.thirdParty.albumViewer;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsato.sweetheart.BaseActivity;
import com.galsato.sweetheart.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's picture folders (from MediaStore), each with its first picture, name and count. A
 * folder opens ShowImageActivity with its pictures, forwarding "selectedNum" and "usefor"; a single
 * pick that comes back (result code 10, "paths") is handed on as RESULT_OK.
 */
public class AlbumViewerActivity extends BaseActivity {

	private static final int SCAN_OK = 1;
	/**
	 * Maps a folder name to its picture paths. LinkedHashMap keeps folders in the order the scan
	 * first met them, which is also the grid's order. The scan thread writes it, and the main
	 * thread reads it only after SCAN_OK.
	 */
	private HashMap<String, List<String>> mGruopMap = new LinkedHashMap<String, List<String>>();
	private List<ImageBean> list = new ArrayList<ImageBean>();
	private GroupAdapter adapter;
	private GridView mGroupGridView;

	/**
	 * Created with the activity on the main thread, so SCAN_OK is handled there and may touch the
	 * grid.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCAN_OK:
				list = subGroupOfImage(mGruopMap);
				adapter = new GroupAdapter();
				mGroupGridView.setAdapter(adapter);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_viewer_activity_main);
		mGroupGridView = (GridView) findViewById(R.id.main_grid);
		getImages();
		mGroupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes list, whose order matches the rows. The paths are copied into
				// an ArrayList because putStringArrayListExtra needs one.
				List<String> childList = mGruopMap.get(list.get(position).folderName);
				Intent mIntent = new Intent(AlbumViewerActivity.this, ShowImageActivity.class);
				mIntent.putStringArrayListExtra("data", new ArrayList<String>(childList));
				mIntent.putExtra("selectedNum", getIntent().getIntExtra("selectedNum", 0));
				mIntent.putExtra("usefor", getIntent().getStringExtra("usefor"));
				// onActivityResult tests the result code for 10, not this request code.
				startActivityForResult(mIntent, 10);
			}
		});
	}

	/** Reads the JPEG and PNG pictures of MediaStore on a worker thread, by folder, newest first. */
	private void getImages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = AlbumViewerActivity.this.getContentResolver();
				// The sort clause gives no direction, so rows come oldest-modified first and each
				// folder's list ends with its newest picture.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
				// A null cursor ends the scan without SCAN_OK, so the grid never gets an adapter.
				if (mCursor == null) {
					return;
				}
				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					// Grouped by the parent folder's name alone, so same-named folders share one
					// entry; for example, /a/Camera/x.jpg and /b/Camera/y.jpg both go under
					// "Camera".
					String parentName = new File(path).getParentFile().getName();
					if (!mGruopMap.containsKey(parentName)) {
						mGruopMap.put(parentName, new ArrayList<String>());
					}
					mGruopMap.get(parentName).add(path);
				}
				mCursor.close();
				mHandler.sendEmptyMessage(SCAN_OK);
			}
		}).start();
	}

	/**
	 * Builds one row per folder, in map order. Every list holds at least one path, since a key is
	 * added only just before a path, so size() - 1 is a valid index and picks the newest picture
	 * as the cover.
	 */
	private List<ImageBean> subGroupOfImage(HashMap<String, List<String>> mGruopMap) {
		List<ImageBean> list = new ArrayList<ImageBean>();
		for (Map.Entry<String, List<String>> entry : mGruopMap.entrySet()) {
			ImageBean mImageBean = new ImageBean();
			List<String> value = entry.getValue();
			mImageBean.folderName = entry.getKey();
			mImageBean.imageCounts = value.size();
			mImageBean.topImagePath = value.get(value.size() - 1);
			list.add(mImageBean);
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 10) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	static class ImageBean {
		String topImagePath;
		String folderName;
		int imageCounts;
	}

	class GroupAdapter extends BaseAdapter {
		private Point mPoint;

		GroupAdapter() {
			// Covers are decoded at about half the screen width; for example, a 1080 px wide
			// screen gives a 540 x 540 target.
			int side = getResources().getDisplayMetrics().widthPixels / 2;
			mPoint = new Point(side, side);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageBean mImageBean = list.get(position);
			String path = mImageBean.topImagePath;
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumViewerActivity.this).inflate(R.layout.album_viewer_grid_group_item, null);
			}
			final ImageView image = (ImageView) convertView.findViewById(R.id.group_image);
			((TextView) convertView.findViewById(R.id.group_title)).setText(mImageBean.folderName);
			((TextView) convertView.findViewById(R.id.group_count)).setText(Integer.toString(mImageBean.imageCounts));
			// The tag records which path this possibly reused view shows now. The callback draws
			// only while the tag still matches, so a late bitmap never lands in a recycled cell.
			image.setTag(path);
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint,
					new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							if (bitmap != null && path.equals(image.getTag())) {
								image.setImageBitmap(bitmap);
							}
						}
					});
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			} else {
				image.setImageResource(R.drawable.friends_sends_pictures_no);
			}
			return convertView;
		}
	}
}
