package com.galsato.tools;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Feeds the image viewer's gallery with the picture named by the intent's "img_url".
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
		throw new UnsupportedOperationException("Chat tab: ChartFragment");
	}

	@Override
	public Object getItem(int position) {
		throw new UnsupportedOperationException("Chat tab: ChartFragment");
	}

	@Override
	public long getItemId(int position) {
		throw new UnsupportedOperationException("Chat tab: ChartFragment");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		throw new UnsupportedOperationException("Chat tab: ChartFragment");
	}
}
