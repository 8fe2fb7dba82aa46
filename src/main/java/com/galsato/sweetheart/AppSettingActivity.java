/*
 * Settings menu screen with back, background, alert and about rows; only the back row acts,
 * finishing the screen to return to the one beneath.
 */
package com.galsato.sweetheart;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

public class AppSettingActivity extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_setting);
		init();
	}
	private void init(){
		RelativeLayout back = (RelativeLayout)findViewById(R.id.appset_back_layout);
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout bgset = (RelativeLayout)findViewById(R.id.appset_bg);
		bgset.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}
			
		});
		RelativeLayout alertset = (RelativeLayout)findViewById(R.id.appset_alert);
		alertset.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}
			
		});
		RelativeLayout about = (RelativeLayout)findViewById(R.id.appset_about);
		about.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
	}
}
