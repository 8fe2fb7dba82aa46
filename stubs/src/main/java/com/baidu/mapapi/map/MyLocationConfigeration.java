// Stand-in for the Baidu SDK class MyLocationConfigeration (sic): only its display-mode enum is
// used, and the stand-in map ignores it.
package com.baidu.mapapi.map;

public class MyLocationConfigeration {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}
}
