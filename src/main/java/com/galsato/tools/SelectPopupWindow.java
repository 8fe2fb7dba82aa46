package com.galsato.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsato.sweetheart.R;

/**
 * Popup choosing how an anniversary repeats: 0 不重复, 1 每月重复, 2 每年重复. A pick closes it
 * and passes the row's index to OnSelectChanged.
 */
public class SelectPopupWindow extends PopupWindow {

	private Activity context;
	private OnSelectChangedListener mOnSelectChangedListener;
	private View view;

	public SelectPopupWindow(Activity context) {
		super(context);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.select_popup_window, null);
		ListView content = (ListView) view.findViewById(R.id.select_content);
		content.setAdapter(new ArrayAdapter<String>(context, R.layout.select_item,
				R.id.select_item_content, new String[] { "不重复", "每月重复", "每年重复" }));
		content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				mOnSelectChangedListener.OnSelectChanged(position);
			}
		});

		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setOnSelectChangedListener(OnSelectChangedListener listener) {
		mOnSelectChangedListener = listener;
	}

	public interface OnSelectChangedListener {
		public void OnSelectChanged(int status);
	}
}
