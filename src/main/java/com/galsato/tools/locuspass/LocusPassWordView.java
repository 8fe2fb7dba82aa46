package com.galsato.tools.locuspass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The gesture lock: a 3x3 grid of points; a drawn path is handed to the listener as a string.
 */
public class LocusPassWordView extends View {

	private OnCompleteListener mCompleteListener;

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCompleteListener(OnCompleteListener mCompleteListener) {
		this.mCompleteListener = mCompleteListener;
	}

	public void markError() {
		throw new UnsupportedOperationException("Settings tab, account settings and the gesture lock");
	}

	public interface OnCompleteListener {
		public void onComplete(String password);
	}
}
