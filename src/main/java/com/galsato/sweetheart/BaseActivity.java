/*
 * Base screen for the app that enforces an app-lock password. When the app goes to the background,
 * which onPause and onStop detect through the process importance, or when the screen turns off,
 * IsInner is set to false in "qinglvstorage". In onResume, if the current user (SelfId from
 * "qinglv") has IsPwdOn set and a non-empty stored password while IsInner is false, PwdActivity is
 * started with request code 999. Moving between the app's own screens keeps the process in the
 * foreground, so IsInner stays as it was.
 */
package com.galsato.sweetheart;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class BaseActivity extends FragmentActivity{
	private ScreenBroadcastReceiver mScreenBroadcastReceiver;
	@Override
	protected void onPause() {
		super.onPause();
		if(isBackground()){
			SharedPreferences pref = getSharedPreferences("qinglvstorage",MODE_PRIVATE);
			Log.e("baseActivity","needPassword");
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("IsInner", false);
			edit.commit();
		}else{
			Log.e("baseActivity","no needPassword");
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Checked again here because the process importance can change between onPause and onStop.
		if(isBackground()){
			SharedPreferences pref = getSharedPreferences("qinglvstorage",MODE_PRIVATE);
			Log.e("baseActivity","needPassword");
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("IsInner", false);
			edit.commit();
		}else{
			Log.e("baseActivity","no needPassword");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("baseActivity","onResume");
		// The receiver is registered once per activity instance, on its first resume.
		if(mScreenBroadcastReceiver == null){
			mScreenBroadcastReceiver = new ScreenBroadcastReceiver();
			IntentFilter filter=new IntentFilter();  
	        filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(mScreenBroadcastReceiver, filter);
		}
		
		SharedPreferences pref = getSharedPreferences("qinglvstorage",MODE_PRIVATE);
		// Keys carry the user id; for example, SelfId 42 reads IsPwdOn42 and pwd_password42, and a
		// missing id gives the suffix 0.
		int userid = getSharedPreferences("qinglv",MODE_PRIVATE).getInt("SelfId", 0);
		boolean isPwdOn =  pref.getBoolean("IsPwdOn"+userid, false);
		String mPassword = pref.getString("pwd_password"+userid, "");
		boolean isInner = pref.getBoolean("IsInner", false);
		if(isPwdOn && !isInner && mPassword!=null && !mPassword.equals("")){
			//跳转
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), PwdActivity.class); 
			startActivityForResult(intent,999);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onResume.
		unregisterReceiver(mScreenBroadcastReceiver);
	}
	public boolean isBackground() {
		// getRunningTasks answers only the app's own tasks on current platforms: the process's
		// importance tells whether a screen of the app is in front.
		ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(state);
		Log.e("baseActivity","importance "+state.importance);
		return state.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}
	
	private class ScreenBroadcastReceiver extends BroadcastReceiver{
	    @Override
		public void onReceive(Context context, Intent intent) {
			// Only screen-off clears IsInner, so the lock is asked for when the user comes back to
			// a resumed screen.
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
				SharedPreferences pref =  getSharedPreferences("qinglvstorage",MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean("IsInner", false);
				edit.commit();
			}
		}  
	}
}
