// Stand-in for the Baidu SDK class OverlayOptions: base type of what BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	OverlayOptions() {
	}
}
