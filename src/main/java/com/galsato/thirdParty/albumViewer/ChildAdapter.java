/*
 * A grid adapter for one folder's picture paths, where each cell is a thumbnail plus a check box.
 * The tick state is kept per position in mSelectMap. A tap on the thumbnail toggles the box, and
 * the box's listener records the new state. getSelectItems reads the map back in list order.
 * Thumbnails come from NativeImageLoader at a third of the screen width.
 */
package com.galsato.thirdParty.albumViewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.galsato.sweetheart.R;
import com.galsato.tools.MyImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The pictures of one folder, each with a check box; a tap on the picture ticks or unticks it.
 */
public class ChildAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private GridView mGridView;
	private Point mPoint = new Point(0, 0);
	/**
	 * Maps a position to its ticked state; a missing key counts as unticked.
	 */
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	protected LayoutInflater mInflater;

	public ChildAdapter(Context context, List<String> list, GridView mGridView) {
		this.context = context;
		this.list = list;
		this.mGridView = mGridView;
		mInflater = LayoutInflater.from(context);
		// For example, a 1080 px wide screen gives 360 x 360 thumbnails.
		int side = context.getResources().getDisplayMetrics().widthPixels / 3;
		mPoint.set(side, side);
	}

	/** The ticked paths, in the grid's order. */
	public List<String> getSelectItems() {
		ArrayList<String> selectItems = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			Boolean selected = mSelectMap.get(i);
			if (selected != null && selected) {
				selectItems.add(list.get(i));
			}
		}
		return selectItems;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		String path = list.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.album_viewer_grid_child_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.child_image);
			viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A reused cell first shows the placeholder, so the previous picture does not linger
			// while this one loads.
			viewHolder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		viewHolder.mImageView.setTag(path);
		viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewHolder.mCheckBox.toggle();
			}
		});
		// The old listener is removed before setChecked. Otherwise, restoring this position's
		// state into a reused box would write it under the position that box showed before.
		viewHolder.mCheckBox.setOnCheckedChangeListener(null);
		Boolean selected = mSelectMap.get(position);
		viewHolder.mCheckBox.setChecked(selected != null && selected);
		viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// position is the one captured for this binding, so the state lands on the picture
				// the cell now shows.
				mSelectMap.put(position, isChecked);
			}
		});

		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						// Looks up whichever cell now carries this path as its tag. If the cell
						// scrolled away or was reused, none matches and the bitmap only stays in
						// the loader's cache.
						ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap != null) {
			viewHolder.mImageView.setImageBitmap(bitmap);
		} else {
			viewHolder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		return convertView;
	}

	public static class ViewHolder {
		public MyImageView mImageView;
		public CheckBox mCheckBox;
	}
}
