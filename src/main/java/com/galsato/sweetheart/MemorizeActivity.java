/*
 * Shows a couple's shared love records in a parallax list whose header carries each partner's
 * name, avatar and place from the cached "base_info" JSON, above a cover image that can be
 * replaced from the camera or the gallery. The list is filled first from local storage, then from
 * server pages requested at start and whenever the adapter asks for more. Requests leave through
 * the registered OnSendMemorizeCallBack, and replies and pushes come back through
 * onReceiveMessage, which switches to handler's thread before changing holderList. Every list
 * change ends with handler message 0, which gives holderList to the adapter again and hides the
 * loading footer; delId and isFirstLoad carry state from one request to its reply.
 */
package com.galsato.sweetheart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsato.tools.AppConfig;
import com.galsato.tools.ImageFileCache;
import com.galsato.tools.ImageMemoryCache;
import com.galsato.tools.JSON;
import com.galsato.tools.Location;
import com.galsato.tools.MemorizeHolder;
import com.galsato.tools.MemorizeStorage;
import com.galsato.tools.ParalaxAdapter;
import com.galsato.tools.ParallaxScollListView;
import com.galsato.tools.ProcessHolder;
import com.galsato.tools.SelectPicPopupWindow;
import com.galsato.tools.stalitemenu.SatelliteMenu;
import com.galsato.util.Constants;
import com.galsato.util.Weather;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing GetMoreList lets the adapter ask this activity for the next server page through
 * getMore.
 */
public class MemorizeActivity extends BaseActivity implements ParalaxAdapter.GetMoreList
{	
		private View footer;//listview底部
		private Location loc;//定位
		private Context context;//　上下文
		/**
		 * Only the id of the last confirmed deletion is kept, so a second delete confirmed before
		 * the first reply arrives replaces it.
		 */
		private int delId;//　删除的Memorize的ID
		private String sessionid;			// sessionid
		private SharedPreferences sp;		// sharepreference
		ParallaxScollListView mListView;// 视差listview
		private MemorizeStorage mMs;// 爱情记录内容存储类
		private ParalaxAdapter adapter;// listview适配器
		/**
		 * Index 0 holds the newest record; list position p shows holderList.get(p - 1) because the
		 * header takes position 0.
		 */
		private List<MemorizeHolder> holderList;// 存储爱情记录holder的list
		private SatelliteMenu satelliteMenu;// 悬浮菜单按钮
		ImageView mImageView;// 封面图片
		private ImageMemoryCache memoryCache = null;
		private ImageFileCache fileCache = null;
		/**
		 * Refreshed on every getBitmap call, so it reflects the storage state at the moment of
		 * that lookup.
		 */
		boolean sdCardExist = true;
		private SelectPicPopupWindow sPop;
		
		/**
		 * Stays true until a server page whose first id is at least the last stored msgid arrives;
		 * only then are the locally loaded records dropped, once.
		 */
		boolean isFirstLoad = true;
	
		public MemorizeActivity(){
			
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			 requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.memorize);
			init();
					
		}
		
		// 初始化变量，注册listener
		private void init() {
			context = this;
					
			// Private preferences file that holds SESSIONID, base_info and the picNum counter read
			// below.
			sp = context.getSharedPreferences("qinglv",Context.MODE_PRIVATE);
			
			memoryCache=new ImageMemoryCache(context);
			fileCache = new ImageFileCache();
						
			sessionid = sp.getString("SESSIONID", null);
			holderList = new ArrayList<MemorizeHolder>();
			mMs = new MemorizeStorage(context);
			LayoutInflater inflater = LayoutInflater.from(this);
			
			mListView =(ParallaxScollListView) findViewById(R.id.layout_listview);
			
			View header = inflater.inflate(R.layout.memorize_list_header, null);			
			initHeader(header);
			mImageView = (ImageView)header.findViewById(R.id.layout_header_image);
			// Tapping the cover opens a popup; a camera result comes back with request code 699
			// and a gallery pick with 698.
			mImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sPop = new SelectPicPopupWindow(MemorizeActivity.this, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The popup is closed first, whichever button was pressed.
							sPop.dismiss();
							switch(v.getId()){
							case R.id.spp_photo:
								try {
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// 指定开启系统相机的Action
									intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
									String str = AppConfig.getImgDirectory();
									File file = new File(str);
									// The directory is created before the camera app is asked to
									// write into it.
									if (!file.exists()) {
										file.mkdirs();
									}

									// The camera writes the full-size photo to usercover.jpg in
									// the image directory, replacing any earlier cover photo of
									// that name.
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConfig.getImgDirectory(),
											"/usercover.jpg")));

									startActivityForResult(intent,699);

								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case R.id.spp_gallery:
								// 选择图片库
								Intent intent1 = new Intent();
								intent1.setType("image/*");
								intent1.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(intent1,698);
			
								break;
							}			
						}
					});
					sPop.setTitle("更换爱情记录封面");
					View parent = findViewById(R.id.memorize_main);
					sPop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				}						
			});
			mListView.setParallaxImageView(mImageView);
			mListView.addHeaderView(header);
			footer = inflater.inflate(R.layout.list_footer, null);
			// The footer starts hidden; getLoveRecList shows it while a page loads and any handler
			// message hides it again.
			mListView.addFooterView(footer);
			footer.setVisibility(View.GONE);
			getHistory();
			adapter = new ParalaxAdapter(context,holderList);
			adapter.setGetMoreListCallback(this);
			mListView.setAdapter(adapter);
						
			// 对于每个listview内的记录添加长按监听事件
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {			
				public boolean onItemLongClick(AdapterView<?> parent, View view,final int which, long id) 
				{		
					// The header (position 0) and the loading footer (after the last record) are no
					// records.
					if(which < 1 || which > holderList.size()) return false;
					// 点击记录,对记录进行删除操作			
					AlertDialog dialog = new AlertDialog.Builder(
							context)
							.setTitle("删除记录")
							.setMessage("删除这一条爱情记录?")
							.setPositiveButton("删除",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialogInterface,
												int whichButton) {

											ProcessHolder holder = new ProcessHolder();
											MemorizeHolder mHolder  = new MemorizeHolder();
											mHolder.setMethod("DelLoveRec");
											mHolder.setSessionid(sessionid);
											// Maps the list position to holderList, e.g. a long
											// press at position 3 deletes holderList.get(2); the
											// id is kept in delId so the reply can find the
											// record.
											delId = holderList.get(which-1).getId();
											mHolder.setId(delId);
											// The record request goes as JSON inside the
											// ProcessHolder; its cmd "DelLoveRec" is what
											// onReceiveMessage matches on the reply.
											String json = JSON.toJSON(mHolder);
											holder.setMethod("DelLoveRec");
											holder.setCmd("DelLoveRec");
											holder.setSessionid(sessionid);
											holder.setJsonData(json);

											// Nothing is removed here; the record leaves the list
											// only when the reply reports result 0.
											doSendMessage(holder);

											dialogInterface.dismiss();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialogInterface,
												int whichButton) {
											dialogInterface.dismiss();
										}
									}).create();
					dialog.show();	
					// Returning true consumes the long press, so no ordinary item click follows
					// it.
					return true;
				}
			});
			
			// The first server page (start 0, 20 records) is requested 3 seconds after start, off
			// the UI thread; the task then ends the timer's thread.
			final Timer mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				@Override
				public void run() {
					getLoveRecList(0, 20);
					mTimer.cancel();
				}
			};
			mTimer.schedule(mTimerTask, 3000);
			
		}
		
		
		// 初始化列表头部的个人和情侣信息
				private void initHeader(View v) {
					// init sets sp before calling this, so the branch only matters if the method
					// is called earlier.
					if(sp == null){
						sp = context.getSharedPreferences("qinglv",Context.MODE_PRIVATE);
					}
					String str = sp.getString("base_info", null);				
					try {				
						if(str != null){							
							JSONObject json = new JSONObject(str);
							int ret = json.getInt("ret");
							if(ret == 0){
								
								JSONObject body = json.getJSONObject("body");
								
								String icon = body.getString("icon");
								String nick = body.getString("nick");
								String location = body.getString("location");
								String opicon = body.getString("opicon");
								String opnick = body.getString("opnick");
								String oplocation = body.getString("oplocation");
								String cover = body.getString("ql_cover");
								
								
								ImageView iconIv = (ImageView) v.findViewById(R.id.memorize_self_icon);
								TextView nameTv = (TextView) v.findViewById(R.id.memorize_self_name);
								TextView locTv = (TextView) v.findViewById(R.id.memorize_self_loc);
								TextView selfWeatherTv = (TextView) v.findViewById(R.id.memorize_self_weather_text);
								TextView selfTempTv = (TextView) v.findViewById(R.id.memorize_self_weather_temp);
								ImageView selfWeatherIconIv = (ImageView) v.findViewById(R.id.memorize_self_weather_icon);
								
								// Empty strings skip loading and keep the image from the layout;
								// avatars are drawn rounded, the cover is not.
								if(!icon.equals("")){
									showPicture(iconIv, icon, true);
								}
								
								if(!cover.equals("")){
									showPicture((ImageView) v.findViewById(R.id.layout_header_image), cover, false);
								}
								
								
								nameTv.setText(nick);
								if(location.equals("")){
									location = "地球";
								}else{									 
									 // The pipe is escaped because split takes a regex; for "A|B"
									 // the part after the first pipe, "B", is shown, and an empty
									 // location shows "地球".
									 String[] locArr = location.split("\\|");
									 Log.i("arr", "0 : " +locArr[0]+ "1: " +locArr[1]);
									location = locArr[1];
								}
								locTv.setText(location);
								
								ImageView opIconIv = (ImageView) v.findViewById(R.id.memorize_op_icon);
								TextView opNameTv = (TextView) v.findViewById(R.id.memorize_op_name);
								TextView opLocTv = (TextView) v.findViewById(R.id.memorize_op_loc);
								TextView opWeatherTv = (TextView) v.findViewById(R.id.memorize_op_weather_text);
								TextView opTempTv = (TextView) v.findViewById(R.id.memorize_op_weather_temp);
								ImageView opWeatherIconIv = (ImageView) v.findViewById(R.id.memorize_op_weather_icon);
								
								opNameTv.setText(opnick);
								if(!opicon.equals("")){
									showPicture(opIconIv, opicon, true);
								}
								if(oplocation.equals("")){
									oplocation = "地球";
								}else{
									String[] oplocArr = oplocation.split("\\|");
									 Log.i("arr", "0 : " +oplocArr[0]+ "1: " +oplocArr[1]);
									oplocation = oplocArr[1];
								}
								opLocTv.setText(oplocation);													
							}	
							
																																																																				
						}																
					} catch (JSONException e) {
						e.printStackTrace();
					}			
				}

		
		// 从本地存储读取已保存的爱情记录
		private void getHistory() {	
			
			Log.i("getHistory", "step1--------");
			
			int lastId = mMs.getLastInsertId();
			Log.i("getHistory", "lastinsertid = "+lastId);
			
			Cursor mCursor;
			
			mCursor = mMs.getCursorScrollData(99999, 20);
			if(mCursor != null){
				while(mCursor.moveToNext()){
					mCursor.getInt(mCursor.getColumnIndex("id"));
					int msgid = mCursor.getInt(mCursor.getColumnIndex("msgid"));
					int type = mCursor.getInt(mCursor.getColumnIndex("type"));
					String content = mCursor.getString(mCursor.getColumnIndex("content"));
					Log.i("memorizefragment", content);
					int picnum = mCursor.getInt(mCursor.getColumnIndex("picnum"));
					String littlepic = mCursor.getString(mCursor.getColumnIndex("littlepic"));
					String pic = mCursor.getString(mCursor.getColumnIndex("pic"));
					String position = mCursor.getString(mCursor.getColumnIndex("position"));
					String poi = mCursor.getString(mCursor.getColumnIndex("poi"));
					String time = mCursor.getString(mCursor.getColumnIndex("time"));
					int userid = mCursor.getInt(mCursor.getColumnIndex("userid"));
					MemorizeHolder holder = new MemorizeHolder();
					holder.setType(type);
					holder.setContent(content);
					holder.setPicnum(picnum);
					holder.setLittlePic(littlepic);
					holder.setPic(pic);
					holder.setPosition(position);
					holder.setPoi(poi);
					holder.setTime(time);
					// The holder id is the server msgid, not the local row id, so push
					// de-duplication and deletion match on server ids.
					holder.setId(msgid);
					holder.setUserid(userid);
					holderList.add(holder);				
				}
				// The cursor is closed once all rows are copied into holders.
				mCursor.close();
			}						
		}

		
		// 获得历史记录
		public void getLoveRecList(int start, int num) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (footer != null)
						footer.setVisibility(View.VISIBLE);
				}
			});
		
			ProcessHolder ph = new ProcessHolder();
			ph.setMethod("GetLoveRecList");
			ph.setCmd("GetLoveRecList");
			ph.setSessionid(sessionid);
		
			MemorizeHolder holder = new MemorizeHolder();
			holder.setMethod("GetLoveRecList");
			// start and num are the paging window sent to the server, e.g. 0 and 20 for the first
			// page.
			holder.setStart(start);
			holder.setNum(num);
			holder.setSessionid(sessionid);
			String jsondata = JSON.toJSON(holder);
		
			ph.setJsonData(jsondata);
		
			// The request is dropped if no send callback has been registered yet.
			doSendMessage(ph);
		}
		
		
		/**
		 * 处理服务器端的回复,修改相应的子View
		 * 
		 * @param ph
		 */

		public void onReceiveMessage(final ProcessHolder ph) {
			// Messages come from the connection's thread; holderList and the adapter are used on
			// handler's thread, so the message is handed there first.
			if (Looper.myLooper() != handler.getLooper()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						onReceiveMessage(ph);
					}
				});
				return;
			}
			
			if (ph == null) {
				return;
			}
			String cmd = ph.getCmd();

			int flag = ph.getFlag();

			boolean isResponse = false;
			// Bit 0 of flag tells the two kinds apart: flag 2 (bit clear) is a reply to one of our
			// requests, flag 1 (bit set) is a server push.
			if ((flag & 1) != 1) {
				isResponse = true;
			}

			// 如果是服务器回复
			if (isResponse == true) {
				
				Log.e("", "-------here---------");
				String jsondata = ph.getJsonData();
				try {
					Log.e("MemorizeFragment", jsondata.length() + "");
										JSONObject json = new JSONObject(jsondata);
					// 检查是否正常返回
					if (json.has("result")) {
							int result = json.getInt("result");
						if (result == 0) {
							// 更新holder中的id
							if (cmd.equals("AddLoveRec")) {
								int msgid = json.getInt("msgid");
								// The new server msgid is written into holderList.get(0), on the
								// rule that the record just added is the newest entry.
								holderList.get(0).setId(msgid);
								Log.i("add", jsondata);
							}
							// 加载历史记录
							else if (cmd.equals("GetLoveRecList")) { 
								Log.i("list", jsondata);
								JSONArray list = json.getJSONArray("list");
								// An empty page tells the adapter to stop asking and shows a
								// toast; the loop below then adds nothing.
								if(list.length() == 0){
									adapter.noMoreToLoad();
									runOnUiThread(new Runnable() {	
										@Override
										public void run() {
											Toast.makeText(context, "没有更多爱情记录了", Toast.LENGTH_SHORT).show();				
										}
									});

								}
								for (int i = 0; i < list.length(); i++) {									
									JSONObject camp = list.getJSONObject(i);
									
									// 首次加载时，如果服务器端最新一条消息的id不小于本地最后一条消息的id，清空本地的消息
									if(i==0){
										int msgid = camp.getInt("id");
										if(isFirstLoad){
											int storedId = mMs.getLastInsertMsgid();												
											if(msgid >= storedId){
												holderList.clear();
												isFirstLoad = false;
											}
										}								
									}
									
									
									String content = camp.getString("content");
									String createtime = camp.getString("createtime");
									String pic = camp.getString("pic");
									String littlepic = camp.getString("littlepic");
									int id = camp.getInt("id");
									int type = camp.getInt("type");
									int userid = camp.getInt("userid");
									int picnum = camp.getInt("picnum");
									String poi = camp.getString("poi");								
									String position = camp.getString("position");							
									MemorizeHolder holder = new MemorizeHolder();
									holder.setContent(content);
									holder.setTime(createtime);
									holder.setId(id);
									holder.setUserid(userid);
									holder.setLittlePic(littlepic);
									holder.setPic(pic);
									holder.setPicnum(picnum);
									holder.setPoi(poi);
									holder.setPosition(position);
									holder.setType(type);
									holderList.add(holder);														
								}
								// Queues handler message 0, which gives holderList to the adapter
								// again and hides the footer.
								notifyList();										
							} else if (cmd.equals("DelLoveRec")) {
								if(holderList.size() != 0){
									for (int i = 0; i < holderList.size(); i++) {
										// Entries whose id equals delId are taken out before one
										// refresh.
										if (holderList.get(i).getId() == delId) {
											holderList.remove(i);
										}
									}
									notifyList();
								}								
							}
										
						}
					} 

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 如果是推送

			else {
				// 解析推送消息
				if (cmd.equals("AddLoveRec")) {
					
					String jsondata = ph.getJsonData();
					Log.i("get", jsondata);
					try {
						JSONObject json = new JSONObject(jsondata);
					String content = json.getString("content");					
					int id = json.getInt("msgid");
					int type = json.getInt("type");
					int picnum = json.getInt("picnum");
					String littlepic = json.getString("littlepic");					
					String pic = json.getString("pic");
					String poi = json.getString("poi");
					String position = json.getString("position");
					String createtime = json.getString("createtime");
						
					MemorizeHolder holder = new MemorizeHolder();
					holder.setContent(content);
					holder.setId(id);
					holder.setType(type);
					holder.setPicnum(picnum);
					holder.setLittlePic(littlepic);
					holder.setPic(pic);
					holder.setPoi(poi);
					holder.setPosition(position);
					holder.setTime(createtime);
												
										
						// A push whose msgid is already in the list is dropped, so it is neither
						// stored nor shown twice.
						for(int i=0;i<holderList.size();i++){
							if(holderList.get(i).getId() == id){
								return;
							}
						}
						addViewToFirst(holder);
						
					} catch (JSONException e) {
						e.printStackTrace(); 
					}							
				}
			}
       }
				
		/**
		 * Fetches the picture on a worker thread, since getBitmap may download, and shows it
		 * (rounded if asked) on the UI thread.
		 */
		private void showPicture(final ImageView iv, final String url, final boolean rounded){
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bmp = getBitmap(url);
					// Only avatars are rounded; the cover is shown as fetched.
					final Bitmap bitmap = rounded ? Constants.getRoundedCornerBitmap(bmp) : bmp;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							iv.setImageBitmap(bitmap);
						}
					});
				}
			}).start();
		}

		/**
		 * Looks in the memory cache first, then, if external storage is mounted, in the file
		 * cache, and last downloads into the file cache and reads it back; a bitmap found on disk
		 * is also put into the memory cache. The result is null when storage is unmounted and the
		 * memory cache has no entry.
		 */
		private Bitmap getBitmap(String url){
			Bitmap result = null;
			sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
			result = memoryCache.getBitmapFromCache(url);
			Log.e("", "cache result:" + result);
			if(result == null){
				if(!sdCardExist){
					result = null;
				}else{
					result = fileCache.getImage(url, true);
					Log.e("", "file result:" + result);
					if(result == null){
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
	
    // 更新用户封面
      public void updateQlCover(String path) {
			ImageView iv = (ImageView) findViewById(R.id.layout_header_image);
			// getBitmap runs on the calling thread, so a file read or download happens before the
			// image is set.
			Bitmap bmp = getBitmap(path);
			iv.setImageBitmap(bmp);
		}
     
      // 更新自己的名字
      public void updateHeaderName(String nick) {
  		TextView nameTv = (TextView) findViewById(R.id.memorize_self_name);	
  		// The view lookup can return null, so the name is set only when the view exists.
  		if(nameTv != null){
  			nameTv.setText(nick);
  		}
  	}
      // 更新自己的http图片
   	public void updateHeaderIcon(String icon) {
   		ImageView iconIv = (ImageView) findViewById(R.id.memorize_self_icon);
   		if(iconIv != null){
   			// A null or empty icon leaves the current avatar as it is.
   			if(icon != null && !icon.equals("")){
   				Bitmap bmp = getBitmap(icon);
				Bitmap bitmap = Constants.getRoundedCornerBitmap(bmp);
				iconIv.setImageBitmap(bitmap);
   			}	
   		}
   	}
   	
	// 更新自己的天气
	public void updateSelfWeather(String temp,String weather) {
		ImageView selfIcon = (ImageView) findViewById(R.id.memorize_self_weather_icon);
		if (selfIcon != null) {
			// The weather text selects a drawable through Weather.getWeatherMap; text the map does
			// not hold falls back to weather_default, while the text and temperature are shown as
			// given.
			HashMap<String, Integer> map = (HashMap) Weather.getWeatherMap();
			int resId;
			if (map.containsKey(weather)) {
				resId = map.get(weather);
			} else {
				resId = R.drawable.weather_default;
			}
			selfIcon.setImageResource(resId);
		}
		TextView selfWeather = (TextView) findViewById(R.id.memorize_self_weather_text);
		if (selfWeather != null) {
			selfWeather.setText(weather);
		}
		
		TextView selfTemp = (TextView) findViewById(R.id.memorize_self_weather_temp);
		if(selfTemp != null){
			selfTemp.setText(temp);
		}
	}
   	
	// 更新对方的天气
	public void updateOpWeather(String temp,String weather) {
		// Same as updateSelfWeather, applied to the partner's weather views.
		ImageView selfIcon = (ImageView) findViewById(R.id.memorize_op_weather_icon);
		if (selfIcon != null) {
			HashMap<String, Integer> map = (HashMap) Weather.getWeatherMap();
			int resId;
			if (map.containsKey(weather)) {
				resId = map.get(weather);
			} else {
				resId = R.drawable.weather_default;
			}
			selfIcon.setImageResource(resId);
		}
		TextView selfWeather = (TextView) findViewById(R.id.memorize_op_weather_text);
		if (selfWeather != null) {
			selfWeather.setText(weather);
		}
		
		TextView selfTemp = (TextView) findViewById(R.id.memorize_op_weather_temp);
		if(selfTemp != null){
			selfTemp.setText(temp);
		}
	}
	

	// 回到列表顶部
		public void moveToTop() {
			// Scrolling is queued as handler message 1 so it runs on handler's thread in order
			// with list refreshes.
			handler.sendEmptyMessage(1);
		}
	
		/**
		 * Created without a Looper argument, so it is bound to the thread that builds the
		 * activity; every message first hides the footer, then 0 refreshes the adapter and 1
		 * scrolls to the first row.
		 */
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				footer.setVisibility(View.GONE);
				
				int what = msg.what;
				switch (what) {
				case 0:
					adapter.setList(holderList);
					adapter.notifyDataSetChanged();
					break;
				case 1:
					mListView.setSelection(0);
					break;
				}
			}
		};
		
		    // 将每条新的爱情记录存储到本地
			public void storeToLocal(MemorizeHolder holder) {		
				// Persisting the record lets getHistory show it on the next start.
				mMs.add(holder);
			}
			
			// 将每条新的爱情记录添加到holder列表中
			public void addList(MemorizeHolder holder) {
				// Inserted at index 0 so the newest record comes first and sits just under the
				// header.
				holderList.add(0, holder);
			}
			
			public void notifyList() {
				handler.sendEmptyMessage(0);
			}
			// 将每条新的爱情记录添加到ListView中
		
			public void addViewToFirst(MemorizeHolder holder){		
				// moveToTop queues message 1 before notifyList queues message 0; both run in order
				// on handler's thread, so the scroll comes before the refresh.
				moveToTop();
				storeToLocal(holder);
				addList(holder);
				notifyList();
			}
				
			/**
			 * 发送消息
			 * */
			
			public void doSendMessage(ProcessHolder ph) {
				// The callback owner does the sending; with none registered the request is
				// dropped.
				if (mOnSendMemorizeCallBack != null) {
					mOnSendMemorizeCallBack.onSendMemorize(ph);
				}
			}
		
			public void setOnSendMemorizeCallBack(OnSendMemorizeCallBack cb) {
				mOnSendMemorizeCallBack = cb;
			}
		
			private OnSendMemorizeCallBack mOnSendMemorizeCallBack;
		
			public interface OnSendMemorizeCallBack {
				public void onSendMemorize(ProcessHolder ph);
				
			}

			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				// Runs each time the window gains focus, when the list has been laid out.
				if (hasFocus && mListView != null) {
					mListView.setViewsBounds(2);
				}
			}

			@Override
			public void getMore(int start, int num) {
				// The adapter's request for the next page is passed straight on as a server
				// request.
				getLoveRecList(start, num);	
			}
			
		private View.OnClickListener selectPicListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sPop.dismiss();
				switch (v.getId()) {
				case R.id.spp_photo:
					try {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 指定开启系统相机的Action
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						String str = AppConfig.getImgDirectory();
						File file = new File(str);
						if (!file.exists()) {
							file.mkdirs();
						}
						// The photo name uses the stored picNum plus one, e.g. picNum 4 gives
						// ql_image_5_l.jpg, and the result returns with request code 10; the
						// counter is not written back here.
						int n = sp.getInt("picNum", 0);
						n++;
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConfig.getImgDirectory(), "/ql_image_" + n + "_l.jpg")));
						startActivityForResult(intent, 10);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.spp_gallery:

					// 选择图片库
					Intent intent1 = new Intent();
					// The gallery choice opens PhotoAlbumActivity with startActivity, so no result
					// returns to this activity.
					intent1.setClass(context, PhotoAlbumActivity.class);
					startActivity(intent1);
					break;
				}

			}
		};

		@Override
		public void onSaveInstanceState(Bundle outState) {
			// Only the superclass state is saved; holderList is rebuilt from storage and the
			// server in onCreate.
			super.onSaveInstanceState(outState);
		}
	
}
