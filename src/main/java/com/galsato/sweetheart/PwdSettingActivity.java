/*
 * Gesture lock settings. A toggle stores IsPwdOn plus the user id in "qinglvstorage", and a row
 * sets or changes the password. The row is shown only when a password exists and the toggle is on.
 * The row opens SetPwdActivity when there is no password, or OldPwdActivity to verify first.
 * Turning the toggle on without a password also opens SetPwdActivity. onResume turns the lock back
 * off if the user came back still without one.
 */
package com.galsato.sweetheart;

import android.content.Intent;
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

public class PwdSettingActivity extends BaseActivity{
	private SharedPreferences sp;
	private SharedPreferences pref;
	private ToggleButton toggle;
	private RelativeLayout pwd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.pwd_setting);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// sp and pref are ready here, because init runs from onCreate before the first onResume.
		int userid = sp.getInt("SelfId",0);
		String password = pref.getString("pwd_password"+userid, "");
		if(password == null || password.equals("") ){
			// When the toggle was on, unchecking it fires its listener, which also stores IsPwdOn
			// false for this user.
			toggle.setChecked(false);
			pwd.setVisibility(View.GONE);
		}
	}
	
	private void init(){
		sp = getSharedPreferences("qinglv",MODE_PRIVATE);
		pref = getSharedPreferences("qinglvstorage",MODE_PRIVATE);
		RelativeLayout back = (RelativeLayout)findViewById(R.id.pwd_layout);
		back.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				PwdSettingActivity.this.finish();
			}
		});
		pwd = (RelativeLayout)findViewById(R.id.setting_secret);
		pwd.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				int userid = sp.getInt("SelfId",0);
				String password = pref.getString("pwd_password"+userid, "");
				if(password == null || password.equals("")){
					Intent intent = new Intent();
					intent.setClass(PwdSettingActivity.this, SetPwdActivity.class);
					startActivity(intent);
				}
				else{
					Intent intent = new Intent();
					intent.setClass(PwdSettingActivity.this, OldPwdActivity.class);
					startActivity(intent);

				}
			}
		});
		toggle = (ToggleButton)findViewById(R.id.notify_ring_toggle);
		final int userid = sp.getInt("SelfId",0);
		// The switch is stored per user, so each SelfId has its own lock state.
		boolean isPwdOn = pref.getBoolean("IsPwdOn"+userid, false);
		String password = pref.getString("pwd_password"+userid, "");
		// A missing password hides the row and shows the lock off, whatever IsPwdOn holds.
		if(password == null || password.equals("") ){
			toggle.setChecked(false);
			pwd.setVisibility(View.GONE);
		}
		else{
			if(isPwdOn){
			toggle.setChecked(true);
			pwd.setVisibility(View.VISIBLE);
			}else{
				toggle.setChecked(false);
				pwd.setVisibility(View.GONE);
			}
		}
		
			
		
		 toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {  
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				Editor editor = pref.edit();
				// The flag is saved before the password check, so IsPwdOn can be true without a
				// password until onResume resets it.
				editor.putBoolean("IsPwdOn"+userid, isChecked);
				editor.commit();	
				if(isChecked){
					pwd.setVisibility(View.VISIBLE);
					// SelfId is read again here instead of using the captured userid.
					int userid = sp.getInt("SelfId",0);
					String password = pref.getString("pwd_password"+userid, "");
					if(password == null || password.equals("")){
						Intent intent = new Intent();
						intent.setClass(PwdSettingActivity.this, SetPwdActivity.class);
						startActivity(intent);
					}
				}
				else
					pwd.setVisibility(View.GONE);
			}
		 });
	}
}
