package com.galsato.sweetheart;

import android.os.Bundle;

public class HeadshowSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("Settings tab, account settings and the gesture lock");
	}
}
