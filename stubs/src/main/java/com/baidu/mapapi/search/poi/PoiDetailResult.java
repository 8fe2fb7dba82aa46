// Stand-in for the Baidu SDK class PoiDetailResult: a type only; the stand-in PoiSearch never
// produces one.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
