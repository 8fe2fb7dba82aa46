/*
 * Settings screen with two toggles that save the notification ring and vibrate choices in the
 * "qinglv" preferences. Each flip is written at once. A back row closes the screen, and resume and
 * pause are reported to Baidu's StatService.
 */
package com.galsato.sweetheart;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;

public class NotifySettingActivity extends BaseActivity{
	private SharedPreferences sp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.notify);
		init();
	}
	@Override
	public void onResume()
	{
		super.onResume();	
		StatService.onResume(this);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}
	private void init(){
		// MODE_MULTI_PROCESS makes getSharedPreferences reload the file, so changes written by
		// other processes are seen.
		sp = getSharedPreferences("qinglv",Context.MODE_MULTI_PROCESS);	
		// Both options default to on when they have never been saved.
		boolean isRingOn = sp.getBoolean("isRingOn", true);
		boolean isVibrateOn = sp.getBoolean("isVibrateOn", true);
		ToggleButton ring = (ToggleButton)findViewById(R.id.notify_ring_toggle);
		// The saved state is applied before the listener is attached, so the initial setChecked
		// does not write back.
		ring.setChecked(isRingOn);
		ring.setOnCheckedChangeListener(new OnCheckedChangeListener() {  
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				Editor editor = sp.edit();
				editor.putBoolean("isRingOn", isChecked);
				// commit writes synchronously. Its success result is not checked.
				editor.commit();	
			}
		 });
		ToggleButton vibrate = (ToggleButton)findViewById(R.id.notify_vibrate_toggle);
		vibrate.setChecked(isVibrateOn);
		vibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {  
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				Editor editor = sp.edit();
				editor.putBoolean("isVibrateOn", isChecked);
				editor.commit();	
			}
		 });
		RelativeLayout back = (RelativeLayout)findViewById(R.id.notify_back_layout);
		back.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				NotifySettingActivity.this.finish();
			}
		});
	}
}
