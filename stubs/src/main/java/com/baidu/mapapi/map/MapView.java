// Stand-in for the Baidu SDK class MapView: instead of rendering tiles it is a TextView that
// shows the state of its BaiduMap as text, one point per line (see BaiduMap).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MapView extends TextView {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(0xFF212121);
		setBackgroundColor(0xFFF3F1E7);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onDestroy() {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
