package com.galsato.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * The full-screen image viewer's gallery; header is the viewer's top bar, which a tap shows or
 * hides.
 */
public class MyGallery extends Gallery {

	public View header;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (header != null) {
			header.setVisibility(header.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		}
		return super.onSingleTapUp(e);
	}
}
