package com.galsato.tools;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * Popup choosing how an anniversary repeats: 0 不重复, 1 每月重复, 2 每年重复.
 */
public class SelectPopupWindow extends PopupWindow {

	private Activity context;
	private OnSelectChangedListener mOnSelectChangedListener;

	public SelectPopupWindow(Activity context) {
		super(context);
		this.context = context;
	}

	public void setOnSelectChangedListener(OnSelectChangedListener listener) {
		mOnSelectChangedListener = listener;
	}

	public interface OnSelectChangedListener {
		public void OnSelectChanged(int status);
	}
}
