package com.galsato.tools;

/**
 * Voice messages downloaded to files, named after their url.
 */
public class AudioCache {

	public void downloadFromHttp(String url) {
		throw new UnsupportedOperationException("Chat tab: ChartFragment");
	}

	public String getPath(String url) {
		throw new UnsupportedOperationException("Chat tab: ChartFragment");
	}
}
