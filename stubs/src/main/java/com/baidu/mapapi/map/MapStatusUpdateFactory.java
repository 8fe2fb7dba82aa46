// Stand-in for the Baidu SDK class MapStatusUpdateFactory: builds a MapStatusUpdate that centres
// the map on a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng);
	}
}
