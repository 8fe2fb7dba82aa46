package com.galsato.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

/**
 * The full-screen image viewer's gallery; header is the viewer's top bar.
 */
public class MyGallery extends Gallery {

	public View header;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
