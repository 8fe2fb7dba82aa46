/*
 * Shows a scrolling list of records under a parallax header that holds a cover image, two profile
 * icons and names, locations and weather. When the view is built, rows cached by LatestManager
 * fill the list through getHistory, and three seconds after the activity is created the first 20
 * rows are requested from the server. Every request leaves through doSendMessage as a
 * ProcessHolder handed to whatever OnSendMemorizeCallBack was set. Replies and pushes come back
 * through onReceiveMessage, which moves to handler's thread, edits holderList and calls notifyList
 * so handler refreshes the adapter. Header images load on worker threads through getBitmap and
 * reach the views through bHandler by message code. Deletion, resend and failure marking all key
 * on a row's id, where 0 is treated as a record the server has not yet confirmed.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.galsato.thirdParty.actionsheet.ActionSheet;
import com.galsato.thirdParty.albumViewer.AlbumViewerActivity;
import com.galsato.tools.AppConfig;
import com.galsato.tools.ImageFileCache;
import com.galsato.tools.ImageMemoryCache;
import com.galsato.tools.JSON;
import com.galsato.tools.LatestManager;
import com.galsato.tools.Location;
import com.galsato.tools.MemorizeHolder;
import com.galsato.tools.MemorizeStorage;
import com.galsato.tools.ParalaxAdapter;
import com.galsato.tools.ParallaxScollListView;
import com.galsato.tools.ProcessHolder;
import com.galsato.tools.ProcessParcelable;
import com.galsato.tools.PublishPopupWindow;
import com.galsato.tools.SelectPicPopupWindow;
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
 * The adapter calls back into getMore, get and onErrorButtonClicked, and the publish popup calls
 * onSelectChanged.
 */
public class MemorizeFragment extends Fragment implements 
								ParalaxAdapter.GetMoreList,
								PublishPopupWindow.onSelectChangedListener,
								ParalaxAdapter.onErrorButtonClickListener, ParalaxAdapter.GetFirstTwenty{

	/**
	 * Rows shown by the list, newest at index 0. The adapter is given this same list object, so
	 * changing it and then calling notifyList is how the screen is updated.
	 */
	private List<MemorizeHolder> holderList;
	private ParalaxAdapter adapter;
	private SharedPreferences sp;
	ImageView mImageView;
	ParallaxScollListView mListView;
	private MemorizeStorage mMs;
	private LatestManager mLm;
	private View footer;
	private Context context;
	private String sessionid;
	/**
	 * Id of the record most recently asked to be deleted. The DelLoveRec reply carries no id that
	 * is read, so its handling removes rows whose id equals this field.
	 */
	private int delId;
	private SelectPicPopupWindow sPop;
	private View mView;
	private Location loc;
	/**
	 * Static, so getMemActionSheet gives other classes the sheet last shown by a tap on the cover
	 * without needing a reference to this fragment.
	 */
	private static ActionSheet memActionSheet;
	
	/**
	 * The only route by which requests leave the fragment. While it is null, doSendMessage
	 * silently drops every request.
	 */
	private OnSendMemorizeCallBack mOnSendMemorizeCallBack;

	private PublishPopupWindow pPop;

	private ImageMemoryCache memoryCache = null;
	private ImageFileCache fileCache = null;
	/**
	 * Refreshed at the start of each getBitmap call from the external storage state.
	 */
	boolean sdCardExist = true;
	
	/**
	 * Returns null until the cover image has been tapped at least once.
	 */
	public static ActionSheet getMemActionSheet() {
		return memActionSheet;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance survives configuration changes, so fields such as sessionid and delId keep
		// their values. onCreateView rebuilds holderList from local storage each time the view is
		// made, and sets isFirstLoad again so the first server page replaces those rows.
		setRetainInstance(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			// Paired with onPageEnd in onPause under the same page name, so each visible stretch
			// is recorded as one page view.
			StatService.onPageStart(getActivity(), "MemorizeFragment");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			StatService.onPageEnd(getActivity(), "MemorizeFragment");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The hosting Activity serves as the Context for preferences, dialogs, toasts and explicit
		// intents.
		context = getActivity();
		sp = context.getSharedPreferences("qinglv", Context.MODE_PRIVATE);
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
		
		// Read once per view creation. Every request built later in this class copies this value,
		// and a result of 510 clears it from the preferences.
		sessionid = sp.getString("SESSIONID", null);
	
		holderList = new ArrayList<MemorizeHolder>();
		isFirstLoad = true;
		
		// mMs keeps records that this fragment adds or deletes. mLm keeps the latest snapshot,
		// which onStoreLatestMessage writes and getHistory reads back.
		mMs = new MemorizeStorage(context);
		mLm = new LatestManager(context);
		
		mView = inflater.inflate(R.layout.memorize, container, false);
		
		mListView = (ParallaxScollListView) mView.findViewById(R.id.layout_listview);
		// The header is added with addHeaderView, so it scrolls with the rows and takes list
		// position 0. That is why the item long-click subtracts one.
		View header = inflater.inflate(R.layout.memorize_list_header, null);
		
		// initHeader reads sp, so it must run after sp has been assigned above.
		initHeader(header);
		
		mImageView =  (ImageView)header.findViewById(R.id.layout_header_image);
		mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().setTheme(R.style.ActionSheetStyleIOS7);
				// The sheet has a cancel button, a title and two options. Index 0 opens the camera
				// and index 1 opens the album, and changePicListener handles both.
				memActionSheet = ActionSheet.createBuilder(context, getFragmentManager())
		                .setCancelButtonTitle("取消")
		                .setHasTitle("1")
		                .setTitleButtonTitle("选择更换封面方式")
		                .setOtherButtonTitles("拍照", "从相册中获取")
		                .setCancelableOnTouchOutside(true).setListener(changePicListener).show();
				// Set true here; changePicListener sets it false again on dismiss and after either
				// option.
				IndexActivity.setMemActionShow(true);
			}
		});	
		mListView.setParallaxImageView(mImageView);
		mListView.addHeaderView(header);
				
		footer = inflater.inflate(R.layout.list_footer, null);
		
		// The footer stays hidden until getLoveRecList shows it for a page request. handler hides
		// it again on every message it handles.
		mListView.addFooterView(footer);
		footer.setVisibility(View.GONE);
		
		// Runs before the adapter is built, so the adapter's first draw already has the cached
		// rows.
		getHistory();
	
		adapter = new ParalaxAdapter(context,holderList);
		adapter.setGetMoreListCallback(this);
		adapter.setOnErrorButtonClickListener(MemorizeFragment.this);
		adapter.setOnGetFirstTwenty(MemorizeFragment.this);
		
		// Here which is already an index into holderList. Unlike the item long-click below, this
		// path does not touch the MemorizeStorage copy; it only sends DelLoveRec and leaves the
		// row to be removed when the answer arrives.
		adapter.setOnLongClickCallback(new ParalaxAdapter.onLongClickCallback() {
			
			@Override
			public void onLongClick(final int which) {
				AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("删除记录")
				.setMessage("删除这一条爱情记录?")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						ProcessHolder holder = new ProcessHolder();
						
						// delete this post first
						MemorizeHolder mHolder = new MemorizeHolder();
						mHolder.setMethod("DelLoveRec");
						mHolder.setSessionid(sessionid);
						
						// Remembered in the field so the DelLoveRec reply handling in
						// onReceiveMessage knows which row to remove.
						delId = holderList.get(which).getId();
						mHolder.setId(delId);
						
						String json = JSON.toJSON(mHolder);
						holder.setMethod("DelLoveRec");
						holder.setCmd("DelLoveRec");
						holder.setSessionid(sessionid);
						holder.setJsonData(json);
						// The row stays on screen for now. It is removed only once a reply with
						// result 0, or a DelLoveRec push, is handled.
						doSendMessage(holder);
					
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.create();
				dialog.show();
							
			}
		});
		
		mListView.setAdapter(adapter);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// the list header takes position 0 and the loading footer the one after the last
				// record; neither is a record
				final int which = position - 1;
				// Returning false leaves the long press unconsumed for the header and footer
				// positions, so no dialog opens for them.
				if(which < 0 || which >= holderList.size()) return false;
				AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("删除记录")
				.setMessage("删除这一条爱情记录?")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						ProcessHolder holder = new ProcessHolder();
						
						// delete this post first
						MemorizeHolder mHolder = new MemorizeHolder();
						mHolder.setMethod("DelLoveRec");
						mHolder.setSessionid(sessionid);
						delId = holderList.get(which).getId();
						mHolder.setId(delId);
						
						// delete from local storage
						int mId = mMs.getIdByMsgId(delId);
						if(mId != 0)
							mMs.delById(mId);
						
						String json = JSON.toJSON(mHolder);
						holder.setMethod("DelLoveRec");
						holder.setCmd("DelLoveRec");
						holder.setSessionid(sessionid);
						holder.setJsonData(json);
						doSendMessage(holder);
					
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.create();
				dialog.show();
				return true;
			}
			
		});
		
		TextView publish = (TextView)mView.findViewById(R.id.memorize_publish);
		// The popup reports the chosen entry to onSelectChanged through the listener set on the
		// next line.
		publish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pPop = new PublishPopupWindow(getActivity());
				pPop.setOnSelectChangedListener(MemorizeFragment.this);
				pPop.showAsDropDown(v);
			}
		});
		
		return mView;
	}
	
	/**
	 * Fills the header from the qinglv preferences, where an empty string means the value was
	 * never stored. Each stored image URL is fetched on its own thread and posted to bHandler with
	 * code 0 for the self icon, 1 for the Op icon and 2 for the cover. The weather views are only
	 * looked up here; updateSelfWeather and updateOpWeather fill them later.
	 */
	private void initHeader(View v) {
		if(sp == null) {
			sp = context.getSharedPreferences("qinglv", Context.MODE_PRIVATE);
		}
		String sNick = sp.getString("SelfNick", "");
		String opNick = sp.getString("OpNick", "");
		String sIcon = sp.getString("SelfIcon", "");
		String opIcon = sp.getString("OpIcon", "");
		String qlCover = sp.getString("QlCover", "");
		sp.getString("SelfEmail", "");
		sp.getString("OpEmail", "");
		String sLocation = sp.getString("SelfLocation", "");
		String opLocation = sp.getString("OpLocation", "");
		
		ImageView selfIconView = (ImageView) v.findViewById(R.id.memorize_self_icon);
		final TextView nameTv = (TextView) v.findViewById(R.id.memorize_self_name);
		final TextView locTv = (TextView) v.findViewById(R.id.memorize_self_loc);
		
		final TextView selfWeatherTv = (TextView) v.findViewById(R.id.memorize_self_weather_text);
		final TextView selfTempTv = (TextView) v.findViewById(R.id.memorize_self_weather_temp);
		final ImageView selfWeatherIconIv = (ImageView) v.findViewById(R.id.memorize_self_weather_icon);
		
		
		// With no stored icon URL, no thread is started and the layout's own image stays.
		if(!sIcon.equals("")) {
			final String fIcon = sIcon;
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Passing true asks the file cache for the small, sampled version; the cover
					// passes false.
					Bitmap bmp = getBitmap(fIcon,true);
					Message msg = bHandler.obtainMessage(0, bmp);
					bHandler.sendMessage(msg);
				}
				
			});
			thread.start();
		}
		
		if(!qlCover.equals("")) {
			final String fQlCover = qlCover;
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					Bitmap bmp = getBitmap(fQlCover,false);
					Message msg = bHandler.obtainMessage(2, bmp);
					bHandler.sendMessage(msg);
				}
				
			});
			thread.start();
		}
		
		
		nameTv.setText(sNick);
		// An empty location shows a fixed default place name.
		if(sLocation.equals("")) {
			sLocation = "地球";
		} else {
			// Locations are stored as pipe-separated text and only the second part is shown, so
			// "A|B" displays "B". The pipe is escaped because split takes a regular expression.
			String arr[] = sLocation.split("\\|");
			Log.i("arr", "0 : " + arr[0] + "1: " + arr[1]);
			sLocation = arr[1];
		}
		locTv.setText(sLocation);
	
		
		ImageView opIconView = (ImageView) v.findViewById(R.id.memorize_op_icon);
		TextView opNameTv = (TextView) v.findViewById(R.id.memorize_op_name);
		TextView opLocTv = (TextView) v.findViewById(R.id.memorize_op_loc);
		
		TextView opWeatherTv = (TextView) v.findViewById(R.id.memorize_op_weather_text);
		TextView opTempTv = (TextView) v.findViewById(R.id.memorize_op_weather_temp);
		ImageView opWeatherIconIv = (ImageView) v.findViewById(R.id.memorize_op_weather_icon);
		
		
		opNameTv.setText(opNick);
		
		if(!opIcon.equals("")) {
			final String fOpIcon = opIcon;
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					Bitmap bmp = getBitmap(fOpIcon,true);
					Message msg = bHandler.obtainMessage(1, bmp);
					bHandler.sendMessage(msg);
				}
				
			});
			thread.start();
			
		}
		if(opLocation.equals("")) {
			opLocation = "地球";
		} else {
			String arr[] = opLocation.split("\\|");
			Log.i("arr", "0 : " + arr[0] + "1: " + arr[1]);
			opLocation = arr[1];
			
		}
		opLocTv.setText(opLocation);	
	}

	/**
	 * Appends the cached LatestManager rows to holderList in cursor order. The row's msgid becomes
	 * the holder id so that later server deletes can match it. No method is set on these holders,
	 * so checkSendStatus skips them.
	 */
	private void getHistory() {
	
		Log.i("getHistory", "step1--------");
		int lastId = mLm.getLastInsertId();
		Log.i("getHistory", "lastinsertid = " + lastId);
		Cursor cursor = mLm.getCursorScrollData(99999, 10);
		
		if(cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// The local row id is read but not kept; only msgid identifies a row in the list.
				cursor.getInt(cursor.getColumnIndex("id"));
				int msgid = cursor.getInt(cursor.getColumnIndex("msgid"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				Log.i("memorizefragment", content);
				int picnum = cursor.getInt(cursor.getColumnIndex("picnum"));
				String littlepic = cursor.getString(cursor.getColumnIndex("littlepic"));
				String pic = cursor.getString(cursor.getColumnIndex("pic"));
				String position = cursor.getString(cursor.getColumnIndex("position"));
				String poi = cursor.getString(cursor.getColumnIndex("poi"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				int userid = cursor.getInt(cursor.getColumnIndex("userid"));
				
				MemorizeHolder holder = new MemorizeHolder();
				holder.setType(type);
				holder.setContent(content);
				holder.setPicnum(picnum);
				holder.setLittlePic(littlepic);
				holder.setPic(pic);
				holder.setPosition(position);
				holder.setPoi(poi);
				holder.setTime(time);
				holder.setId(msgid);
				holder.setUserid(userid);
				holderList.add(holder);
			}
		} 
		// Closed whether or not it held rows.
		if(cursor != null) cursor.close();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Timer runs the task on its own background thread three seconds after creation, and the
		// task then ends that thread. getLoveRecList switches to the UI thread itself for the footer.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() 
			{
				getLoveRecList(0, 20);
				timer.cancel();
			} 
		};
		timer.schedule(task, 3000);
	}
	
	/**
	 * Asks the server for num records starting at offset start. The request JSON is a
	 * MemorizeHolder carrying start, num and the session, wrapped in a ProcessHolder whose method
	 * and cmd are both GetLoveRecList. The reply arrives in onReceiveMessage. When the fragment is
	 * detached, nothing is sent, so a timer that fires late does nothing.
	 */
	public void getLoveRecList(int start, int num) {
		if(this.getActivity() != null) {
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Posted to the UI thread because callers include the Timer thread.
					if(footer != null) footer.setVisibility(View.VISIBLE);
				}
			});
			
			ProcessHolder ph = new ProcessHolder();
			ph.setMethod("GetLoveRecList");
			ph.setCmd("GetLoveRecList");
			ph.setSessionid(sessionid);
			
			
			MemorizeHolder holder = new MemorizeHolder();
			holder.setMethod("GetLoveRecList");
			holder.setStart(start);
			holder.setNum(num);
			holder.setSessionid(sessionid);
			
			String jsondata = JSON.toJSON(holder);
			ph.setJsonData(jsondata);
			doSendMessage(ph);
		}	
	}
	
	/**
	 * True from onCreateView until the first non-empty page replaces the cached rows.
	 */
	boolean isFirstLoad = true;
	/**
	 * Handles both server pushes and replies to our own requests. A set low bit in the flag marks
	 * a push. They arrive on the connection's thread and are handed to handler's thread, where
	 * holderList and its adapter are used.
	 */
	public void onReceiveMessage(final ProcessHolder ph) {
		// Comparing loopers lets a call that is already on handler's thread run straight through.
		// Any other call is posted there once and returns. handler is bound to the looper of the
		// thread that built the fragment.
		if(Looper.myLooper() != handler.getLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onReceiveMessage(ph);
				}
			});
			return;
		}
		if(ph != null) {
			String cmd = ph.getCmd();
			int flag = ph.getFlag();
			boolean isResponse = true;
			// Only the lowest bit decides, so a flag of 3 is a push and a flag of 2 is a reply.
			if((flag & 1) == 1) {
				isResponse = false;
			}
			if(!isResponse) {
				
				// Pushed new record. A missing key throws JSONException, and the push is dropped
				// after the stack trace is printed.
				if(cmd.equals("AddLoveRec")) {
					final String jsondata = ph.getJsonData();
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
						// holder create 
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
						
						// A record already in the list with the same msgid is ignored. An own post
						// whose reply has already set its id will therefore not appear twice.
						for (int i = 0; i < holderList.size();i++) {
							if(holderList.get(i).getId() == id) {
								return;
							}
						}
						// Besides inserting at the top, this also writes the record to
						// MemorizeStorage.
						addViewToFirst(holder);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if(cmd.equals("DelLoveRec")) {
					
					final String jsondata = ph.getJsonData();
					Log.i("del str", jsondata);
					try {
						JSONObject json = new JSONObject(jsondata);
						int msgid = json.getInt("msgid");
						
						// delete from memstorage
						int mId = mMs.getIdByMsgId(msgid);
						if(mId != 0) {
							mMs.delById(mId);
						}
						
						// With an empty list the method returns here, so notifyList is not called
						// and the footer is not hidden.
						if(holderList.size() == 0) return;
						for(int i = 0; i < holderList.size(); i++) {
							if(holderList.get(i).getId() == msgid) {
								holderList.remove(i);
							}
						}
						notifyList();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}
				// Pushes with any other cmd are ignored.
				return;
			}

			Log.e("", "-------here---------");
			// From here on ph is a reply to a request this fragment sent.
			String jsondata = ph.getJsonData();
			
			int result;
			try {
				Log.e("MemorizeFragment", jsondata.length()+"");
				JSONObject json = new JSONObject(jsondata);
				
				// A reply without a result key changes nothing.
				if(json.has("result")) {
					result = json.getInt("result");
					if(result == 0) {
						if(cmd.equals("AddLoveRec")) {
							int msgid = json.getInt("msgid");
							// The reply is matched to row 0, where addViewToFirst placed the new
							// record. The same msgid goes to the most recently inserted
							// MemorizeStorage row.
							holderList.get(0).setId(msgid);
							mMs.updateMsgId(mMs.getLastInsertId(), msgid);
							Log.i("add", jsondata);
						} else if(cmd.equals("GetLoveRecList")) {
							Log.i("list", jsondata);
							JSONArray list = json.getJSONArray("list");
							// An empty page tells the adapter there is nothing more to load and
							// shows a toast. notifyList below still runs, which hides the footer.
							if(list.length() == 0 && getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adapter.noMoreToLoad();
										Toast.makeText(context, "没有更多爱情记录了", Toast.LENGTH_SHORT).show();
									}
								});
							}
							for(int i = 0; i < list.length(); i++) {
								JSONObject camp = list.getJSONObject(i);
								// Only the first row of the first non-empty page matters here. It
								// drops the cached rows from getHistory so the server page
								// replaces them. isFirstLoad then stays false until the view is
								// made again, and later pages are appended.
								if(i == 0) {
									int msgid = camp.getInt("id");
									if(isFirstLoad) {
										if(getActivity() != null) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// The adapter's own first-load flag is cleared on
													// the UI thread.
													adapter.setIsFirstLoad(false);
												}
											});
										}
										
										int storedId = mMs.getLastInsertMsgid();
										if(msgid >= storedId) {
											holderList.clear();
											isFirstLoad = false;
										} else if(msgid < storedId) {
											holderList.clear();
											isFirstLoad = false;
										}
									}
								}
								// Every listed key is required; one missing key aborts the rest of
								// the page through the JSONException catch.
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
								
								// holder create 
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
							// Called even for an empty page, so the footer is hidden in every
							// case.
							notifyList();
						} else if(cmd.equals("DelLoveRec")) {
							// Removes rows whose id equals delId, set when the delete dialog was
							// confirmed.
							if(holderList.size() == 0) return;
							for(int i = 0; i < holderList.size(); i++) {
								if(holderList.get(i).getId() == delId) {
									holderList.remove(i);
								}
							}
							notifyList();
						}
					} else if(result == 510) {
						// session is no longer valid: clear stored data and go back to login
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("SESSIONID", null);
						editor.clear();
						editor.commit();
						Intent intent = new Intent();
						intent.setClass(context, MainActivity.class);
						// The activity is finished as well, so going back does not return to this
						// screen.
						getActivity().startActivity(intent);
						getActivity().finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	
	
	/**
		 * 通过URL得到图片，先查看内存中是否有图片，没有的话，去文件中找，找不到从网络获取
		 * @param url URL
		 * @param userSampleSize 是否为小图片
		 * @return
		 */
		private Bitmap getBitmap(String url,boolean userSampleSize)
		{
			// Looks in memory first, then in the file cache, then downloads into the file cache
			// and reads it back. Both file steps need mounted external storage; without it a
			// memory miss returns null. A second call for the same URL hits memory. This runs on
			// the worker threads started by the header updaters.
			sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			Bitmap localBitmap = memoryCache.getBitmapFromCache(url);
			Log.e("","cache result:"+localBitmap);
			
			if(localBitmap == null )
			{
				if(!sdCardExist)
				{
					return null;
				}
				
				localBitmap = fileCache.getImage(url, userSampleSize);
				Log.e("","file result:"+localBitmap);
				if(localBitmap == null)
				{
					if(fileCache.downloadBitmap(url) != "")
					{
						localBitmap = fileCache.getImage(url,userSampleSize);
						memoryCache.addBitmapToCache(url, localBitmap);
					}
					else
					{
						localBitmap = null;
					}
				}
				else
				{
					memoryCache.addBitmapToCache(url, localBitmap);
				}
			}
			return localBitmap;
		}
		
	
	/**
	 * Fetches the cover again after it changes, using the same path and message code 2 as
	 * initHeader. It does nothing before the view exists or when path is null or empty.
	 */
	public void updateQlCover(final String path) {
		if(mView == null) return;
		if(path == null) return;
		if(path.equals("")) return;
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bmp = getBitmap(path,false);
				Message msg= bHandler.obtainMessage(2, bmp);
				bHandler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * Sets the text directly, so it must be called on the UI thread.
	 */
	public void updateHeaderName(String nick) {
		if(mView == null) return;
		TextView nameTv = (TextView)mView.findViewById(R.id.memorize_self_name);
		if(nameTv == null) return;
		nameTv.setText(nick);
	}
	
	/**
	 * Like the other updaters this fetches off the UI thread. It needs mView to be set.
	 */
	public void updateHeaderIcon(final String icon) {
		ImageView iconIv = (ImageView)mView.findViewById(R.id.memorize_self_icon);
		if(iconIv == null) return;
		if(icon == null) return;
		if(icon.equals("")) return;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bmp = getBitmap(icon,true);
				Message msg = bHandler.obtainMessage(0, bmp);
				bHandler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * Delivered to bHandler as code 1.
	 */
	public void updateOpIcon(final String icon) {
		if(icon == null) return;
		if(icon.equals("")) return;
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bmp = getBitmap(icon,true);
				Message msg =  bHandler.obtainMessage(1, bmp);
				bHandler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	public void updateOpNick(String nick) {
		if(mView == null) return;
		TextView opNameTv = (TextView)mView.findViewById(R.id.memorize_op_name);
		if(opNameTv == null) return;
		opNameTv.setText(nick);
	}
	
	/**
	 * Uses the same pipe format as initHeader, showing the part after the first pipe, or the
	 * default name when the location is empty. location must not be null.
	 */
	public void updateSelfLocation(String location) {
		if(mView == null) return;
		TextView locationTv = (TextView)mView.findViewById(R.id.memorize_self_loc);
		
		String s = location;
		
		if(location.equals("")) {
			s = "地球";
		} else {
			String arr[] = location.split("\\|");
			Log.i("arr", "0 : " + arr[0] + "1: " + arr[1]);
			s = arr[1];
		}
		locationTv.setText(s);
	}
	
	public void updateOpLocation(String location) {
		if(mView == null) return;
		TextView locationTv = (TextView)mView.findViewById(R.id.memorize_op_loc);
		
		String s = location;
		if(location.equals("")) {
			s = "地球";
		} else {
			String arr[] = location.split("\\|");
			Log.i("arr", "0 : " + arr[0] + "1: " + arr[1]);
			s = arr[1];
		}
		locationTv.setText(s);
	}
	
	/**
	 * The weather text is the key into Weather.getWeatherMap, and an unknown key shows
	 * weather_default. The cast assumes the map returned is a HashMap. Temperature and text are
	 * shown as given.
	 */
	public void updateSelfWeather(String temp,String weather){
		if(mView == null) return;
		ImageView selfIcon = (ImageView)mView.findViewById(R.id.memorize_self_weather_icon);
		if(selfIcon != null){
			HashMap<String, Integer> map = (HashMap<String, Integer>) Weather.getWeatherMap();
			int resId;
			if(map.containsKey(weather)){
				resId = map.get(weather);
			}
			else{
				resId = R.drawable.weather_default;
			}
			selfIcon.setImageResource(resId);
		}
		
		TextView selfWeather = (TextView)mView.findViewById(R.id.memorize_self_weather_text);
		if(selfWeather != null){
			selfWeather.setText(weather);
		}
		
		TextView selfTemp = (TextView)mView.findViewById(R.id.memorize_self_weather_temp);
		if(selfTemp != null){
			selfTemp.setText(temp);
		}
	}
	
	/**
	 * Same as updateSelfWeather, but for the Op header views.
	 */
	public void updateOpWeather(String temp,String weather){
		if(mView == null) return;
		ImageView selfIcon = (ImageView)mView.findViewById(R.id.memorize_op_weather_icon);
		if(selfIcon != null){
			HashMap<String, Integer> map = (HashMap<String, Integer>) Weather.getWeatherMap();
			int resId;
			if(map.containsKey(weather)){
				resId = map.get(weather);
			}
			else{
				resId = R.drawable.weather_default;
			}
			selfIcon.setImageResource(resId);
		}
		
		TextView selfWeather = (TextView)mView.findViewById(R.id.memorize_op_weather_text);
		if(selfWeather != null){
			selfWeather.setText(weather);
		}
		
		TextView selfTemp = (TextView)mView.findViewById(R.id.memorize_op_weather_temp);
		if(selfTemp != null){
			selfTemp.setText(temp);
		}
	}
	
	// 0: self icon, 1: op icon, 2: cover image
	final Handler bHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Bitmap bmp = (Bitmap)msg.obj;
			// Both icons get rounded corners; the cover, code 2, is shown unrounded from bmp. Case
			// 2 falls into default, which only breaks.
			Bitmap bitmap = Constants.getRoundedCornerBitmap(bmp);
			switch(what) {
			case 0:
				ImageView sIconIv=(ImageView)mView.findViewById(R.id.memorize_self_icon);
				sIconIv.setImageBitmap(bitmap);
			break;
			case 1:
				ImageView opIconIv= (ImageView)mView.findViewById(R.id.memorize_op_icon);
				opIconIv.setImageBitmap(bitmap);
			break;
			case 2:
				ImageView coverIv = (ImageView)mView.findViewById(R.id.layout_header_image);
				coverIv.setImageBitmap(bmp);
			default:
			break;
			}

		}
	};

	/**
	 * Every message first hides the footer. Code 0 refreshes the adapter and code 1 scrolls to the
	 * top.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			footer.setVisibility(View.GONE);
			int what = msg.what;
			
			switch(what) {
			case 0:
				// Passes the same list object again before the adapter is told that its data
				// changed.
				adapter.setList(holderList);
				if(getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				
				break;
				
			case 1:
				// Position 0 is the header, so this scrolls to the very top of the list.
				mListView.setSelection(0);
				break;
				
			default:
				break;
			}
		}
	};
	
	public void moveToTop() {
		handler.sendEmptyMessage(1);
	}
	
	// 存储到磁盘
	public void storeToLocal(MemorizeHolder holder) {
		mMs.add(holder);
	}
	
	// 更新数据源
	public void addList(MemorizeHolder holder) {
		holderList.add(0, holder);
	}
	
	public void notifyList() {
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Both messages go to handler's queue in order, so the scroll is handled before the refresh.
	 * The record is stored to disk and placed at index 0 in between.
	 */
	public void addViewToFirst(MemorizeHolder holder) {
		moveToTop();
		storeToLocal(holder);
		addList(holder);
		notifyList();
	}

	public interface OnSendMemorizeCallBack {
		public void onSendMemorize(ProcessHolder ph);
	}
	
	/**
	 * The ProcessHolder is passed on unchanged.
	 */
	public void doSendMessage(ProcessHolder ph) {
		if(mOnSendMemorizeCallBack != null)
			mOnSendMemorizeCallBack.onSendMemorize(ph);
	}
	
	// 30 sec later check the message is failed to send or not
	public void checkSendStatus(final ProcessHolder ph) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for(int i = 0; i < holderList.size(); i++) {
					String phJson = ph.getJsonData();
					MemorizeHolder holder = holderList.get(i);
					if(holder.getMethod() == null) continue;
					String json = JSON.toJSON(holder);
					if(phJson.equals(json)) {
						int id = holder.getId();
						if(id == 0) {
							holder.setIsFailed(true);
							holderList.set(i, holder);
							notifyList();
							return;
						}
					}
				}				
			}
		}, 30000L);
	}
	
	// clear db, then store the latest 10 message locally
	public void onStoreLatestMessage() {
		mLm.clear();
		if(holderList.size()  > 10) {
			for(int i = 9; i >= 0; i--) {
				MemorizeHolder holder = holderList.get(i);
				if(holder.getIsFailed()) continue;
				mLm.add(holder);
			}
		} else {
			for(int i = holderList.size() - 1; i >= 0; i--) {
				MemorizeHolder holder = holderList.get(i);
				if(holder.getIsFailed()) continue;
				mLm.add(holder);
			}
		}
	}
	
	public void setOnSendMemorizeCallBack(OnSendMemorizeCallBack lis) {
		this.mOnSendMemorizeCallBack = lis;
	}
	
	/**
	 * Not a Fragment callback, so the owner must forward it. It acts only when focus is gained and
	 * the list exists.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if(!hasFocus) return;
		if(mListView == null) return;
		mListView.setViewsBounds(2.0);
	}
	
	@Override
	public void getMore(int start, int num) {
		getLoveRecList(start, num);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	// 发布菜单：0 拍照, 1 相册, 2 约会, 3 位置, 4 写日记
	@Override
	public void onSelectChanged(int positon) {
		Intent intent;
		// Case 0 names the photo from the stored picNum counter plus one, so a stored 4 gives
		// ql_image_5_l.jpg; the counter is not written here. Results for codes 10 and 12 go to the
		// activity's onActivityResult, because the activity starts them.
		switch(positon) {
		case 0:
			intent = new Intent("android.media.action.IMAGE_CAPTURE");
	        intent.setAction("android.media.action.IMAGE_CAPTURE");
			
			String path = AppConfig.getImgDirectory();
			File file = new File(path);
			// The image directory is created if it is missing, before the camera is asked to write
			// into it.
			if (!file.exists())
				file.mkdirs();
			int picNum = sp.getInt("picNum", 0);
			int nowNum = picNum + 1;
			intent.putExtra("output",
					Uri.fromFile(new File(AppConfig.getImgDirectory(),
							"/ql_image_" +nowNum+ "_l.jpg")));
			getActivity().startActivityForResult(intent, 10);
		break;
		case 1:
			Intent gIntent = new Intent();
			gIntent.setClass(context, AlbumViewerActivity.class);
			gIntent.putExtra("selectedNum", 1);
			getActivity().startActivity(gIntent);
			break;
		case 2:
			Intent aIntent = new Intent();
			aIntent.setClass(context, AppointmentActivity.class);
			getActivity().startActivity(aIntent);
			break;
		case 3:
			Intent lIntent = new Intent();
			lIntent.setClass(context, LocationSelectActivity.class);
			lIntent.putExtra("type", 3);
			getActivity().startActivityForResult(lIntent, 12);
			break;
		case 4:
			Intent wIntent = new Intent();
			wIntent.setClass(context, MemorizeEditActivity.class);
			getActivity().startActivity(wIntent);
			break;
		}
	}

	/**
	 * Marks every row whose id is still 0 as failed, refreshing once for each row it marks. The
	 * passed holder is read but not otherwise used.
	 */
	public void onFail(ProcessParcelable pp) {
		ProcessHolder holder = pp.holder;
		Log.e("MemorizeFragment", "MemorizeFragment onFail");
		for(int i = 0; i < holderList.size(); i++) {

			MemorizeHolder holder1 = holderList.get(i);
			Log.i("MemorizeFragment", "position=" + i + " id=" + holder1.getId());
			if(holder1.getId() == 0) {
				holder1.setIsFailed(true);
				holderList.set(i, holder1);
				notifyList();
			}
		}
	}	
	
	@Override
	public void onErrorButtonClicked(final int which) {
		AlertDialog dialog = new AlertDialog.Builder(this.getActivity())
		.setTitle("重发记录")
		.setMessage("是否重新发送记录？")
		.setPositiveButton("重发", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				MemorizeHolder holder = holderList.get(which);
				holder.setMethod("AddLoveRec");
				String jsonData = JSON.toJSON(holder);
				
				ProcessHolder pHolder = new ProcessHolder();
				pHolder.setMethod("AddLoveRec");
				pHolder.setCmd("AddLoveRec");
				pHolder.setJsonData(jsonData);
				
				holder.setIsFailed(false);
				holderList.remove(which);
				
				addViewToFirst(holder);

				doSendMessage(pHolder);
				checkSendStatus(pHolder);
				
				notifyList();
			}
		})
		.setNegativeButton("删除", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton)
			{
				holderList.remove(which);
				notifyList();
			}
		})
		.create();
		dialog.show();
	}

	@Override
	public void get() {
		getLoveRecList(0, 20);
	}
	
	/**
	 * Changes the cover. The camera writes usercover.jpg with request code 699, and the album is
	 * opened with usefor set to coverImage and request code 698. Both results go to the activity.
	 */
	private ActionSheet.ActionSheetListener changePicListener = new ActionSheet.ActionSheetListener() {

        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        	IndexActivity.setMemActionShow(false);
        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        	
        	switch (index) {

            case 0:
            	try{
    				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    		        intent.setAction("android.media.action.IMAGE_CAPTURE");
    				
    				String path = AppConfig.getImgDirectory();
    				File file = new File(path);
    				if (!file.exists())
    					file.mkdirs();
    				intent.putExtra("output",
    						Uri.fromFile(new File(AppConfig.getImgDirectory(),
    								"/usercover.jpg")));
    				getActivity().startActivityForResult(intent, 699);
    			}
    			catch(Exception e){
    				e.printStackTrace();
    			}
            	
            	break;

            case 1:
            	Intent gIntent = new Intent();
            	gIntent.putExtra("usefor", "coverImage");
    			gIntent.setClass(context, AlbumViewerActivity.class);
    			
    			getActivity().startActivityForResult(gIntent, 698);
            	
            	break;

        }

        // Clears the flag after either option, as onDismiss does on cancel.
        IndexActivity.setMemActionShow(false);
    }
		
};

}
