// Stand-in for the Baidu SDK class PoiInfo: one place of a PoiResult (a row of places.tsv).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public String address;
	public String city;
	public LatLng location;
}
