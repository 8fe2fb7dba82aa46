package com.galsato.thirdParty.albumViewer;

import android.os.Bundle;

import com.galsato.sweetheart.BaseActivity;

public class AlbumViewerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("Love records tab: the timeline, publishing, photos, filters and places");
	}
}
