package com.galsato.thirdParty.imageDetail;

import android.os.Bundle;

import com.galsato.sweetheart.BaseActivity;

public class ImageDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("Love records tab: the timeline, publishing, photos, filters and places");
	}
}
