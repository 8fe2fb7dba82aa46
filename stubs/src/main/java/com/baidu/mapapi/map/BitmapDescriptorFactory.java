// Stand-in for the Baidu SDK class BitmapDescriptorFactory: wraps a drawable id in a
// BitmapDescriptor without loading it.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
