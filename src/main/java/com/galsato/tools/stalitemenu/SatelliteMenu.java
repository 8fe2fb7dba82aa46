/*
 * A plain FrameLayout that layouts can inflate; it adds no behaviour of its own.
 */
package com.galsato.tools.stalitemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 悬浮菜单按钮. MemorizeActivity only declares it.
 */
public class SatelliteMenu extends FrameLayout {

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
