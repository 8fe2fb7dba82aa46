// Stand-in for the Baidu SDK class BaiduMap: keeps the my-location data, the marker overlays and
// the centre, and after every change writes them into its MapView's text as lines
// "我的位置 lat,lng" (when the location layer is enabled), "标记 lat,lng" per marker and
// "中心 lat,lng" for the last animateMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView view;
	private final List<LatLng> markers = new ArrayList<LatLng>();
	private boolean myLocationEnabled;
	private MyLocationData myLocation;
	private LatLng centre;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/** Zoom is not modelled. */
	public void setMaxAndMinZoomLevel(float max, float min) {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		changed();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocation = data;
		changed();
	}

	/** Only markers with a position are shown. */
	public void addOverlay(OverlayOptions options) {
		if (options instanceof MarkerOptions && ((MarkerOptions) options).position != null) {
			markers.add(((MarkerOptions) options).position);
			changed();
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		centre = update.target;
		changed();
	}

	/** Removes the overlays; the location layer and the centre stay. */
	public void clear() {
		markers.clear();
		changed();
	}

	private void changed() {
		StringBuilder sb = new StringBuilder();
		if (myLocationEnabled && myLocation != null)
			line(sb, "我的位置", myLocation.latitude, myLocation.longitude);
		for (LatLng m : markers)
			line(sb, "标记", m.latitude, m.longitude);
		if (centre != null)
			line(sb, "中心", centre.latitude, centre.longitude);
		view.setText(sb.toString());
	}

	private static void line(StringBuilder sb, String label, double lat, double lng) {
		if (sb.length() > 0)
			sb.append('\n');
		sb.append(label).append(' ').append(lat).append(',').append(lng);
	}
}
