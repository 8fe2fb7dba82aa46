package com.galsato.tools;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * Popup with year, month and day wheels; type 0 picks a solar date, 1 a lunar date.
 */
public class WheelPopupWindow extends PopupWindow {

	private Activity context;
	private int type;
	private OnSelectedListener mOnSelectedListener;

	public WheelPopupWindow(Activity context, int type) {
		super(context);
		this.context = context;
		this.type = type;
	}

	public void setOnSelectedListener(OnSelectedListener listener) {
		mOnSelectedListener = listener;
	}

	public interface OnSelectedListener {
		public void onComfirmSelect(String date, String sdate);
	}
}
