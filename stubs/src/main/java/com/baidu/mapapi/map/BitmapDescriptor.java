// Stand-in for the Baidu SDK class BitmapDescriptor: a marker icon, here just its resource id
// (the stand-in map draws no icons).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
