// Stand-in for the Baidu SDK class SearchResult: base of the search results, carrying the error
// code; the stand-in search always succeeds.
package com.baidu.mapapi.search.core;

public abstract class SearchResult {
	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error;
}
