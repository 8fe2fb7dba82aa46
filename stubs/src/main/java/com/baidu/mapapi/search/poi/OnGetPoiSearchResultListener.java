// Stand-in for the Baidu SDK interface OnGetPoiSearchResultListener: PoiSearch answers through it
// on the main thread.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
