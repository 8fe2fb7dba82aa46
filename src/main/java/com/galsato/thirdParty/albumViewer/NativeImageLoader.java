package com.galsato.thirdParty.albumViewer;

public class NativeImageLoader {

	private static NativeImageLoader mInstance = new NativeImageLoader();

	private NativeImageLoader() {
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	public void clearMemoryCache() {
		throw new UnsupportedOperationException("Love records tab: the timeline, publishing, photos, filters and places");
	}
}
