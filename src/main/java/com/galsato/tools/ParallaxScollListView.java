package com.galsato.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * The love records list, whose header image stretches when the list is pulled down.
 */
public class ParallaxScollListView extends ListView {

	public ParallaxScollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxImageView(ImageView imageView) {
		throw new UnsupportedOperationException("Main screen: IndexActivity opens with its four tabs, and its own jobs");
	}

	public void setViewsBounds(double zoomRatio) {
		throw new UnsupportedOperationException("Main screen: IndexActivity opens with its four tabs, and its own jobs");
	}
}
