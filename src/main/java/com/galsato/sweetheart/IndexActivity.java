/*
 * Main tabbed screen that keeps four fragments (records, chat, commemoration, settings) alive and
 * switches between them by show/hide transactions driven by a RadioGroup. It binds to
 * ClientService over AIDL and registers MyListener, which sends incoming commands to the fragments
 * and bumps unread badges through numHandler. Outgoing ProcessHolders from the fragments come back
 * through onSendMessage/onSendMemorize and are passed to the bound service. Worker threads make
 * HTTP POSTs (login check, location, weather, cover) and hand the replies to main-thread Handlers,
 * which write the shared "qinglv" preferences held in sp and refresh the fragments.
 * onActivityResult handles camera, gallery, location, crop and commemoration results by request
 * code.
 */
package com.galsato.sweetheart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tencent.android.tpush.XGPushManager;
import com.galsato.service.ClientService;
import com.galsato.service.IClientService;
import com.galsato.service.IListener;
import com.galsato.tools.AppConfig;
import com.galsato.tools.CompressImage;
import com.galsato.tools.JSON;
import com.galsato.tools.KeyboardLayout;
import com.galsato.tools.Location;
import com.galsato.tools.MemorizeHolder;
import com.galsato.tools.ProcessHolder;
import com.galsato.tools.ProcessParcelable;
import com.galsato.util.AppManager;
import com.galsato.util.Constants;
import com.galsato.util.MemListHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's HandlerLeak warning is suppressed because the class holds several anonymous Handler
 * instances, each an inner object with an implicit reference to the activity.
 */
@SuppressLint("HandlerLeak")
public class IndexActivity extends BaseActivity implements
		ChartFragment.OnSendMessageCallBack, MemorizeFragment.OnSendMemorizeCallBack {

	/**
	 * Current tab: 1 records, 2 chat, 3 commemoration, 4 settings. numHandler reads it to decide
	 * whether to raise a badge, and onKeyDown and isOnChatFragment read it too.
	 */
	private int mCurrentPage = 1;
	private FragmentManager mFm;
	/**
	 * Reassigned on every tab switch, because a FragmentTransaction can be committed only once.
	 */
	private FragmentTransaction mFt;
	private List<Fragment> fragments;
	private MemorizeFragment memorizeFragment;
	private ChartFragment chartFragment;
	private CommemorationFragment commemorationFragment;
	private SettingFragment settingFragment;
	private RadioGroup rgs;
	/**
	 * Separate container for the chat fragment. The other three fragments share tabcontainer, so
	 * this view is made visible only while the chat tab is selected.
	 */
	private FrameLayout chatContainer;

	/**
	 * Double-back exit flag. exit() sets it and mHandler clears it 2000 ms later.
	 */
	private boolean isExit;
	private Toast exitToast;
	/**
	 * Unread counters are static, so every instance of this activity in the process shares them.
	 * numHandler is their only writer.
	 */
	private static int memorizeMsgNum = 0;
	private static int chatMsgNum = 0;

	/**
	 * Set from outside through setMemActionShow. While it is true on tab 1, the back key dismisses
	 * the records action sheet instead of leaving.
	 */
	private static Boolean memActionShow = false;

	private TextView chatNum;
	private TextView memorizeNum;

	/**
	 * True from onStart until onPause. newMessageNotify plays sound or vibration only while it is
	 * false.
	 */
	private boolean isInView;

	private AudioManager audio;

	private SharedPreferences sp;

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected, so every call through
	 * it is guarded by a null check.
	 */
	private IClientService mClientService;
	/**
	 * Decides whether onDestroy calls unbindService.
	 */
	private boolean mbound;
	private BroadcastReceiver mBroadcastReceiver;

	private Location loc;

	/**
	 * Static setter that records whether the records action sheet is open, for use by onKeyDown.
	 */
	public static void setMemActionShow(Boolean flat) {
		memActionShow = flat;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.index);


		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mFm = null;
		mFt = null;
		init();
		// Must follow init(), because checkLoginStatus reads sp, which init() assigns.
		checkLoginStatus();
		Log.e("IndexActivity", "----onCreate----");
		loc = new Location(IndexActivity.this);
		// The task runs once, 5000 ms after scheduling, on the Timer's own thread. It requests a
		// location fix whose callback posts the city and address, reads whatever base_info the
		// login-check handler has stored by then to fetch weather, and registers for push.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				loc.getLocation(new Location.onGetLocation() {

					@Override
					public void onGet(String city, String addr, double latitude,
							double longitude) {
						updateUserLocation(city, addr);
					}
				});
				dealWeather();
				XGPushManager.registerPush(getApplicationContext());
			}
		};
		timer.schedule(task, 5000);

		KeyboardLayout mainView = (KeyboardLayout) findViewById(R.id.keyboardLayout);
		// Only the keyboard-shown state matters. It scrolls the chat to its last message so that
		// message stays visible above the keyboard.
		mainView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					chartFragment.ScrollBottom();
					break;

				}

			}
		});
	}

	private void init() {
		sp = getSharedPreferences("qinglv", Context.MODE_MULTI_PROCESS);
		// This flag is set by the wrong-password path in onActivityResult before the app returns
		// to login. Both dialog buttons clear it, so the dialog appears only once per reset.
		boolean isResetPwd = sp.getBoolean("IsResetPassword", false);
		if (isResetPwd) {
			AlertDialog dialog = new AlertDialog.Builder(IndexActivity.this)
					.setTitle("重设手势密码")
					.setMessage("手势密码已经重置，请前往重新设置")
					.setPositiveButton("前往设置",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
									SharedPreferences.Editor edit = sp.edit();
									edit.putBoolean("IsResetPassword", false);
									edit.commit();
									Intent intent = new Intent();
									intent.setClass(IndexActivity.this,
											SetPwdActivity.class);
									startActivity(intent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();

									SharedPreferences.Editor edit = sp.edit();
									edit.putBoolean("IsResetPassword", false);
									edit.commit();
								}
							}).create();
			dialog.show();
		}

		// All four fragments are added in one transaction, hidden, and only the records fragment
		// is shown. Later tab switches only show and hide them, so each fragment keeps its state
		// across switches.
		mFm = getSupportFragmentManager();
		fragments = new ArrayList<Fragment>();
		chatContainer = (FrameLayout) findViewById(R.id.chat_container);
		chatNum = (TextView) findViewById(R.id.chat_num);
		memorizeNum = (TextView) findViewById(R.id.memorize_num);

		memorizeFragment = new MemorizeFragment();
		memorizeFragment.setOnSendMemorizeCallBack(this);
		chartFragment = new ChartFragment();
		chartFragment.setOnSendMessageCallBack(this);
		commemorationFragment = new CommemorationFragment();
		settingFragment = new SettingFragment();

		fragments.add(memorizeFragment);
		mFt = mFm.beginTransaction();

		mFt.add(R.id.tabcontainer, memorizeFragment);
		mFt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		mFt.add(R.id.chat_container, chartFragment);
		mFt.add(R.id.tabcontainer, commemorationFragment);
		mFt.add(R.id.tabcontainer, settingFragment);
		mFt.hide(memorizeFragment).hide(chartFragment).hide(commemorationFragment).hide(settingFragment);
		mFt.show(memorizeFragment);

		mFt.addToBackStack(null);
		mFt.commit();

		// Created once so exit() can show it again and onStop can cancel it.
		exitToast = Toast.makeText(getApplicationContext(), "再按一次将退出甜蜜蜜",
				Toast.LENGTH_SHORT);

		rgs = (RadioGroup) findViewById(R.id.main_radio);
		rgs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch sets the chat container's visibility, shows one fragment, hides the
				// other three, and records the tab number. Selecting records also sends what 3 to
				// numHandler to zero that badge.
				switch (checkedId) {
				case R.id.btn_loverec:
					chatContainer.setVisibility(View.GONE);
					mFt = mFm.beginTransaction();
					mFt.show(memorizeFragment).hide(chartFragment).hide(commemorationFragment).hide(settingFragment);
					mFt.addToBackStack(null);
					mFt.commit();
					mCurrentPage = 1;
					numHandler.sendEmptyMessage(3);
					break;
				case R.id.btn_chat:
					Log.e("btn_chat", "onChecked");
					chatContainer.setVisibility(View.VISIBLE);
					mFt = mFm.beginTransaction();

					mFt.hide(memorizeFragment).show(chartFragment).hide(commemorationFragment).hide(settingFragment);

					mFt.addToBackStack(null);
					mFt.commit();
					mCurrentPage = 2;

					// Opening chat clears its badge and sends a read status to the chat fragment.
					// The scroll to the bottom is delayed 500 ms so it runs after the transaction
					// committed above has been applied on the main thread.
					clearChatNum();
					chartFragment.sendReadStatus();

					chartFragment.setEditTextFocus();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							chartFragment.ScrollBottom();
						}
					}, 500);
					break;
				case R.id.btn_comm:
					chatContainer.setVisibility(View.GONE);
					mFt = mFm.beginTransaction();
					mFt.hide(memorizeFragment).hide(chartFragment).show(commemorationFragment).hide(settingFragment);

					mFt.addToBackStack(null);
					mFt.commit();
					mCurrentPage = 3;
					break;
				case R.id.btn_setting:
					chatContainer.setVisibility(View.GONE);
					mFt = mFm.beginTransaction();
					mFt.hide(memorizeFragment).hide(chartFragment).hide(commemorationFragment).show(settingFragment);

					mFt.addToBackStack(null);
					mFt.commit();
					mCurrentPage = 4;
					break;
				}
			}
		});
		// Screen on and off are only logged. On ACTION_USER_PRESENT (device unlocked) the service
		// is told status 1 if it is bound. Any exception during setup is swallowed. onDestroy
		// unregisters the receiver.
		try{
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);

			mBroadcastReceiver = new  BroadcastReceiver(){
				@Override  
		       public void onReceive(Context context, Intent intent) {  
		           if( intent.getAction().equals(Intent.ACTION_SCREEN_ON) ){
		        	   Log.e("", "ACTION_SCREEN_ON");
		           }
		           if( intent.getAction().equals(Intent.ACTION_SCREEN_OFF) ){
		        	   Log.e("", "ACTION_SCREEN_OFF");
		           }
		           if( intent.getAction().equals(Intent.ACTION_USER_PRESENT) ){
		        	   Log.e("", "ACTION_SCREEN_PRESENT");
			           if(mClientService != null){
			           	try {
			   				mClientService.updateStatus(1);
			   			} catch (RemoteException e1) {
			   				e1.printStackTrace();
			   			}
			           }
			           String sessionid = sp.getString("SESSIONID", null);
			           Log.e("IndexActivity", "update status true");
		           }
		       }  
		   };    
		   registerReceiver(mBroadcastReceiver, filter);  
		}
		catch(Exception e){}
		
	}

	/**
	 * Routed through numHandler (what 4) so the reset runs on the main thread, in order with the
	 * badge increments.
	 */
	public void clearChatNum() {
		numHandler.sendEmptyMessage(4);
	}

	/**
	 * Receives the 200 reply from updateUserLocation on the main thread, logs it and stops
	 * location updates.
	 */
	final Handler locHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = msg.obj.toString();
			Log.i("loc", str);
			loc.stopLocation();
			super.handleMessage(msg);
		}
	};

	/**
	 * Network work runs on a new thread because Android forbids network calls on the main thread.
	 * Without a stored SESSIONID nothing is sent. Otherwise the sessionid, method=location, city
	 * and address are posted as a UTF-8 form, and only a 200 reply reaches locHandler.
	 */
	private void updateUserLocation(final String city, final String address) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "https://api.couple-app.example/index.php?mod=couple&act=updateBInfo";
				HttpPost hp = new HttpPost(url);
				DefaultHttpClient dhc = new DefaultHttpClient();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String sessionid = sp.getString("SESSIONID", null);
				if (sessionid != null) {
					params.add(new BasicNameValuePair("sessionid", sessionid));
					params.add(new BasicNameValuePair("method", "location"));
					params.add(new BasicNameValuePair("city", city));
					params.add(new BasicNameValuePair("address", address));
					try {
						hp.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						HttpResponse hr = dhc.execute(hp);
						if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String str = EntityUtils.toString(hr.getEntity());
							Message message = locHandler.obtainMessage(1, str);
							locHandler.sendMessage(message);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Reads the cached base_info, so it does nothing before the login check has stored it. Each
	 * location is stored as "x|city", and the part after the bar is used. An empty value becomes a
	 * placeholder string, and no request is made when one's own location is the placeholder. For
	 * example, "3|Shanghai" and "5|Beijing" give requests of type 1 and type 2, while two
	 * "…|Shanghai" values give a single type 3 request that fills both sides.
	 */
	private void dealWeather() {
		if (sp == null) {
			sp = getSharedPreferences("qinglv", Context.MODE_PRIVATE);
		}
		String info = sp.getString("base_info", null);
		if (info != null) {
			try {
				JSONObject json = new JSONObject(info);
				int ret = json.getInt("ret");
				if (ret == 0) {
					JSONObject body = json.getJSONObject("body");
					String location = body.getString("location");
					if (location.equals("")) {
						location = "地球";
					} else {
						String[] locArr = location.split("\\|");
						Log.i("arr", "0 : " + locArr[0] + "1: " + locArr[1]);
						location = locArr[1];
					}
					String oplocation = body.getString("oplocation");
					if (oplocation.equals("")) {
						oplocation = "地球";
					} else {
						String[] oplocArr = oplocation.split("\\|");
						Log.i("arr", "0 : " + oplocArr[0] + "1: " + oplocArr[1]);
						oplocation = oplocArr[1];
					}
					if (!location.equals("地球")) {
						if (location.equals(oplocation)) {
							getWeather(location, 3);
						} else {
							getWeather(location, 1);
							getWeather(oplocation, 2);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * message.what carries the type given to getWeather: 1 updates one's own weather, 2 the
	 * partner's, 3 both. Only a reply with ret 0 and a weatherinfo object holding temp and weather
	 * is applied.
	 */
	final Handler weatherHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			int what = message.what;
			String str = message.obj.toString();
			Log.i("weather", str);
			try {
				JSONObject json = new JSONObject(str);
				if (json.has("ret")) {
					int ret = json.getInt("ret");
					if (ret == 0) {
						JSONObject object = json.getJSONObject("weatherinfo");
						String temp = object.getString("temp");
						String weather = object.getString("weather");
						switch (what) {
						case 1:
							memorizeFragment.updateSelfWeather(temp, weather);
							break;
						case 2:
							memorizeFragment.updateOpWeather(temp, weather);
							break;
						case 3:
							memorizeFragment.updateSelfWeather(temp, weather);
							memorizeFragment.updateOpWeather(temp, weather);
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.handleMessage(message);
		}
	};

	/**
	 * The city and sessionid are posted on a worker thread. A 200 reply body goes to
	 * weatherHandler with what set to type, so the reply reaches the right side. No request is
	 * made without a SESSIONID.
	 */
	private void getWeather(final String city, final int type) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "https://api.couple-app.example/index.php?mod=couple&act=weather";
				HttpPost hp = new HttpPost(url);
				DefaultHttpClient dhc = new DefaultHttpClient();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String sessionid = sp.getString("SESSIONID", null);
				if (sessionid != null) {
					params.add(new BasicNameValuePair("sessionid", sessionid));
					params.add(new BasicNameValuePair("city", city));
					try {
						hp.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						HttpResponse hr = dhc.execute(hp);
						if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String str = EntityUtils.toString(hr.getEntity());
							Message message = weatherHandler.obtainMessage(type,
									str);
							weatherHandler.sendMessage(message);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Alerts only while the activity is out of view. Both settings default to true when they have
	 * never been stored.
	 */
	private void newMessageNotify() {
		if (isInView == false) {
			SharedPreferences pref = getSharedPreferences("qinglv", Context.MODE_MULTI_PROCESS);
			boolean isRingOn = pref.getBoolean("isRingOn", true);
			boolean isVibrateOn = pref.getBoolean("isVibrateOn", true);

			if (isRingOn) {
				Uri notification = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(
						getApplicationContext(), notification);
				r.play();
			}
			if (isVibrateOn) {
				vibratorOnce();
			}
		}

	}

	private void vibratorOnce() {
		Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);  
		// Wait 100 ms, vibrate 400 ms, wait 100 ms, vibrate 400 ms. A repeat index of -1 plays the
		// pattern once.
		long[] pattern = { 100, 400, 100, 400 };
		vibrator.vibrate(pattern, -1);
	}

	@Override
	public void onStart() {
		// Set before super so the flag is already true when the service starts delivering
		// messages.
		isInView = true;
		super.onStart();
		Log.e("IndexActivity", "----onStart----");
		Intent intent = new Intent();
		intent.setClass(this, ClientService.class);
		// The service is bound through the application context with BIND_AUTO_CREATE and also
		// started, so it keeps running apart from the binding until onDestroy stops it. On the
		// first start mClientService is still null here, and onServiceConnected reports status 1
		// instead.
		getApplicationContext().bindService(intent, connection,
				Context.BIND_AUTO_CREATE);
		getApplicationContext().startService(intent);
		try{
		if(mClientService != null){
			mClientService.updateStatus(1);
		}}
		catch (RemoteException e1) {
			e1.printStackTrace();
		}
		Log.e("IndexActivity", "this="+this);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("IndexActivity", "----onResume----");
		StatService.onResume(this);
		// 500 ms after resuming, a heartbeat ProcessHolder (method "heart", cmd Ping, flag 0,
		// serial 1, version 0) is handed to the chat fragment's doSendMessage.
		new Handler().postDelayed(new Runnable() {
			@Override
	        public void run() {
				ProcessHolder holder = new ProcessHolder();
        		holder.setMethod("heart");
        		holder.setCmd("Ping");
        		holder.setFlag(0);
        		holder.setSerial(1);
        		holder.setVer((short)0);
        		chartFragment.doSendMessage(holder);
	        }
		}, 500); 
	}

	public boolean isOnChatFragment() {
		return mCurrentPage == 2;
	}

	@Override
	public void onPause() {
		// Cleared first so chat messages that arrive while paused trigger newMessageNotify.
		isInView = false;
		memorizeFragment.onStoreLatestMessage();
		chartFragment.stopAudio();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("IndexActivity", "----onStop----");
		exitToast.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("IndexActivity", "----onDestroy----");
		// Matches the registration in init and the bind and start in onStart. The service is
		// stopped explicitly because unbinding alone does not stop a started service.
		unregisterReceiver(mBroadcastReceiver);
		if (mbound) {
			getApplicationContext().unbindService(connection);
		}

		Intent intent = new Intent(
				IndexActivity.this, ClientService.class);
		getApplicationContext().stopService(intent);
	}

	/**
	 * Writes the bitmap as a JPEG at quality compress (0–100) into the image directory and creates
	 * the directory first if needed. The file name is prefixed with "qlimg", so "usercover.jpg"
	 * becomes dir + "/qlimgusercover.jpg", the same file getCropTempFile uses. I/O errors are only
	 * logged, and the caller is not told.
	 */
	public static void WriteToFile(String filename, Bitmap bm, int compress) {
		String dir = AppConfig.getImgDirectory();
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(dir + "/qlimg" + filename);
		try {
			file.createNewFile();
			OutputStream outStream = null;
			outStream = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, compress, outStream);
			outStream.flush();
			outStream.close();

		} catch (FileNotFoundException e) {
			Log.w("ImageFile", "FileNotFoundException");
		} catch (IOException e) {
			Log.w("ImageFile", "IOException");
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("IndexActivity", "----onNewIntent----");
		// Extras are checked in order and only the first match applies: "page", then "bundle" (a
		// new record to insert at the top and send as AddLoveRec), then update=header (new nick
		// and icon, saved and pushed to the fragments).
		if (intent.hasExtra("page")) {

			int page = intent.getIntExtra("page", 1);
			// Checking the chat radio button fires the tab listener, which performs the switch.
			// Only page 1 has an effect.
			if (page == 1) {
				((RadioButton) rgs.findViewById(R.id.btn_chat)).setChecked(true);

				mCurrentPage = 2;
			}
		} else if (intent.hasExtra("bundle")) {
			MemorizeHolder holder = (MemorizeHolder) intent
					.getBundleExtra("bundle").getSerializable("holder");
			ProcessHolder ph = new ProcessHolder();
			String jsondata = JSON.toJSON(holder);
			Log.i("onNewIntent", jsondata);
			ph.setJsonData(jsondata);
			ph.setCmd("AddLoveRec");
			ph.setMethod("AddLoveRec");
			memorizeFragment.addViewToFirst(holder);
			memorizeFragment.doSendMessage(ph);
			memorizeFragment.checkSendStatus(ph);
		} else if (intent.hasExtra("update")
				&& intent.getStringExtra("update").equals("header")) {
			String nick = intent.getStringExtra("nick");
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("SelfNick", nick);
			memorizeFragment.updateHeaderName(nick);
			String icon = intent.getStringExtra("icon");
			Log.e("HomePageActivity", "nick=" + nick + ",icon=" + icon);
			edit.putString("SelfIcon", icon);
			edit.commit();
			memorizeFragment.updateHeaderIcon(icon);
			settingFragment.updateUserInfo(nick, icon);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("IndexActivity", "onActivityResult : requestCode:" + requestCode
				+ " resultCode : " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Results are dispatched first on resultCode and then on requestCode. Only RESULT_OK and
		// request 690 open sp when it is null.
		if (resultCode == RESULT_OK) {
			if(sp == null){
				sp = getSharedPreferences("qinglv", Context.MODE_PRIVATE);
			}
			switch (requestCode) {
			// Images are numbered by the picNum counter. With picNum 4, the large image is read
			// from ql_image_5_l.jpg, a compressed copy is written as ql_image_5_c.jpg, and 5 is
			// stored. The list passed to ImageFilterActivity ends with an "add_photo" entry after
			// the real path.
			case 10: {
				int picNum = sp.getInt("picNum", 0);
				int nowNum = picNum + 1;
				String path = AppConfig.getImgDirectory() + "/ql_image_"+nowNum+"_l.jpg";
				CompressImage comp = new CompressImage();
				Bitmap bmp = comp.getImage(path);
				String filename = "ql_image_"+nowNum+"_c.jpg";
				String destPath = comp.WriteToFile(filename,bmp);
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(destPath);
				paths.add("add_photo");
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("picNum", nowNum);
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, ImageFilterActivity.class);
				intent.putExtra("path", paths.get(0));
				intent.putExtra("position", 0);
				intent.putExtra("paths", paths);
				startActivity(intent);
				break;
			}
			// Builds a type 8 record from the chosen place (poi, position) with empty text and no
			// pictures, shows it at the top of the list and sends it as AddLoveRec.
			case 12:
				String mpoi = data.getStringExtra("poi");
				String mPosition = data.getStringExtra("position");
				MemorizeHolder mHolder = new MemorizeHolder();
				mHolder.setPoi(mpoi);
				mHolder.setPosition(mPosition);
				mHolder.setType(8);
				String sessionid = sp.getString("SESSIONID", null);
				mHolder.setSessionid(sessionid);
				mHolder.setContent("");
				mHolder.setPic("");
				mHolder.setLittlePic("");
				mHolder.setPicnum(0);
				int id = sp.getInt("QLUSERID", 0);
				mHolder.setUserid(id);
				mHolder.setMethod("AddLoveRec");
				// Seconds since the epoch, truncated to int and stored as a string.
				int iTime = (int) (System.currentTimeMillis() / 1000L);
				mHolder.setTime(iTime + "");
				ProcessHolder pHolder = new ProcessHolder();
				String jsondata = JSON.toJSON(mHolder);
				pHolder.setCmd("AddLoveRec");
				pHolder.setJsonData(jsondata);
				pHolder.setMethod("AddLoveRec");
				memorizeFragment.addViewToFirst(mHolder);
				memorizeFragment.doSendMessage(pHolder);
				break;
			// Same numbering as case 10, but the decode, compress and upload run on a worker
			// thread, and the chat fragment uploads the compressed file. The counter is stored
			// after the upload call.
			case 201:
				
				new Thread(new Runnable(){

					@Override
					public void run() {
						int picNum = sp.getInt("picNum", 0);
						int nowNum = picNum + 1;
						String path = AppConfig.getImgDirectory() + "/ql_image_"+nowNum+"_l.jpg";
						CompressImage comp = new CompressImage();
						Bitmap bmp = comp.getImage(path);
						String filename = "ql_image_"+nowNum+"_c.jpg";
						String destPath = comp.WriteToFile(filename,bmp);
						chartFragment.uploadPhotoFile(destPath);
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("picNum", nowNum);
						editor.commit();
					}
					
				}).start();
				break;
			// The picked image path arrives in the "paths" extra. It is compressed on a worker
			// thread to the next numbered _c.jpg and uploaded through the chat fragment.
			case 202: {
				final String url = data.getStringExtra("paths");
				Uri uri = Uri.fromFile(new File(url));
				new Thread(new Runnable(){

					@Override
					public void run() {
						CompressImage scomp = new CompressImage();
						Bitmap sbmp = scomp.getImage(url);
						int sNum = sp.getInt("picNum", 0);
						int snNum = sNum + 1;
						String sfilename = "ql_image_" + snNum + "_c.jpg";
						String sdestPath = scomp.WriteToFile(sfilename, sbmp);
						SharedPreferences.Editor editor = sp.edit();
						chartFragment.uploadPhotoFile(sdestPath);
						editor.putInt("picNum", snNum);
						editor.commit();
					}}).start();
			}
				break;
			// A chosen location is sent straight into the chat.
			case 203:
				String poi = data.getStringExtra("poi");
				String position = data.getStringExtra("position");
				chartFragment.onSendLocation(poi, position);

				break;
			// Result of cropImage. The crop was written to qlimgusercover.jpg, which is uploaded
			// on a worker thread, and the server reply goes to coverHandler. IsInner is set in the
			// separate "qinglvstorage" preferences.
			case 690:
				SharedPreferences.Editor edit = getSharedPreferences("qinglvstorage", Context.MODE_PRIVATE).edit();
				edit.putBoolean("IsInner", true);
				edit.commit();
				final String csessionid = sp.getString("SESSIONID", null);
				final int userid = sp.getInt("QLUSERID", 0);
				final String uploadFile = AppConfig.getImgDirectory()+"/qlimgusercover.jpg";
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						String str = Constants.uploadFile(
								"https://api.couple-app.example/index.php?mod=couple&act=uploadTalkImage", uploadFile,
								csessionid, userid);
						Message msg = coverHandler.obtainMessage(1, str);
						coverHandler.sendMessage(msg);
					}
				});
				thread.start();
				break;
			// Both cover sources go through cropImage, which reports back as request 690: 699 uses
			// usercover.jpg in the image directory, and 698 uses a path picked from the gallery.
			case 699:
				cropImage(Uri.fromFile(new File(AppConfig.getImgDirectory()
						+ "/usercover.jpg")));
				break;
			case 698: {
				if (data != null && data.hasExtra("paths")) {
					final String url = data.getStringExtra("paths");
					Uri uri = Uri.fromFile(new File(url));
					cropImage(uri);
				}
				break;
			}

			default:
				break;
			}
		} else if (resultCode == CommemorationActivity.RESULT_CODE_ADD) {
			switch (requestCode) {
			case 101: {
				Bundle bundle = data.getBundleExtra("holder");
				MemListHolder holder = (MemListHolder) bundle.get("bundle");
				commemorationFragment.addList(holder);
				break;
			}
			case 102: {
				Bundle bundle = data.getBundleExtra("holder");
				MemListHolder holder = (MemListHolder) bundle.get("bundle");
				commemorationFragment.updateList(holder, 0);
			}
			}
		} else if (resultCode == CommemorationActivity.RESULT_CODE_UPDATE) {
			switch (requestCode) {
			case 101: {
				Bundle bundle = data.getBundleExtra("holder");
				MemListHolder holder = (MemListHolder) bundle.get("bundle");
				break;
			}
			case 102: {
				Bundle bundle = data.getBundleExtra("holder");
				MemListHolder holder = (MemListHolder) bundle.get("bundle");
				commemorationFragment.updateList(holder, 0);
				break;
			}
			default: {
				Bundle bundle = data.getBundleExtra("holder");
				MemListHolder holder = (MemListHolder) bundle.get("bundle");
				commemorationFragment.updateList(holder, requestCode);
				break;
			}
			}
		} else if (resultCode == CommemorationActivity.RESULT_CODE_DEL) {
			commemorationFragment.delList(requestCode);
		} else if (resultCode == 500) {
			boolean flag = data.getBooleanExtra("IsPwdError", false);
			if (flag) {
				int userid = sp.getInt("SelfId", 0);
				getSharedPreferences("qinglvstorage", Context.MODE_PRIVATE).edit().remove("pwd_password" + userid).remove("IsPwdOn" + userid).commit();
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("SESSIONID", null);
				editor.clear();
				editor.commit();

				editor.putBoolean("IsResetPassword", true);
				editor.commit();

				Intent intent = new Intent();

				intent.setClass(IndexActivity.this, LoginActivity.class);
				intent.putExtra("method", "login");
				startActivity(intent);
				finish();
			}
		} else if (requestCode == 690) {
			SharedPreferences.Editor edit = getSharedPreferences("qinglvstorage", Context.MODE_PRIVATE).edit();
			edit.putBoolean("IsInner", true);
			edit.commit();
			if (data != null && !"".equals(data)) {
				if (data.getExtras() != null) {
					final String csessionid = sp.getString("SESSIONID", null);
					final int userid = sp.getInt("QLUSERID", 0);
					final String uploadFile = AppConfig.getImgDirectory()+"/qlimgusercover.jpg";
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							String str = Constants.uploadFile(
									"https://api.couple-app.example/index.php?mod=couple&act=uploadTalkImage",
									uploadFile, csessionid, userid);
							Message msg = coverHandler.obtainMessage(1, str);
							coverHandler.sendMessage(msg);
						}
					});
					thread.start();
				}
			}
		}
	}

	/**
	 * Focus changes are forwarded only to the records fragment.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		memorizeFragment.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Handles the upload reply. For ret 0 with a path, it shows and stores the new cover, then
	 * posts cover and sessionid to the record-cover endpoint on a worker thread. That second reply
	 * is only logged.
	 */
	final Handler coverHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = msg.obj.toString();
			try {
				JSONObject json = new JSONObject(str);
				if (json.has("ret")) {
					int ret = json.getInt("ret");
					if (ret == 0) {
						if (json.has("path")) {
							final String path = json.getString("path");
							memorizeFragment.updateQlCover(path);
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("QlCover", path);
							edit.commit();

							Thread thread = new Thread(new Runnable() {

								@Override
								public void run() {
									String url = "https://api.couple-app.example/index.php?mod=couple&act=setRecordCover";
									HttpPost hp = new HttpPost(url);
									DefaultHttpClient dhc = new DefaultHttpClient();
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("cover",
											path));
									String sessionid = sp.getString("SESSIONID",
											null);
									params.add(new BasicNameValuePair(
											"sessionid", sessionid));
									try {
										hp.setEntity(new UrlEncodedFormEntity(
												params, "UTF-8"));
										HttpResponse hr = dhc.execute(hp);

										if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
											String str = EntityUtils
													.toString(hr.getEntity());
											Log.i("UpdateUserCover", str);

										}
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							});
							thread.start();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * No super call, so no view or fragment state goes into the bundle. After recreation, init
	 * builds fresh fragments.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Wraps the holder for the binder and hands it to the service. While unbound, the holder is
	 * dropped without notice.
	 */
	@Override
	public void onSendMemorize(ProcessHolder holder) {
		ProcessParcelable pp = new ProcessParcelable(holder);
		try {
			if(mClientService != null){
				mClientService.invoke(pp);
			if (holder.getMethod().equals("AddLoveRec")) {
				String json = holder.getJsonData();
				Log.e("HomePage", json);
				JSON.toMemorizeHolder(json);
			}}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same path as onSendMemorize for chat holders: dropped while the service is unbound, and a
	 * RemoteException is only printed.
	 */
	@Override
	public void onSendMessage(ProcessHolder holder) {
		ProcessParcelable pp = new ProcessParcelable(holder);
		try {
			if(mClientService != null){
				mClientService.invoke(pp);
			}} catch (RemoteException e) {
			e.printStackTrace();
		};
	}

	/**
	 * Asks the system crop activity for a square 800×800 JPEG. With return-data false, the result
	 * is written to the file from getCropTempFile instead of being returned as a bitmap, and
	 * control comes back as request 690.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 800);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);

		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(getCropTempFile()));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, 690);
	}

	/**
	 * Returns null when external storage is not mounted. Otherwise it creates the file if it is
	 * missing and returns it even when creation fails.
	 */
	private File getCropTempFile() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return null;
		}

		File f = new File(AppConfig.getImgDirectory(), "qlimgusercover.jpg");
		try {
			f.createNewFile();
		} catch (IOException e) {
		}

		return f;
	}

	/**
	 * The first back press shows the toast and arms isExit for 2000 ms. A second press within that
	 * window clears IsInChat and moves the task to the background without finishing the activity.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			exitToast.show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("IsInChat", false);
			edit.commit();
			moveTaskToBack(true);
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}

	};

	/**
	 * Codes: 1 is a new record, 2 a chat message, 3 clears the records badge, 4 clears the chat
	 * badge. Counters rise only while their tab is not shown. For example, two chat messages on
	 * tab 1 show "2", and opening chat sends 4, which resets it to 0 and hides the badge.
	 */
	final Handler numHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mCurrentPage != 1) {
					memorizeNum.setVisibility(View.VISIBLE);
					memorizeMsgNum += 1;
					memorizeNum.setText(memorizeMsgNum + "");

				}
				break;
			case 2:
				if (mCurrentPage != 2) {
				chatNum.setVisibility(View.VISIBLE);
				chatMsgNum += 1;
				chatNum.setText(chatMsgNum + "");
				}
				// Runs even when the chat tab is open. newMessageNotify itself decides by
				// isInView.
				newMessageNotify();
				break;
			case 3:
				memorizeMsgNum = 0;
				memorizeNum.setVisibility(View.GONE);
				break;
			case 4:
				chatMsgNum = 0;
				chatNum.setVisibility(View.GONE);

				break;

			}
		}

	};

	// Hides the chat addition panel when touching well above it
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// Runs on every down event before the panel check, so a tap outside a focused EditText
			// also closes the keyboard.
			softInputAction(v, ev);
			int height = chartFragment.getAdditionHeight();
			int touchY = (int) ev.getRawY();
			int touchX = (int) ev.getRawX();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenHeight = dm.heightPixels;
			int screenWidth = dm.widthPixels;
			int touchHeight = screenHeight - touchY;
			Log.i("HomePageActivity Touch", "height: " + height
					+ " touchHeight: " + touchHeight);
			// touchHeight is the distance from the bottom of the screen. With a 1920 px screen and
			// a 600 px panel, a touch at y 1200 gives 720, which is more than 660, so the panel
			// hides unless the touch lies within the rightmost 100 px.
			if (height != 0 && (touchHeight > (height + 60) && touchX < screenWidth - 100))
				chartFragment.hideAddition();

		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Acts only when an EditText has focus. A tap inside its box hides the addition panel and
	 * keeps the keyboard. A tap above or below it hides the keyboard. A tap in its vertical band
	 * but beside it does nothing. Raw window coordinates are compared with getLocationInWindow.
	 */
	private void softInputAction(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getY() > top && event.getY() < bottom) {
				if (event.getX() > left && event.getX() < right) {
					chartFragment.hideAddition();
				}
			} else {
				hideSoftInput(v.getWindowToken());
			}
		}
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Reply to checkLoginStatus. The raw reply is stored as base_info before parsing, and
	 * dealWeather reads it later. A missing ret or a ret other than 0 sends the user to
	 * MainActivity and finishes this activity.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			String str = message.obj.toString();
			Log.e("JSON String", str);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("base_info", str);
			edit.commit();
			Intent intent = new Intent();
			try {
				JSONObject json = new JSONObject(str);
				if (json.has("ret")) {
					int ret = json.getInt("ret");
					if (ret == 0) {
						if (json.has("body")) {
							Constants.SessionId = sp.getString("SESSIONID", "");
							JSONObject body = json.getJSONObject("body");
							// QLUSERID is committed before the field reads below. Any missing
							// field makes getString or getInt throw JSONException, which abandons
							// the rest of the profile but keeps this id.
							if (body.has("id")) {
								int id = body.getInt("id");
								SharedPreferences.Editor editor = sp.edit();
								editor.putInt("QLUSERID", id);
								editor.commit();
							}
							SharedPreferences.Editor edit1 = sp.edit();
							String sEmail = body.getString("email");
							String sIcon = body.getString("icon");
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
							int sSex = body.getInt("sex");

							edit1.putString("SelfEmail", sEmail);
							edit1.putString("OpEmail", opEmail);
							edit1.putString("SelfIcon", sIcon);
							edit1.putString("OpIcon", opIcon);
							edit1.putString("SelfNick", nick);
							edit1.putString("OpNick", opNick);
							edit1.putInt("SelfId", sId);
							edit1.putInt("OpId", opId);
							// The partner id is stored under both OpId and OPUSERID.
							edit1.putInt("OPUSERID", opId);
							edit1.putInt("QlId", qlId);
							edit1.putString("QlCover", qlCover);
							edit1.putString("SelfLocation", sLocation);
							edit1.putString("OpLocation", opLocation);
							edit1.putInt("SelfSex", sSex);
							edit1.commit();
							if (body.has("icon")) {
								String icon = body.getString("icon");
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("icon", icon);
								editor.commit();

							}
							if (body.has("opicon")) {
								String opicon = body.getString("opicon");
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("opicon", opicon);
								editor.commit();
							}
							body.getString("status");
						}
					} else {
						intent.setClass(IndexActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					intent.setClass(IndexActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reply to the checklogin request made for AdminNotify. It stores the profile like handler
	 * (without sex or OPUSERID), stores base_info only on success, refreshes both fragments and
	 * reruns dealWeather. Unlike handler, a failed ret never redirects.
	 */
	final Handler checkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = msg.obj.toString();
			try {
				JSONObject json = new JSONObject(str);
				if (json.has("ret")) {
					int ret = json.getInt("ret");
					if (ret == 0) {
						if (json.has("body")) {
							JSONObject body = json.getJSONObject("body");
							if (body.has("id")) {
								int id = body.getInt("id");
								SharedPreferences.Editor editor = sp.edit();
								editor.putInt("QLUSERID", id);
								editor.commit();
							}
							SharedPreferences.Editor edit1 = sp.edit();
							String sEmail = body.getString("email");
							String sIcon = body.getString("icon");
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

							edit1.putString("SelfEmail", sEmail);
							edit1.putString("OpEmail", opEmail);
							edit1.putString("SelfIcon", sIcon);
							edit1.putString("OpIcon", opIcon);
							edit1.putString("SelfNick", nick);
							edit1.putString("OpNick", opNick);
							edit1.putInt("SelfId", sId);
							edit1.putInt("OpId", opId);
							edit1.putInt("QlId", qlId);
							edit1.putString("QlCover", qlCover);
							edit1.putString("SelfLocation", sLocation);
							edit1.putString("OpLocation", opLocation);
							edit1.putString("base_info", str);
							edit1.commit();
							if (qlCover != null && !qlCover.equals("")) {
								memorizeFragment.updateQlCover(qlCover);
							}
							memorizeFragment.updateHeaderIcon(sIcon);
							memorizeFragment.updateHeaderName(nick);
							memorizeFragment.updateOpIcon(opIcon);
							memorizeFragment.updateOpNick(opNick);
							memorizeFragment.updateSelfLocation(sLocation);
							memorizeFragment.updateOpLocation(opLocation);
							settingFragment.updateUserInfo(nick, sIcon);
							dealWeather();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Receives what 0 when a checklogin request fails. It does nothing beyond the base class.
	 */
	final Handler ErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Sends nothing without a stored session. Otherwise it posts method=checklogin with the
	 * sessionid on a worker thread, and only a 200 reply reaches handler.
	 */
	private void checkLoginStatus() {
		final String sessionid = sp.getString("SESSIONID", null);
		if (sessionid != null) {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					String url = "https://api.couple-app.example/index.php?mod=couple&act=register";
					String sessionid = sp.getString("SESSIONID", null);
					HttpPost hp = new HttpPost(url);
					DefaultHttpClient dhc = new DefaultHttpClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sessionid", sessionid));
					params.add(new BasicNameValuePair("method", "checklogin"));

					try {
						hp.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						HttpResponse hr = dhc.execute(hp);
						if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String str = EntityUtils.toString(hr.getEntity());
							Message message = handler.obtainMessage(1, str);
							handler.sendMessage(message);
						}
					} catch (UnsupportedEncodingException e) {
						ErrorHandler.sendEmptyMessage(0);
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						ErrorHandler.sendEmptyMessage(0);
						e.printStackTrace();
					} catch (IOException e) {
						ErrorHandler.sendEmptyMessage(0);
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Checking the records radio button fires the tab listener, which performs the switch.
	 */
	public void backToIndex() {
		((RadioButton) rgs.findViewById(R.id.btn_loverec))
				.setChecked(true);
		mCurrentPage = 1;
	}

	/**
	 * Service callback. Binder calls arrive on a binder thread, not the main thread, so badge
	 * changes go through numHandler. Commands: Message, UpdMsgStat and GetMsgList go to chat.
	 * AddLoveRec and DelLoveRec go to records and raise its badge. GetLoveRecList goes to records
	 * without a badge. AdminNotify reruns the login check through checkHandler. Any other command
	 * is ignored.
	 */
	class MyListener extends IListener.Stub {

		@Override
		public void onIListener(ProcessParcelable parcelable)
				throws RemoteException {
			if(parcelable != null){
			ProcessHolder holder = parcelable.holder;
			String cmd = holder.getCmd();
			String jsondata = holder.getJsonData();
			Log.i("IndexActivity", "cmd=" + cmd+"  jsondata="+jsondata);
			if (cmd.equals("Message")) {
				chartFragment.OnRecieveFromServerMsg(holder);
				// Only messages with bit 0 of the flag set raise the chat badge. Flag 3 gives 3 &
				// 1 = 1, so the badge rises, while flag 2 gives 0.
				if ((holder.getFlag() & 1) == 1)
				numHandler.sendEmptyMessage(2);
			} else if (cmd.equals("UpdMsgStat")) {
				chartFragment.OnRecieveFromServerMsg(holder);
			} else if (cmd.equals("GetMsgList")) {
				chartFragment.OnRecieveFromServerMsg(holder);
			} else if (cmd.equals("AddLoveRec")) {
				memorizeFragment.onReceiveMessage(holder);
				numHandler.sendEmptyMessage(1);
			} else if (cmd.equals("DelLoveRec")) {
				memorizeFragment.onReceiveMessage(holder);
				numHandler.sendEmptyMessage(1);
			} else if (cmd.equals("GetLoveRecList")) {
				memorizeFragment.onReceiveMessage(holder);
			} else if (cmd.equals("AdminNotify")) {
				
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						String url = "https://api.couple-app.example/index.php?mod=couple&act=register";
						
						String sessionid = sp.getString("SESSIONID", null);
						HttpPost hp = new HttpPost(url);
						DefaultHttpClient dhc = new DefaultHttpClient();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("sessionid", sessionid));
						params.add(new BasicNameValuePair("method", "checklogin"));
						
						try {
							hp.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
							HttpResponse hr = dhc.execute(hp);
							if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String str = EntityUtils.toString(hr.getEntity());
								Message message = checkHandler.obtainMessage(1, str);
								checkHandler.sendMessage(message);
							}
						} catch (UnsupportedEncodingException e) {
							ErrorHandler.sendEmptyMessage(0);
							e.printStackTrace();
						} catch (ClientProtocolException e) {
							ErrorHandler.sendEmptyMessage(0);
							e.printStackTrace();
						} catch (IOException e) {
							ErrorHandler.sendEmptyMessage(0);
							e.printStackTrace();
						}
					}
				});
				thread.start();
			}}
		}

		/**
		 * Both fragments receive every failed holder and each decides whether it concerns them.
		 */
		@Override
		public void onFailListener(ProcessParcelable pp) throws RemoteException {
			Log.e("", "onFailListener");
			chartFragment.onFail(pp);
			memorizeFragment.onFail(pp);
		}

		@Override
		public void onSendMessageNum(int which) throws RemoteException {
			// Only which == 2 (chat) is handled.
			if (which == 2) {
				numHandler.sendEmptyMessage(2);
			}
		}
	}

	ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A new MyListener is registered on every connection, and then status 1 is reported.
			mClientService = IClientService.Stub.asInterface(service);
			mbound = true;
			if(mClientService != null){
			try {
				mClientService.onCallBackListener(new MyListener());
				mClientService.updateStatus(1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clearing these makes later calls fall through their null guards and keeps onDestroy
			// from unbinding.
			mClientService = null;
			mbound = false;
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles first presses only (repeat count 0), in order: close an open records action
		// sheet, return from any other tab to records, or start the double-press exit on tab 1.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mCurrentPage == 1 && memActionShow) {
				MemorizeFragment.getMemActionSheet().dismiss();
				memActionShow = false;
				return true;
			}
			else if (mCurrentPage != 1) {
				clearChatNum();
				((RadioButton) rgs.findViewById(R.id.btn_loverec))
						.setChecked(true);
				mCurrentPage = 1;
				return true;
			} 
			else if (mCurrentPage == 1) {
				exit();
				return true;
			} 
		} else if (keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0) {
			// Reports status 0, clears IsInChat and moves the task back, as the second back press
			// in exit() does.
			try {
				if(mClientService != null){
				mClientService.updateStatus(0);
				}}
			catch (RemoteException e) {
				e.printStackTrace();
			}
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("IsInChat", false);
			edit.commit();
			moveTaskToBack(true);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_PLAY_SOUND|AudioManager.FLAG_SHOW_UI);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_PLAY_SOUND|AudioManager.FLAG_SHOW_UI);
			return true;
		}

		return false;

	}

}
