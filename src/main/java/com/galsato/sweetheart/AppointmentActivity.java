package com.galsato.sweetheart;

import android.os.Bundle;

public class AppointmentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("Love records tab: the timeline, publishing, photos, filters and places");
	}
}
