/*
 * Runs the two-page home screen: a ViewPager with the memorize fragment at index 0 and the chat
 * fragment at index 1, a side menu that appears when the content view is shifted, and tab icons
 * with unread-count badges. The activity binds to ClientService, passes fragment requests to it
 * through invoke, and receives server pushes in MyListener, which routes each one by its command
 * name to the fragment at the matching index. Background threads send HTTP form posts (weather,
 * location, cover, logout) and photo uploads, then hand the response text to a Handler that parses
 * the JSON on the main thread and updates the fragments. The shared state is the order of list,
 * the "qinglv" SharedPreferences (SESSIONID, picNum, IsInChat, icon, base_info) and
 * mClientService, which stays null until the service connects.
 */
package com.galsato.sweetheart;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;
import com.galsato.service.ClientService;
import com.galsato.service.IClientService;
import com.galsato.service.IListener;
import com.galsato.tools.AppConfig;
import com.galsato.tools.CompressImage;
import com.galsato.tools.ExitPopupWindow;
import com.galsato.tools.ImageFileCache;
import com.galsato.tools.ImageMemoryCache;
import com.galsato.tools.JSON;
import com.galsato.tools.KeyboardLayout;
import com.galsato.tools.Location;
import com.galsato.tools.MemorizeHolder;
import com.galsato.tools.MessageHolder;
import com.galsato.tools.MessageService;
import com.galsato.tools.NetworkTools;
import com.galsato.tools.ProcessHolder;
import com.galsato.tools.ProcessParcelable;
import com.galsato.util.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * 主页，包含menu菜单，2个fragment(MemorizeFragment--ChartFragment)
 */
public class HomePageActivity extends BaseActivity implements
		ChartFragment.OnSendMessageCallBack,MemorizeFragment.OnSendMemorizeCallBack {
	// Main Layout
	private RelativeLayout mMain;
	/**
	 * Layout params of the content view; showMenu changes only its leftMargin, and init sets its
	 * width to the full display width.
	 */
	private LinearLayout.LayoutParams mainParams;

	// Menu layout
	private LinearLayout mMenu;
	private LinearLayout.LayoutParams menuParams;
	/**
	 * Set in init to two thirds of the display width, for example 1080 px gives 720 px; it is also
	 * how far showMenu shifts the content.
	 */
	private int menuWidth;
	private final static int menuPadding = 180;
	private final static int speed = 50;
	private ListView menuList;
	/**
	 * Menu rows. Each map holds "icon" and "text". Row 0's icon is a String (image URL or empty),
	 * while the other rows hold Integer drawable ids; MenuAdapter.getView casts by position on
	 * that basis.
	 */
	private List<Map<String, Object>> menuArray;
	private int displayWidth;

	private TextView chatNum;
	private TextView memorizeNum;

	// ViewPager
	ViewPager hpViewPager;
	/**
	 * Fixed order: index 0 is MemorizeFragment and index 1 is ChartFragment. The many casts such
	 * as (ChartFragment) list.get(1) throughout the activity rely on this order.
	 */
	private List<Fragment> list;
	private int currentPage = 0;
	private boolean isMenuShown = false;

	private ImageView chatIv;
	private ImageView memorizeIv;
	private RelativeLayout.LayoutParams slideParams;
	private LinearLayout slideLayout;
	/**
	 * Left margin of the slide indicator as declared in the layout. init stores it here and then
	 * zeroes the live margin; the chat tab later restores this offset and the memorize tab sets it
	 * back to 0.
	 */
	private int slideMargin;
	/**
	 * Unread counters shown in the tab badges. numHandler increments them, and selecting the
	 * matching tab resets them to 0 and hides the badge.
	 */
	private int chatNewMsgNum = 0;
	private int MemorizeNewNum = 0;
	/**
	 * Key under which each fragment's argument bundle stores its page name ("chat" or "memorize").
	 */
	private static String ARGUMENT_NAME = "argument_name";

	// service
	IClientService mClientService;
	MessageService mMessageService;
	/**
	 * Set by the ServiceConnection callbacks; onDestroy unbinds only when this is true.
	 */
	private boolean mbound;

	private ExitPopupWindow epop;
	/**
	 * The "qinglv" preferences. Several methods re-fetch them when this is null because they can
	 * be called from paths that do not go through init first.
	 */
	SharedPreferences sp;
	Location loc;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The thread policy detects disk reads, disk writes and network access on the main
			// thread, on SDK levels above FROYO. Any exception while setting it is printed and
			// creation continues.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				StrictMode
						.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
								.detectDiskReads().detectDiskWrites()
								.detectNetwork().build()); // or .detectAll()
															// for all detectable
															// problems
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView; calling it afterwards makes
		// the framework throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.homepage);
		// init must run before dealWeather and the keyboard listener, because it creates sp and
		// fills list, which both of them read.
		init();
		// register push
		XGPushManager.registerPush(getApplicationContext());
		// 查询天气 -- 新开线程
		dealWeather();
		// --键盘布局变化监听---//
		KeyboardLayout mainView = (KeyboardLayout) findViewById(R.id.keyboardLayout);
		// When the soft keyboard appears, the chat fragment at index 1 scrolls to its last message
		// so the newest message stays visible above the keyboard.
		mainView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					ChartFragment fragment = (ChartFragment) list.get(1);
					fragment.ScrollBottom();
					break;
				default:
					break;
				}
			}
		});
	}

	private void init() {
		// The caches must exist before MenuAdapter's background thread calls getBitmap for row 0.
		memoryCache = new ImageMemoryCache(this);
		fileCache = new ImageFileCache();
		mMain = (RelativeLayout) findViewById(R.id.content);
		mMenu = (LinearLayout) findViewById(R.id.menu);
		menuList = (ListView) findViewById(R.id.menu_lv);

		// Display width in pixels; menuWidth and the content width are both derived from it.
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		menuWidth = displayWidth * 2 / 3;
		menuParams = (LinearLayout.LayoutParams) mMenu.getLayoutParams();
		mainParams = (LinearLayout.LayoutParams) mMain.getLayoutParams();
		menuParams.width = menuWidth;
		mainParams.width = displayWidth;

		chatNum = (TextView) findViewById(R.id.hp_chat_num);
		memorizeNum = (TextView) findViewById(R.id.hp_memorize_num);

		hpViewPager = (ViewPager) findViewById(R.id.hp_viewpager);
		list = new ArrayList<Fragment>();
		sp = this.getSharedPreferences("qinglv", Context.MODE_PRIVATE);
		initViewpager();

		chatIv = (ImageView) findViewById(R.id.hp_chat);
		memorizeIv = (ImageView) findViewById(R.id.hp_memorize);
		slideLayout = (LinearLayout) findViewById(R.id.hp_slide_layout);
		slideParams = (RelativeLayout.LayoutParams) slideLayout
				.getLayoutParams();
		// Keep the layout's margin as the chat-tab offset, then move the indicator to 0 so it sits
		// under the memorize tab, matching setCurrentItem(0) in initViewpager.
		slideMargin = slideParams.leftMargin;
		slideParams.leftMargin = 0;
		slideLayout.setLayoutParams(slideParams);
		// ADJUST_RESIZE makes the window shrink when the keyboard opens, which lets KeyboardLayout
		// report the keyboard state; STATE_HIDDEN keeps the keyboard closed on entry.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
								| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Chat tab click: it shows page 1, swaps the icons, moves the indicator to slideMargin,
		// clears the chat badge and counter, and reports page 1 to the service when bound.
		// onPageSelected repeats the same steps once the pager settles.
		chatIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hpViewPager.setCurrentItem(1);
				chatIv.setImageResource(R.drawable.chat_button_on);
				memorizeIv.setImageResource(R.drawable.record_button_off);
				slideParams.leftMargin = slideMargin + 0;
				slideLayout.setLayoutParams(slideParams);
				chatNum.setVisibility(View.GONE);
				chatNewMsgNum = 0;
				try {
					if (mClientService != null) {
						mClientService.updateCurrentPage(1);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		});
		// Memorize tab click: it mirrors the chat handler for page 0, with indicator margin 0 and
		// the memorize badge cleared.
		memorizeIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hpViewPager.setCurrentItem(0);
				memorizeIv.setImageResource(R.drawable.record_button_on);
				chatIv.setImageResource(R.drawable.chat_button_off);
				slideParams.leftMargin = 0;
				slideLayout.setLayoutParams(slideParams);
				memorizeNum.setVisibility(View.GONE);
				MemorizeNewNum = 0;
				try {
					if (mClientService != null) {
						mClientService.updateCurrentPage(0);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});

		// Menu事件
		ImageButton menu = (ImageButton) findViewById(R.id.hp_menu);
		// Toggles the menu: a first tap shifts the content, and a second tap restores it.
		menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isMenuShown == false) {
					showMenu(true);
				} else {
					showMenu(false);
				}
				Log.d("onclick", "menuOnclick");
			}
		});

		initMenu();
		// 启动定位
		loc = new Location(this);
		// When a position fix arrives, the city and address are posted to the server; locHandler
		// stops location updates after the server replies.
		loc.getLocation(new Location.onGetLocation() {

			@Override
			public void onGet(String city, String address, double latitude,
					double longitude) {
				updateUserLocation(city, address);
			}
		});
	}

	/**
	 * A negative left margin moves the content view left by menuWidth, for example to -720 px when
	 * menuWidth is 720. A margin of 0 puts it back. isMenuShown mirrors the choice.
	 */
	public void showMenu(boolean isShow) {
		if (isShow) {
			mainParams.leftMargin = 0 - menuWidth;
			isMenuShown = true;
		} else {
			mainParams.leftMargin = 0;
			isMenuShown = false;
		}
		mMain.setLayoutParams(mainParams);
	}

	private void initMenu() {
		menuArray = new ArrayList<Map<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();

		if (sp == null) {
			sp = this.getSharedPreferences("qinglv", Context.MODE_PRIVATE);
		}
		// Returns an empty string when no avatar is stored, and MenuAdapter then draws the default
		// head image for row 0.
		String icon = sp.getString("icon", "");
		map.put("icon", icon);
		map.put("text", "账号设置");
		menuArray.add(map);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("icon", R.drawable.anniversary_menu);
		map1.put("text", "纪念日");
		menuArray.add(map1);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("icon", R.drawable.setting_menu);
		map2.put("text", "软件设置");
		menuArray.add(map2);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("icon", R.drawable.feedback_menu);
		map3.put("text", "意见反馈");
		menuArray.add(map3);

		menuList.setAdapter(new MenuAdapter());
		// Only positions 0 (account settings) and 1 (anniversaries) open an activity; taps on rows
		// 2 and 3 reach the default branch and do nothing.
		menuList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				switch (position) {
				case 0:
					intent.setClass(HomePageActivity.this,
							AccountSettingActivity.class);
					startActivity(intent);
					break;
				case 1:
					intent.setClass(HomePageActivity.this,
							CommemorationActivity.class);
					startActivity(intent);
					break;

				default:
					break;
				}

			}
		});
	}

	/**
	 * The memorize fragment is added before the chat fragment, and that order fixes the indexes 0
	 * and 1 that the rest of the activity casts against. Each fragment gets this activity as its
	 * send callback.
	 */
	private void initViewpager() {
		ChartFragment chartFragment = new ChartFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARGUMENT_NAME, "chat");
		chartFragment.setArguments(bundle);
		chartFragment.setOnSendMessageCallBack(this);

		MemorizeFragment memorizeFragment = new MemorizeFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString(ARGUMENT_NAME, "memorize");
		memorizeFragment.setArguments(mBundle);
		memorizeFragment.setOnSendMemorizeCallBack(this);

		list.add(memorizeFragment);
		list.add(chartFragment);

		hpViewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
		hpViewPager.setCurrentItem(0);
		hpViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {
						// Any pager scroll activity closes an open menu, so paging and the shifted
						// menu never show together.
						if (isMenuShown) {
							showMenu(false);
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						if (isMenuShown) {
							showMenu(false);
						}
					}

					@Override
					public void onPageSelected(int position) {
						// Keeps the tab icons, the indicator, currentPage, the badges and the
						// service's page in step when the user swipes. Page 1 also puts focus on
						// the chat input.
						switch (position) {
						case 0:
							chatIv.setImageResource(R.drawable.chat_button_off);
							memorizeIv
									.setImageResource(R.drawable.record_button_on);
							slideParams.leftMargin = 0;
							slideLayout.setLayoutParams(slideParams);
							currentPage = 0;
							memorizeNum.setVisibility(View.GONE);
							MemorizeNewNum = 0;
							try {
								if (mClientService != null) {
									mClientService.updateCurrentPage(0);
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						case 1:
							chatIv.setImageResource(R.drawable.chat_button_on);
							memorizeIv
									.setImageResource(R.drawable.record_button_off);
							slideParams.leftMargin = slideMargin + 0;
							slideLayout.setLayoutParams(slideParams);
							currentPage = 1;
							chatNum.setVisibility(View.GONE);
							chatNewMsgNum = 0;
							((ChartFragment) list.get(position)).setEditTextFocus();
							try {
								if (mClientService != null) {
									mClientService.updateCurrentPage(1);
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Adapter over menuArray; row count and items come straight from that list.
	 */
	class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return menuArray.size();
		}

		@Override
		public Object getItem(int position) {
			return menuArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through the ViewHolder stored in the view tag, so findViewById
			// runs only when a row is first inflated.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.menu_list_item, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.mli_icon);
				holder.tv = (TextView) convertView.findViewById(R.id.mli_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> map = menuArray.get(position);

			if (position == 0) {
				String icon = (String) map.get("icon");
				Bitmap bmp;
				// An empty avatar URL gives the rounded default image at once. Otherwise the icon
				// is cleared now, and a thread loads the bitmap through getBitmap (memory, then
				// file, then network) and sets the rounded result on the UI thread.
				if (icon.equals("")) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.def_headshow);
					bmp = Constants.getRoundedCornerBitmap(bitmap);
				} else {
					bmp = null;
					final ImageView iv = holder.iv;
					final String url = icon;
					new Thread(new Runnable() {
						public void run() {
							Bitmap bitmap = getBitmap(url); // 从本地取图像，不存在则去远端取图像
							final Bitmap round = Constants.getRoundedCornerBitmap(bitmap);
							runOnUiThread(new Runnable() {
								public void run() {
									iv.setImageBitmap(round);
								}
							});
						}
					}).start();
				}
				holder.iv.setImageBitmap(bmp);

				String text = (String) map.get("text");
				holder.tv.setText(text);
			} else {
				// Rows after 0 hold drawable ids, so the icon is cast to Integer and set as a
				// resource.
				int icon = (Integer) map.get("icon");
				holder.iv.setImageResource(icon);

				String text = (String) map.get("text");
				holder.tv.setText(text);
			}
			return convertView;
		}
	}

	/**
	 * Caches the icon and text views of one menu row.
	 */
	class ViewHolder {
		public ImageView iv;
		public TextView tv;
	}

	/**
	 * Serves the fragments that initViewpager already created instead of building new ones, so
	 * getItem(i) is always list.get(i).
	 */
	class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}



	@Override
	public void onSendMessage(ProcessHolder holder) {
		ProcessParcelable pp = new ProcessParcelable(holder);
		try {
			if (mClientService != null) {
				mClientService.invoke(pp);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSendMemorize(ProcessHolder holder) {
		ProcessParcelable pp = new ProcessParcelable(holder);
		try {
			if (mClientService != null) {
				mClientService.invoke(pp);

				if (holder.getMethod().equals("AddLoveRec")) {// 如果是增加动态消息，则本地添加至memorizeFragment
					String json = holder.getJsonData();
					Log.e("HomePage", json);
					MemorizeHolder mHolder = JSON.toMemorizeHolder(json);
					MemorizeFragment fragment = (MemorizeFragment) list.get(0);
					fragment.addViewToFirst(mHolder);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// ----------------天气信息----------
	private void dealWeather() {
		if (sp == null) {
			sp = this.getSharedPreferences("qinglv", Context.MODE_PRIVATE);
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
	 * The background thread posts the session id and city. Only an HTTP 200 reply is forwarded,
	 * with message.what set to the type. Without a stored SESSIONID nothing is sent.
	 */
	private void getWeather(final String city, final int type) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String Url = "https://www.couple-app.example/index.php?mod=couple&act=weather";
				HttpPost hp = new HttpPost(Url);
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
							Message message = weatherHandler.obtainMessage(
									type, str);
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
	 * Created on the main thread as a field, so it updates the memorize fragment on the UI thread.
	 * Type 1 sets the user's weather, 2 the partner's weather, and 3 sets both from one reply. A
	 * reply without ret 0 changes nothing.
	 */
	final Handler weatherHandler = new Handler() {
		public void handleMessage(Message message) {
			// type 1：本人天气；2：配偶天气 3：同城，本人和配偶天气一致
			int type = message.what;
			String resp = message.obj.toString();
			Log.i("weather", resp);
			try {
				JSONObject json = new JSONObject(resp);
				if (json.has("ret")) {
					int ret = json.getInt("ret");
					if (ret == 0) {
						JSONObject object = json.getJSONObject("weatherinfo");
						String temp = object.getString("temp");
						String weather = object.getString("weather");
						MemorizeFragment fragment = (MemorizeFragment) list
								.get(0);
						switch (type) {
						case 1:
							fragment.updateSelfWeather(temp, weather);
							break;
						case 2:
							fragment.updateOpWeather(temp, weather);
							break;
						case 3:
							fragment.updateSelfWeather(temp, weather);
							fragment.updateOpWeather(temp, weather);
							break;
						default:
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

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent();
		intent.setClass(this, ClientService.class);
		getApplicationContext().bindService(intent, connection,
				Context.BIND_AUTO_CREATE);
		getApplicationContext().startService(intent);
		try {
			if (mClientService != null) {
				mClientService.updateStatus(1);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("homepage", "---onActivityResult---");
		if (resultCode == RESULT_OK) {// 从相机或相册取图像
			if (sp == null) {
				sp = this.getSharedPreferences("qinglv", Context.MODE_PRIVATE);
			}
			final SharedPreferences.Editor editor = sp.edit();
			switch (requestCode) {
			case 1:
				// 图片路径
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The picNum counter names photo files. For example, with picNum 4 the
						// camera file is ql_image_5_l.jpg, the compressed copy is
						// ql_image_5_c.jpg, and picNum is saved as 5 after the upload starts.
						int picNum = sp.getInt("picNum", 0);
						int nowNum = picNum + 1;
						String path = AppConfig.getImgDirectory() + "/"
								+ "ql_image_" + nowNum + "_l.jpg";
						CompressImage comp = new CompressImage();
						Bitmap bmp = comp.getImage(path);
						String filename = "ql_image_" + nowNum + "_c.jpg";
						String destPath = comp.WriteToFile(filename, bmp);
						uploadPhotoFile(destPath);
						editor.putInt("picNum", nowNum);
						editor.commit();
					}
				}).start();
				break;
			case 2: // 从相册选取照片，压缩后发送
				final Uri uri = data.getData();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The gallery Uri is resolved to a file path through the "_data" column of
						// the media query, and that file is then compressed and uploaded like a
						// camera photo.
						String[] proj = { "_data" };
						Cursor actualimagecursor = managedQuery(uri, proj,
								null, null, null);
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow("_data");
						actualimagecursor.moveToFirst();
						String img_path = actualimagecursor
								.getString(actual_image_column_index);
						Log.e("", img_path);
						CompressImage scomp = new CompressImage();
						Bitmap sbmp = scomp.getImage(img_path);
						int sNum = sp.getInt("picNum", 0);
						int snNum = sNum + 1;
						String sfilename = "ql_image_" + snNum + "_c.jpg";
						String sdestPath = scomp.WriteToFile(sfilename, sbmp);
						uploadPhotoFile(sdestPath);
						editor.putInt("picNum", snNum);
						editor.commit();
					}
				}).start();
				break;
			case 10:
				// 图片路径
				int nowNum = sp.getInt("picNum", 0) + 1;
				String path = AppConfig.getImgDirectory() + "/" + "ql_image_"
						+ nowNum + "_l.jpg";
				CompressImage comp = new CompressImage();
				Bitmap bmp = comp.getImage(path);
				String filename = "ql_image_" + nowNum + "_c.jpg";
				String destPath = comp.WriteToFile(filename, bmp);
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(destPath);

				editor.putInt("picNum", nowNum);
				editor.commit();

				Intent intent = new Intent();
				intent.setClass(this, MemorizeEditActivity.class);
				intent.putExtra("paths", paths);
				startActivity(intent);
				break;
			case 698: // 从图库中选取
				cropImage(data.getData());
				break;

			case 699:
				cropImage(Uri.fromFile(new File(AppConfig.getImgDirectory() + "/"
						+ "usercover.jpg")));
				break;

			case 690:
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// The crop result bitmap comes back in the "data" extra because cropImage
						// requests return-data. WriteToFile adds the "qlimg" prefix, which is why
						// the upload path is qlimgusercover.jpg.
						Bitmap bitmap = extras.getParcelable("data");
						final String csessionid = sp
								.getString("SESSIONID", null);
						final int userid = sp.getInt("QLUSERID", 0);
						WriteToFile("usercover.jpg", bitmap, 100);
						final String uploadFile = AppConfig.getImgDirectory()
								+ "/qlimgusercover.jpg";
						new Thread(new Runnable() {
							@Override
							public void run() {
								String str = Constants.uploadFile(
										"https://www.couple-app.example/index.php?mod=couple&act=uploadTalkImage",
										uploadFile, csessionid, userid);
								Message msg = coverHandler.obtainMessage(1, str);
								coverHandler.sendMessage(msg);
							}
						}).start();
					}
				}
				break;
			case 998:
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
				mHolder.setMethod("AddLoveRec");
				// get systime-- long to int----去除毫秒数
				int iTime = ((int) (System.currentTimeMillis() / 1000));
				mHolder.setTime(iTime + "");
				ProcessHolder pHolder = new ProcessHolder();
				String jsondata = JSON.toJSON(mHolder);
				pHolder.setCmd("AddLoveRec");
				pHolder.setJsonData(jsondata);
				pHolder.setMethod("AddLoveRec");
				MemorizeFragment fragment;
				// A type 8 record with the chosen place is sent through the memorize fragment, so
				// it follows the same path as records the user adds there.
				fragment = (MemorizeFragment) list.get(0);
				fragment.doSendMessage(pHolder);
				break;
			case 999:
				Log.e("onActivityResult", "999");
				String poi = data.getStringExtra("poi");
				String position = data.getStringExtra("position");
				MessageHolder holder = new MessageHolder();
				holder.setMethod("ql_message");
				holder.setType(4);
				holder.setRefer(poi);
				holder.setMessage(position);
				Message message = locationHandler.obtainMessage(1, holder);
				locationHandler.sendMessage(message);
				final MessageHolder fHolder = holder;
				// The location message (type 4, place name as refer, position as message) is shown
				// in the chat fragment after a 500 ms delay on the main looper.
				locationHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ChartFragment chartFragment = (ChartFragment) list
								.get(1);
						chartFragment.onReceiveData(fHolder);
					}
				}, 500);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Receives the message sent for request code 999. It only reads the holder, so the visible
	 * effect comes from the delayed runnable.
	 */
	final Handler locationHandler = new Handler() {
		public void handleMessage(Message msg) {
			MessageHolder holder = (MessageHolder) msg.obj;
			super.handleMessage(msg);
		}
	};

	final static private int PHOTO_UPLOAD = 1;

	/**
	 * Uploads the file on a background thread through NetworkTools and passes the response string
	 * to photoHandler with what PHOTO_UPLOAD.
	 */
	public void uploadPhotoFile(final String url) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				NetworkTools networkTools = new NetworkTools(
						HomePageActivity.this, url, 2);
				String resp = networkTools.uploadFile();
				Message message = photoHandler
						.obtainMessage(PHOTO_UPLOAD, resp);
				photoHandler.sendMessage(message);
			}
		});
		thread.start();
	}

	/**
	 * When the cover upload reply has ret 0 and a path, the memorize fragment shows the new cover
	 * at once. The path and session id are then posted on a background thread, and the status code
	 * of that reply is read but not acted on.
	 */
	final Handler coverHandler = new Handler() {
		public void handleMessage(Message msg) {
			String str = msg.obj.toString();
			try {
				JSONObject json = new JSONObject(str);
				if (json.has("ret")) {
					int ret = json.getInt("ret");
					if (ret == 0) {
						if (json.has("path")) {
							final String path = json.getString("path");
							MemorizeFragment fragment = (MemorizeFragment) list
									.get(0);
							fragment.updateQlCover(path);
							Thread thread = new Thread(new Runnable() {

								@Override
								public void run() {
									String Url = "https://www.couple-app.example/index.php?mod=couple&act=setRecordCover";
									HttpPost hp = new HttpPost(Url);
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
										hr.getStatusLine().getStatusCode();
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
	 * A non-empty upload reply with ret 0 becomes a type 3 chat message whose refer is the
	 * uploaded path. It is given to the chat fragment the same way as the location message.
	 */
	final Handler photoHandler = new Handler() {
		public void handleMessage(Message message) {
			String str = message.obj.toString();
			Log.e("str", str);
			try {
				if (str != null & !str.equals("")) {
					JSONObject json = new JSONObject(str);
					int ret = json.getInt("ret");
					if (ret == 0) {
						String path = json.getString("path");
						MessageHolder holder = new MessageHolder();
						holder.setMethod("ql_message");
						holder.setType(3);
						holder.setRefer(path);
						ChartFragment chartFragment = (ChartFragment) list
								.get(1);
						chartFragment.onReceiveData(holder);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (isMenuShown) {
				showMenu(false);
			} else {
				//切换为后台状态
				try {
					if (mClientService != null) {
						mClientService.updateStatus(0);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("IsInChat",false);
				editor.commit();
				moveTaskToBack(true);
			}
			return true;
		}
		return false;
	}

	/**
	 * Logout posts method "logout" with the session id, and an HTTP 200 reply goes to exitHandler.
	 * Finish only marks the app as in the background and moves the task back, like the Back key.
	 */
	View.OnClickListener exitListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 结束PopupWindow
			epop.dismiss();
			// 对象结束后处理事宜
			switch (v.getId()) {
			case R.id.exit_logout:
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						String Url = "https://www.couple-app.example/index.php?mod=couple&act=register";
						HttpPost hp = new HttpPost(Url);
						DefaultHttpClient dhc = new DefaultHttpClient();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						String sessionid = sp.getString("SESSIONID", null);
						if (sessionid != null) {
							params.add(new BasicNameValuePair("sessionid",
									sessionid));
							params.add(new BasicNameValuePair("method", "logout"));
							try {
								hp.setEntity(new UrlEncodedFormEntity(params,
										"UTF-8"));
								HttpResponse hr = dhc.execute(hp);
								if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									String str = EntityUtils.toString(hr
											.getEntity());
									Message msg = exitHandler.obtainMessage(1,
											str);
									exitHandler.sendMessage(msg);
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
				break;
			case R.id.exit_finish:
				try {
					if (mClientService != null) {
						mClientService.updateStatus(0);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("IsInChat",false);
				editor.commit();
				moveTaskToBack(true);
				break;
			}
		}
	};

	/**
	 * When ret is 0, the stored SESSIONID is cleared and the service connection is interrupted.
	 * Whenever the reply parses as JSON, whatever its ret, LoginActivity opens with method "login"
	 * and this activity finishes.
	 */
	final Handler exitHandler = new Handler() {
		public void handleMessage(Message message) {
			String str = message.obj.toString();
			try {
				JSONObject json = new JSONObject(str);
				if (json.has("ret")) {
					int ret = json.getInt("ret");
					if (ret == 0) {
						// 保存本地sessionid为null
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("SESSIONID", null);
						editor.commit();
						//断开链接
						mClientService.interrupt();
					}
				}
				// 转到登陆界面
				Intent intent = new Intent();
				intent.setClass(HomePageActivity.this, LoginActivity.class);
				intent.putExtra("method", "login");
				startActivity(intent);
				HomePageActivity.this.finish();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	};

	// ----每次返回了都执行一次
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("HomePageActivity", "onResume");
		// 收到Exit广播时结束页面
		IntentFilter filter = new IntentFilter();
		filter.addAction("Exit");
		registerReceiver(mBroadcastReceiver, filter);
		//update is in chat
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("IsInChat",true);
		editor.commit();
		//update service
		try {
			if (mClientService != null) {
				mClientService.updateStatus(1);
			}
			Log.e("HomePageActivity","update status true");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("onPause","----onPause----");
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("IsInChat",false);
		editor.commit();
		try {
			if (mClientService != null) {
				mClientService.updateStatus(0);
			}
			Log.e("HomePageActivity","update status false");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the "Exit" broadcast arrives, the receiver unregisters itself first and then finishes
	 * the activity.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			unregisterReceiver(this);
			HomePageActivity.this.finish();
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 解除绑定
		if (mbound) {
			getApplicationContext().unbindService(connection);
		}
		// 停止Service
		final Intent intent = new Intent(
				HomePageActivity.this, ClientService.class);
		getApplicationContext().stopService(intent);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("bundle")) {
			MemorizeHolder holder = (MemorizeHolder) intent.getBundleExtra(
					"bundle").getSerializable("holder");
			ProcessHolder ph = new ProcessHolder();

			String jsondata = JSON.toJSON(holder);
			Log.i("onNewIntent", jsondata);
			ph.setJsonData(jsondata);
			ph.setCmd("AddLoveRec");
			ph.setMethod("AddLoveRec");

			MemorizeFragment fragment = (MemorizeFragment) list.get(0);
			fragment.doSendMessage(ph);
		} else if (intent.hasExtra("update")) {
			if (intent.getStringExtra("update").equals("header")) {
				String nick = intent.getStringExtra("nick");
				MemorizeFragment fragment = (MemorizeFragment) list.get(0);
				fragment.updateHeaderName(nick);
				String icon = intent.getStringExtra("icon");
				Log.e("HomePageActivity", "nick=" + nick + ",icon=" + icon);
				fragment.updateHeaderIcon(icon);
			}
		} else if (intent.hasExtra("page")) {
			int page = intent.getIntExtra("page", 2);
			if (hpViewPager != null && memorizeIv != null && chatIv != null
					&& memorizeNum != null && chatNum != null) {
				switch (page) {
				case 0:
					hpViewPager.setCurrentItem(0);
					memorizeIv.setImageResource(R.drawable.record_button_on);
					chatIv.setImageResource(R.drawable.chat_button_off);
					slideParams.leftMargin = 0;
					slideLayout.setLayoutParams(slideParams);
					memorizeNum.setVisibility(View.GONE);
					MemorizeNewNum = 0;
					try {
						if (mClientService != null) {
							mClientService.updateCurrentPage(0);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					hpViewPager.setCurrentItem(1);
					chatIv.setImageResource(R.drawable.chat_button_on);
					memorizeIv.setImageResource(R.drawable.record_button_off);
					slideParams.leftMargin = slideMargin + 0;
					slideLayout.setLayoutParams(slideParams);
					chatNum.setVisibility(View.GONE);
					chatNewMsgNum = 0;
					try {
						if (mClientService != null) {
							mClientService.updateCurrentPage(1);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Runs once the server accepts the location update and stops further location requests.
	 */
	final Handler locHandler = new Handler() {
		public void handleMessage(Message msg) {
			String str = msg.obj.toString();
			Log.i("loc", str);
			loc.stopLocation();// 获得位置成功后关闭定位
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts the city and address with method "location" and the session id. Only an HTTP 200 reply
	 * reaches locHandler, and nothing is sent without a SESSIONID.
	 */
	private void updateUserLocation(final String city, final String address) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String Url = "https://www.couple-app.example/index.php?mod=couple&act=updateBInfo";
				HttpPost hp = new HttpPost(Url);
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
							Message msg = locHandler.obtainMessage(1, str);
							locHandler.sendMessage(msg);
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

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			softInputAction(v, ev);// 键盘处理 or 隐藏 or 不处理
			if(isMenuShown){
				if(v instanceof RelativeLayout){
					showMenu(false);
				}
			}
			ChartFragment fragment = (ChartFragment) list.get(1);
			int height = fragment.getAdditionHeight(); //附加视图高度
			int touchY = (int) ev.getRawY(); //获取触摸点距离顶部位置
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenHeight = dm.heightPixels; // 获取屏幕高度
			int touchHeight = screenHeight - touchY;
			Log.i("HomePageActivity Touch", "height: " + height
					+ " touchHeight: " + touchHeight);
			if (height != 0 && touchHeight > height) {
				fragment.hideAddition();
			}

		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Acts only when an EditText has focus. A touch inside the field's bounds hides the chat panel
	 * and keeps the keyboard. A touch inside the field's vertical band but beside it does nothing.
	 * A touch above or below the field hides the keyboard.
	 */
	private void softInputAction(View v, MotionEvent event) {
		if (v != null && v instanceof EditText) { // 如果是edittext
			int[] l = { 0, 0 };
			v.getLocationInWindow(l); // 获取itemview布局所有视图的上、下、左、右四个点的位置坐标
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getY() > top && event.getY() < bottom) { // 点击edittext，则不隐藏键盘
				// 点击的是输入框区域，保留点击EditText的事件
				if (event.getX() > left && event.getX() < right) {
					((ChartFragment) list.get(1)).hideAddition();
				}
			} else { // 点击别的区域，隐藏键盘
				hideSoftInput(v.getWindowToken());
			}
		}
	}

	/**
	 * HIDE_NOT_ALWAYS leaves the keyboard up when the user opened it explicitly.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Asks the system crop activity for a 400×400 JPEG returned inline ("return-data"). The result
	 * arrives as request code 690 in onActivityResult.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("circlecrop", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 690);
	}

	/**
	 * Creates the image directory when it is missing and writes the bitmap as JPEG at the given
	 * quality to "qlimg" + filename. I/O errors are only logged.
	 */
	public static void WriteToFile(String filename, Bitmap bm, int quality) {
		String dir = AppConfig.getImgDirectory();
		File dirFile = new File(dir);
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		File file = new File(dir + "/qlimg" + filename);
		try {
			file.createNewFile();
			OutputStream stream = null;
			stream = new FileOutputStream(file);
			bm.compress(CompressFormat.JPEG, quality, stream);
			stream.flush();
			stream.close();
		} catch (FileNotFoundException e) {
			Log.w("ImageFile", "FileNotFoundException");
		} catch (IOException e) {
			Log.w("ImageFile", "IOException");
		}
	}

	private ImageMemoryCache memoryCache = null;
	private ImageFileCache fileCache = null;

	boolean sdCardExist = true;

	/**
	 * Looks up the bitmap in three steps: the memory cache, then the file cache, then a download
	 * followed by a reread from the file cache. Each bitmap found on disk is added to memory. If
	 * the image is not in memory and external storage is not mounted, it returns null without
	 * trying disk or network.
	 */
	public Bitmap getBitmap(String icon) {
		sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		Bitmap result = memoryCache.getBitmapFromCache(icon); // 从缓存中获取图片
		Log.e("", "cache result:" + result);
		if (result == null) {
			if (!sdCardExist) {
				return null;
			}
			result = fileCache.getImage(icon, true); // 从文件中获取图片
			Log.e("", "file result:" + result);
			if (result == null) {
				if(fileCache.downloadBitmap(icon)!=""){
					result = fileCache.getImage(icon, true);
					memoryCache.addBitmapToCache(icon,result);
				}
			} else {
				// 添加到memoryCache中
				memoryCache.addBitmapToCache(icon, result);
			}
		}
		return result;
	}

	// -----------------activity状态恢复--------------
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		MemorizeFragment fragment = (MemorizeFragment) list.get(0);
		fragment.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// 保存UI状态改变
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// 恢复UI状态改变
		super.onRestoreInstanceState(savedInstanceState);
	}

	// service
	ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mClientService = IClientService.Stub.asInterface(service);
			mbound = true;
			if (mClientService != null) {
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
			mClientService = null;
			mbound = false;
		}
	};

	/**
	 * Routes each service callback by cmd. "Message", "UpdMsgStat" and "GetMsgList" go to the chat
	 * fragment. "AddLoveRec", "GetLoveRecList" and "DelLoveRec" go to the memorize fragment. Any
	 * other cmd is ignored.
	 */
	public class MyListener extends IListener.Stub {
		@Override
		public void onIListener(ProcessParcelable pp) throws RemoteException {
			if (pp != null) {
				final ProcessHolder holder = pp.holder;
				String method = holder.getMethod(); // 获取方法名
				int flag = holder.getFlag();
				if ((flag & 1) == 0) {
				}
				String cmd = holder.getCmd();
				String jsondata = holder.getJsonData();
				Log.d("HomePage","cmd="+cmd+",jsondata="+jsondata);
				
				if(cmd.equals("Message")){// 聊天消息，交给CHATFRAGMENT处理
					ChartFragment fragment = (ChartFragment)list.get(1);
					fragment.OnRecieveFromServerMsg(holder);	
				}else if(cmd.equals("UpdMsgStat")){// 收到服务端更新CHATFRAGMENT中的状态
					ChartFragment fragment = (ChartFragment)list.get(1);
					fragment.OnRecieveFromServerMsg(holder);	
				}else if(cmd.equals("GetMsgList")){// 聊天
					ChartFragment fragment = (ChartFragment)list.get(1);
					fragment.OnRecieveFromServerMsg(holder);	
				}else if(cmd.equals("AddLoveRec")){ //添加动态
					MemorizeFragment fragment = (MemorizeFragment)list.get(0);
					fragment.onReceiveMessage(holder);
				}else if(cmd.equals("GetLoveRecList")){ //拉取动态
					MemorizeFragment fragment = (MemorizeFragment)list.get(0);
					fragment.onReceiveMessage(holder);
				}else if(cmd.equals("DelLoveRec")){ //删除动态
					MemorizeFragment fragment = (MemorizeFragment)list.get(0);
					fragment.onReceiveMessage(holder);
				}
			}
		}

		@Override
		public void onFailListener(ProcessParcelable pp) throws RemoteException {
			// Failures are always given to the chat fragment, whichever command failed.
			ChartFragment fragment = (ChartFragment)list.get(1);
			fragment.onFail(pp);
		}

		@Override
		public void onSendMessageNum(int which) throws RemoteException {
			// Only the page index is forwarded, so the badge update runs on the main thread
			// through numHandler.
			numHandler.sendEmptyMessage(which);
		}
	}

	/**
	 * what 0 adds one to the memorize badge and what 1 adds one to the chat badge; two chat pushes
	 * in a row show "2". The tab handlers reset the counts.
	 */
	final Handler numHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 增加一条动态信息到UI
				MemorizeNewNum += 1;
				memorizeNum.setText(MemorizeNewNum + "");
				memorizeNum.setVisibility(View.VISIBLE);
				break;
			case 1:
				chatNewMsgNum += 1;
				chatNum.setText(chatNewMsgNum + "");
				chatNum.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
