package com.galsato.thirdParty.albumViewer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.List;

public class ChildAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private GridView mGridView;

	public ChildAdapter(Context context, List<String> list, GridView mGridView) {
		this.context = context;
		this.list = list;
		this.mGridView = mGridView;
	}

	public List<String> getSelectItems() {
		throw new UnsupportedOperationException("Love records tab: the timeline, publishing, photos, filters and places");
	}

	@Override
	public int getCount() {
		throw new UnsupportedOperationException("Love records tab: the timeline, publishing, photos, filters and places");
	}

	@Override
	public Object getItem(int position) {
		throw new UnsupportedOperationException("Love records tab: the timeline, publishing, photos, filters and places");
	}

	@Override
	public long getItemId(int position) {
		throw new UnsupportedOperationException("Love records tab: the timeline, publishing, photos, filters and places");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		throw new UnsupportedOperationException("Love records tab: the timeline, publishing, photos, filters and places");
	}
}
