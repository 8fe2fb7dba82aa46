/*
 * Splash screen that decides where the app starts. onCreate shows the layout, sends a launcher
 * shortcut request once (guarded by the "shortcut" flag in "qinglvstorage") and schedules init
 * 1500 ms later. init reads the "qinglvstorage" and "qinglv" preference files and picks the next
 * screen: the newcomer guide, MainActivity, or a screen chosen by the cached base_info JSON, whose
 * body fields it first copies into "qinglv". onResume resets the "IsInner" flag whenever the
 * current user has a password enabled.
 */
package com.galsato.sweetheart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends Activity
{	    
	/**
	 * Holds the "qinglv" preferences; it is assigned only in init, so it stays null until the
	 * delayed init runs.
	 */
	SharedPreferences sp;
	/**
	 * Opens IndexActivity and closes this screen on any message; the message content is ignored.
	 */
	final Handler ErrorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
	   		Intent intent = new Intent() ;
	   		intent.setClass(Welcome.this, IndexActivity.class) ;
	   		startActivity(intent);
	   		finish();
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {    	
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.welcome);

    	// Keeps the splash visible for 1500 ms; the isFinishing check skips routing if the
    	// activity was closed during the wait, so no activity is launched from a dead splash.
    	new Handler().postDelayed(new Runnable(){
    		public void run() {
    			if (!isFinishing())
    				init();
    		}
    	}, 1500);
    	
    	 //第一次创建快捷方式
	    SharedPreferences pref = getSharedPreferences("qinglvstorage", Context.MODE_PRIVATE);
	    // Defaults to true, so a fresh install counts as unset; the flag is written false before
	    // addShortcut, so the request goes out at most once while the preference survives.
	    boolean isFirstIn = pref.getBoolean("shortcut", true);
	    if (isFirstIn) {
		    SharedPreferences.Editor editor = pref.edit();
		    editor.putBoolean("shortcut", false);
		    editor.commit();
		    addShortcut();
	    } 
	      
    }
    
    private void init(){
    	sp = getSharedPreferences("qinglv", Context.MODE_PRIVATE);
    	SharedPreferences pref = getSharedPreferences("qinglvstorage", Context.MODE_PRIVATE);
        // Defaults to true and is cleared right after the guide starts, so the guide appears only
        // on the first routed launch.
        boolean isNewComer = pref.getBoolean("IsNewComer", true);
    	if(isNewComer){
    		Intent intent = new Intent() ;
    		intent.setClass(this, NewComerGuideActivity.class) ;
    		startActivity(intent);
    		finish();

	        SharedPreferences.Editor edit = pref.edit();
	        edit.putBoolean("IsNewComer", false);
	        edit.commit();
    	}
    	else{    		
        	// Without a session id, or below without cached base_info, the user goes to
        	// MainActivity; these two branches do not call finish, so Welcome stays on the back
        	// stack.
        	String sessionid = sp.getString("SESSIONID", null);
        	if (sessionid == null) {
        		Intent intent = new Intent() ;
        		intent.setClass(this, MainActivity.class) ;
        		startActivity(intent);
    		}else{
    			String basic_info = sp.getString("base_info", null);
	    		if(basic_info == null){
	        		Intent intent = new Intent() ;
	        		intent.setClass(this, MainActivity.class) ;
	        		startActivity(intent);
	    		}else{
	    			Intent intent = new Intent() ;
	    			try {
	    				JSONObject json=new JSONObject(basic_info);	
	    				// A missing "ret", a nonzero ret, a missing "body" or any JSONException
	    				// all lead to MainActivity; only ret == 0 with a body reaches the
	    				// status-based choice.
	    				if (json.has("ret")) {
							int ret = json.getInt("ret");
							if (ret != 0) {
								intent.setClass(this, MainActivity.class) ;
							}
							else {
								if (json.has("body")) {
									JSONObject body = json.getJSONObject("body");
									if (body.has("id")) {
										int id = body.getInt("id");
										// QLUSERID is committed at once, before the larger edit
										// below.
										SharedPreferences.Editor editor = sp.edit();  
			    						editor.putInt("QLUSERID", id);  
			    						editor.commit();  
									}
				    				SharedPreferences.Editor edit = sp.edit() ;
				    				// Each getString/getInt throws JSONException if its field is
				    				// missing, which jumps to the catch; the edit below is then
				    				// never committed, though QLUSERID above already was.
				    				String sEmail = body.getString("email");
				    				String sIcon =  body.getString("icon");
				    				int sId = body.getInt("id");
				    				String opEmail = body.getString("opemail");
				    				String opIcon = body.getString("opicon");
				    				int opId = body.getInt("opuserid");
				    				int qlId = body.getInt("qlid");
				    				String qlCover = body.getString("ql_cover");
				    				String nick = body.getString("nick");
				    				String opNick = body.getString("opnick");
				    				String sLocation = body.getString("location");
				    				String opLocation = body.getString("oplocation");
				    				
				    				edit.putString("SelfEmail",sEmail) ;
				    				edit.putString("OpEmail",opEmail) ;
				    				edit.putString("SelfIcon", sIcon) ;
				    				edit.putString("OpIcon", opIcon) ;
				    				edit.putString("SelfNick",nick) ;
				    				edit.putString("OpNick",opNick) ;
				    				edit.putInt("SelfId", sId);
				    				edit.putInt("OpId", opId);
				    				// The partner id is stored under both OpId and OPUSERID.
				    				edit.putInt("OPUSERID", opId);
				    				edit.putInt("QlId", qlId);
				    				edit.putString("QlCover", qlCover);
				    				
				    				edit.putString("SelfLocation", sLocation) ;
				    				edit.putString("OpLocation", opLocation) ;
				    				
				    				edit.commit();
				    				
				    				if (body.has("icon")) {
				    					String icon = body.getString("icon");
					    				// 保存到系统配置文件中
					    				SharedPreferences.Editor editor = sp.edit();  
					    				editor.putString("icon", icon);  
					    				editor.commit();
				    				}
				    				
				    				if (body.has("opicon")) {
				    					String opicon = body.getString("opicon");
					    			    // 保存到系统配置文件中
					    				SharedPreferences.Editor editor_oppo = sp.edit();  
					    				editor_oppo.putString("opicon", opicon);  
					    				editor_oppo.commit();
				    				}

				    				// Status is a string code: "0" opens InviteActivity, "1"
				    				// IndexActivity, "2" WaitAcceptActivity, "3"
				    				// ProcinviteActivity with the inviter's icon and nick as
				    				// extras; any other value leaves the intent with no class set.
				    				String status = body.getString("status") ;
				    				if(status.equals("0")){
				    					intent.setClass(this, InviteActivity.class) ;
				    				}else if(status.equals("1")){
				    					intent.setClass(this, IndexActivity.class) ;
				    				}else if(status.equals("2")){
				    					intent.setClass(this, WaitAcceptActivity.class) ;
				    				}else if(status.equals("3")){
				    					String invite_icon = body.getString("invite_icon") ;
				    					String invite_nick = body.getString("invite_nick") ;
				    					intent.setClass(this, ProcinviteActivity.class) ;
				    					intent.putExtra("invite_icon",invite_icon);
				    					intent.putExtra("invite_nick", invite_nick);
				    				}
								}
								else {
									intent.setClass(this, MainActivity.class) ;
								}
							}
						}else {
							intent.setClass(this, MainActivity.class) ;
						}	    			
	    			} catch (JSONException e) {
	    				intent.setClass(this, MainActivity.class) ;
						e.printStackTrace();
					}	    					    			
		    		// Placed after the try/catch so every parse outcome starts one activity and
		    		// closes the splash.
		    		startActivity(intent);
		    		finish();
	    		}
    		}    		
    	}
    }

	/**
	 * Returns true only when an active network exists and reports itself available; with no active
	 * network the info is null and the result is false.
	 */
	private boolean checkNetworkStatus() {
		ConnectivityManager connect = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connect.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			return activeNetInfo.isAvailable();
		}
		return false;
	}
	
	@Override
	protected void onResume(){
		super.onResume();	
		
        Log.e("welcome","welcome on resume");
    	SharedPreferences pref = getSharedPreferences("qinglvstorage", Context.MODE_PRIVATE);
        // Password keys are suffixed with the SelfId stored in "qinglv"; before any login it
        // defaults to 0, so keys such as "IsPwdOn0" are read.
        int userid = getSharedPreferences("qinglv", Context.MODE_PRIVATE).getInt("SelfId", 0) ;
	    boolean isPwdOn = pref.getBoolean("IsPwdOn" + userid, false);
	    String mPassword = pref.getString("pwd_password" + userid, "");

        SharedPreferences.Editor edit = pref.edit();
	    // IsInner is set false only when the password switch is on and a non-empty password
	    // exists; otherwise it is left unchanged.
	    if(isPwdOn && mPassword != null && !mPassword.equals("")){
	    	edit.putBoolean("IsInner", false);
	    	edit.commit();

	    }
	}
	
	/**
	 * Builds the launcher install-shortcut broadcast from the app name, a no-duplicate flag, a
	 * MAIN intent for this class and the launcher icon.
	 */
	private void addShortcut() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcut.putExtra("duplicate", false); // 不允许重复创建

		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		// Targets this class, so the shortcut always opens through the splash.
		shortcutIntent.setClassName(this, getClass().getName());

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		// 快捷方式的图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
	              this, R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(shortcut);
	}
}
