/*
 * Shows the signed-in user's account details from the "qinglv" preferences and sends each row to
 * its own editing screen, then puts the edited values back into the view. init reads the nick,
 * email, partner email, sex code and icon. Each row click starts a sub-screen with its own request
 * code (1 nick, 2 sex, 3 password, 4 avatar), and onActivityResult applies the outcome only when
 * the result code is 100. The avatar is loaded by showIcon, which runs getBitmap on a worker
 * thread and posts the bitmap to iconHandler for the ImageView. The back row passes the current
 * nick and icon to IndexActivity with update "header" so that screen can refresh its header.
 */
package com.galsato.sweetheart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.galsato.tools.ImageFileCache;
import com.galsato.tools.ImageMemoryCache;
import com.galsato.util.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingActivity extends BaseActivity implements View.OnClickListener{
	private TextView nickContent;
	private TextView sexContent;
	private ImageView headshow;
	private SharedPreferences sp;
	private ImageMemoryCache memoryCache = null;
	private ImageFileCache fileCache = null;
	/**
	 * Recomputed at the start of every getBitmap call, so the initial true only holds until the
	 * first avatar load.
	 */
	boolean sdCardExist = true;
	/**
	 * nick and icon hold the latest values: they are set from preferences in init, replaced by
	 * onActivityResult, and forwarded by the back button and the edit screens.
	 */
	private String nick;
	private String icon;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// ThreadPolicy exists only from API 9, so the check skips it on FROYO and older; it
			// applies disk and network detection to the main thread before any layout work.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
			    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().build());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the window rejects the feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_setting);
		
		// init looks up views, so it depends on the layout already being set.
		init();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reports page start to the statistics library; it must stay paired with the onPause call
		// below.
		StatService.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		StatService.onPause(this);
	}
	
	@SuppressLint({ "HandlerLeak", "InflateParams" })
	private void init(){
		memoryCache = new ImageMemoryCache(this);
		fileCache = new ImageFileCache();
		// "qinglv" holds the profile and session values that other screens also read and write.
		sp = getSharedPreferences("qinglv",MODE_PRIVATE);
		RelativeLayout nickLayout = (RelativeLayout)findViewById(R.id.as_nick);
		nickLayout.setOnClickListener(this);
		nickContent = (TextView)findViewById(R.id.as_nick_content);
		RelativeLayout sexLayout = (RelativeLayout)findViewById(R.id.as_sex);
		sexLayout.setOnClickListener(this);
		sexContent = (TextView)findViewById(R.id.as_sex_content);
		RelativeLayout headlayout = (RelativeLayout)findViewById(R.id.as_headshow);
		headlayout.setOnClickListener(this);
		headshow = (ImageView)findViewById(R.id.as_headshow_img);
		RelativeLayout passwordLayout = (RelativeLayout)findViewById(R.id.as_password);
		passwordLayout.setOnClickListener(this);
		TextView emailContent = (TextView)findViewById(R.id.as_email_content);
		TextView opEmailContent = (TextView)findViewById(R.id.as_opemail_content);
		nick = sp.getString("SelfNick", "");
		String email = sp.getString("SelfEmail", "");
		// A missing SelfSex gives 2, which falls to the default label below.
		int sex = sp.getInt("SelfSex", 2);
		String opemail = sp.getString("OpEmail","");
		nickContent.setText(nick);
		emailContent.setText(email);	
		opEmailContent.setText(opemail);
		// For example, SelfSex 1 shows 男, 0 shows 女, and 2 or any other value keeps 未知.
		String sexText = "未知";
		switch(sex){
		case 0:
			sexText = "女";
			break;
		case 1:
			sexText = "男";
			break;
		default:
			break;
		}
		sexContent.setText(sexText);
		icon  = sp.getString("SelfIcon", "");
		// An empty SelfIcon means no avatar is stored, so the ImageView keeps its layout image and
		// no thread is started.
		if(!icon.equals("")){
			showIcon(icon);
		}
		RelativeLayout back = (RelativeLayout)findViewById(R.id.as_back_layout);
		// Back does more than finish: it starts IndexActivity with the edited nick and icon so
		// that screen shows the changes made here.
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(AccountSettingActivity.this, IndexActivity.class);
				intent.putExtra("update", "header");
				intent.putExtra("nick", nick);
				intent.putExtra("icon", icon);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The request code given to each sub-screen selects the matching branch in
		// onActivityResult.
		Intent intent = new Intent();
		switch(v.getId()){
			case R.id.as_nick:{
				intent.setClass(this,SingleEditActivity.class);
				intent.putExtra("nick", nick);
				startActivityForResult(intent, 1);
				break;
			}
			case R.id.as_sex:{
				intent.setClass(this,SetSexActivity.class);
				startActivityForResult(intent, 2);
				break;
			}
			case R.id.as_password:{
				intent.setClass(this,ResetPasswordActivity.class);
				startActivityForResult(intent, 3);
				break;
			}
			case R.id.as_headshow:
			{
				intent.setClass(this,HeadshowSettingActivity.class);
				intent.putExtra("icon", icon);
				startActivityForResult(intent,4);
				break;
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// Only result code 100 counts as a change; any other result leaves the fields as they are
		// and does not reach super.
		if(resultCode==100){			
			Log.d("accountSetting","onActivityResult");
			switch(requestCode){
				case 1:{
					// The field is updated as well as the text, so the back button and a later
					// edit use the new nick.
					nick = data.getStringExtra("nick");
					nickContent.setText(nick);
					break;
				}
				case 2:{
					// A missing extra gives 2 and shows 未知; a value outside 0 to 2 leaves the
					// label empty.
					int sex = data.getIntExtra("value", 2);
					String sexStr = "";
					switch(sex){
						case 0:
							sexStr = "女";
							break;
						case 1:
							sexStr = "男";
							break;
						case 2:
							sexStr = "未知";
							break;
					}
					sexContent.setText(sexStr);
					break;
				}
				case 3:{
					// On commit, clear() takes effect before the puts, so the whole "qinglv" file
					// is emptied, session included, before the login screen opens.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("SESSIONID", null);
					AppManager.getAppManager().finishAllActivity();
					editor.clear();
					editor.commit();
					Intent intent = new Intent();
					intent.setClass(this, MainActivity.class);
					intent.putExtra("method", "login");
					startActivity(intent);
					finish();
					break;
				}
				case 4:
					// onActivityResult runs before onResume, so setting IsInner back to true here
					// keeps BaseActivity.onResume from opening the password screen on return from
					// the avatar screen.
					SharedPreferences pref =  getSharedPreferences("qinglvstorage",MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();
					edit.putBoolean("IsInner", true);
					edit.commit();
					icon = data.getStringExtra("icon");
					showIcon(icon);
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** Reads or downloads the avatar off the UI thread; iconHandler shows it. */
	private void showIcon(final String url){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// getBitmap may return null, in which case the handler sets a null bitmap and the
				// ImageView shows nothing.
				iconHandler.sendMessage(iconHandler.obtainMessage(0, getBitmap(url)));
			}
		}).start();
	}

	/**
	 * Built in a field initializer on the main thread, so handleMessage runs on the UI thread and
	 * may touch headshow.
	 */
	final Handler iconHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			headshow.setImageBitmap((Bitmap) msg.obj);
		}
	};

	/**
	 * Lookup order: memory cache, then, only with mounted external storage, the file cache, then a
	 * download followed by a second file read. Hits from the file cache are copied into memory.
	 * With storage unmounted and no memory hit, the result is null.
	 */
	public Bitmap getBitmap(String url){
		Bitmap result;
		sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		result = memoryCache.getBitmapFromCache(url);
		Log.e("", "cache result:"+result);
		if(result == null){
			if(!sdCardExist){
				result = null;
			}else{
				result = fileCache.getImage(url, true);
				Log.e("", "file result:"+result);
				if(result == null){
					// When downloadBitmap's return is not the "" literal, the image is read back
					// through the file cache and also stored in memory.
					if(fileCache.downloadBitmap(url) != ""){
						result = fileCache.getImage(url, true);
						memoryCache.addBitmapToCache(url, result);
					}
				}else{
					memoryCache.addBitmapToCache(url, result);
				}
			}
		}
		return result;
	}
	
	@SuppressWarnings("unused")
	private void close(){
		Intent intent=new Intent();  
	      // Sends the app-defined logout action to any receiver registered for it.
	      intent.setAction("android.intent.action.LOGOUT");  
	      sendBroadcast(intent);
	}
	
	final Handler exitHandler = new Handler()  
    {  
        public void handleMessage(Message msg) 
        {  
        	// msg.obj must be a JSON string; a ret of 0 clears SESSIONID, then the login screen
        	// opens whatever the ret value was. A parse failure leaves this screen open.
        	String str = msg.obj.toString();
        	Log.e("accoutsetting",str);
        	try {
				JSONObject json = new JSONObject(str);
				if(json.has("ret")){
					int ret = json.getInt("ret");
					if(ret==0){
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("SESSIONID", null);
						editor.commit();
					}
				}
	    		Intent intent = new Intent();
				intent.setClass(AccountSettingActivity.this, MainActivity.class);
				intent.putExtra("method", "login");
				startActivity(intent);
				AccountSettingActivity.this.finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}  
        }  
    };  
}
