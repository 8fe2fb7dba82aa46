/*
 * Chat screen for a two-person conversation. It lists stored and server messages as bubbles in an
 * ElasticScrollView, builds text, emoji, voice, photo, location and status messages, and tracks
 * the send state of each outgoing one. Sending goes through onReceiveData, which saves the row
 * with MessageService, adds a bubble, records a StatusHolder under the local row id and hands a
 * ProcessHolder, whose serial is that row id, to the host's OnSendMessageCallBack. Server packets
 * return through OnRecieveFromServerMsg and failures through onFail; Handler fields carry their
 * view updates onto the UI thread. listStartId counts server-known messages and is the offset of
 * the next history page.
 */
package com.galsato.sweetheart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galsato.thirdParty.albumViewer.AlbumViewerActivity;
import com.galsato.tools.AppConfig;
import com.galsato.tools.AudioCache;
import com.galsato.tools.CompressImage;
import com.galsato.tools.CustomEditText;
import com.galsato.tools.ElasticScrollView;
import com.galsato.tools.ElasticScrollView.OnRefreshListener;
import com.galsato.tools.ImageFileCache;
import com.galsato.tools.ImageMemoryCache;
import com.galsato.tools.JSON;
import com.galsato.tools.MessageHolder;
import com.galsato.tools.MessageService;
import com.galsato.tools.NetworkTools;
import com.galsato.tools.ProcessHolder;
import com.galsato.tools.ProcessParcelable;
import com.galsato.tools.Recording;
import com.galsato.tools.SelectPicPopupWindow;
import com.galsato.tools.TalkMessage;
import com.galsato.util.Constants;
import com.galsato.util.ExpressionUtil;
import com.galsato.util.Expressions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class ChartFragment extends Fragment {
	
	private ElasticScrollView elasticScrollView;
	private RelativeLayout bottomLayout;
	private RelativeLayout addition;
	private ViewPager vp;
	private Context context;
	private Button send;
	private ImageButton more;
	private CustomEditText msg_et;
	private RelativeLayout back;
	/**
	 * True while the attachment grid built by initAddition fills the addition panel; isEmojiShown
	 * plays the same role for the emoji pager, and the toggles clear both when the panel is
	 * emptied.
	 */
	private boolean AddIsShown = false;
	private MessageService messageService;
	/**
	 * Player for voice clips, shared by every voice bubble. AudioPlay releases it, replaces it or
	 * sets it to null when a clip ends, so its value tells the next click which branch to take.
	 */
	private MediaPlayer mp;
	private AnimationDrawable animationDrawable;
	private ImageMemoryCache memoryCache = null;
	private ImageFileCache fileCache = null;
	private AudioCache audioCache;
	/**
	 * URL of the voice clip last clicked; AudioPlay compares it with the clicked clip to choose
	 * between switching clips and pausing or resuming the current one.
	 */
	private String ref_url;
	/**
	 * Refreshed on each getBitmap call from the external storage state; when false, the file cache
	 * and downloads are skipped.
	 */
	boolean sdCardExist = true;
	private SelectPicPopupWindow picPop;
	/**
	 * Width of the display in pixels, read once in init; addView uses it to size emoji images
	 * inside text bubbles.
	 */
	private int screenWidth;
	/**
	 * Session id and partner id, read from the "qinglv" preferences in init and copied into
	 * outgoing packets; the resend path reads them again from preferences.
	 */
	private String sessionid;
	private int opuserid;
	private int memorizeNum = 0;
	private RelativeLayout aLine;
	/**
	 * Keyed by the local message row id, which is also the packet serial. The value holds the
	 * bubble view and a state: 1 while sending, 2 once the server accepted it, 3 once read. A read
	 * receipt removes its entry; onFailHandler only acts on serials found here.
	 */
	private HashMap<Integer,StatusHolder> statusMap;
	/**
	 * Count of messages the server also holds that this screen has shown or sent; getNetHistory
	 * sends it as the start offset of the next page.
	 */
	private int listStartId = 0;
	/**
	 * Rows of the status grid, kept as a field so the click listener can read the "desc" and
	 * "name" of the tapped item by position.
	 */
	private List<Map<String,Object>> sGridList;
	private View emoView;
	private SharedPreferences sp;
	private View sView;
	private View eView;
	private Recording rec;
	
	/**
	 * The four pages of the emoji pager. Only page 0 gets an adapter when the pager is built; the
	 * others are filled in onPageSelected.
	 */
	private List<View> emoGrids;
	private ImageView page0;
	private ImageView page1;
	private ImageView page2;
	private ImageView page3;
	private boolean isEmojiShown = false;
	/**
	 * Set by the host through setOnSendMessageCallBack; while it is null, doSendMessage sends
	 * nothing.
	 */
	private OnSendMessageCallBack mOnSendMessageCallBack = null;
	private View mView;
	// Read receipts of messages that arrived while the chat tab was hidden, sent by sendReadStatus.
	private List<ProcessHolder> readStatusList = new ArrayList<ProcessHolder>();
	
	public ChartFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// On SDK levels above 8, flags disk reads, disk writes and network use on this thread. No
		// penalty is chosen, so the builder falls back to logging each violation.
		try {
			if (Build.VERSION.SDK_INT > 8) {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads()
						.detectDiskWrites()
						.detectNetwork()
						.build());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init must run after the layout is inflated, because every findViewById in it goes
		// through mView.
		mView = inflater.inflate(R.layout.chat, container, false);
		init();
		return mView;
	}
	
	private void init(){
		// The host activity serves as the Context for preferences, inflaters, services and
		// intents, so init must run while the fragment is attached.
		context = getActivity();
		
		elasticScrollView = (ElasticScrollView)mView.findViewById(R.id.chat_scrollview);
		messageService = new MessageService(context);
		rec = new Recording(context);
		mp = new MediaPlayer();
		memoryCache=new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
		audioCache = new AudioCache();
		statusMap = new HashMap<Integer,StatusHolder>();
		addition = (RelativeLayout)mView.findViewById(R.id.chat_addition_m);
		aLine = (RelativeLayout)mView.findViewById(R.id.chat_line);
		sp = context.getSharedPreferences("qinglv", Context.MODE_PRIVATE);
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);   
        screenWidth = dm.widthPixels;  
		// Fills the list from the local database, with 999999 as the first id and 10 as the count.
		// getHistory inserts each row at position 1 and adds every row that is not a timeline row
		// to listStartId.
		getHistory(elasticScrollView, 999999, 10);
		
		sessionid = sp.getString("SESSIONID", null);
		opuserid = sp.getInt("OPUSERID", 0);
		
		bottomLayout = (RelativeLayout)mView.findViewById(R.id.chat_bottom);
		
		
		
		send = (Button)mView.findViewById(R.id.chat_send);
		more = (ImageButton)mView.findViewById(R.id.chat_more);
		
		msg_et = (CustomEditText)mView.findViewById(R.id.chat_message_et);
		// Swaps the two right-hand buttons: empty text shows the "more" button, any text shows
		// "send". The else-if covers every length above zero.
		msg_et.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0) {
					send.setVisibility(View.GONE);
					more.setVisibility(View.VISIBLE);
				} else if(s.length() > 0) {
					send.setVisibility(View.VISIBLE);
					more.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
		});
		// Tapping the text field closes and empties the addition panel, so the keyboard and the
		// panel are not open together, then scrolls to the newest message.
		msg_et.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				addition.removeAllViews();
				addition.setVisibility(View.GONE);
				aLine.setVisibility(View.GONE);
				AddIsShown = false;
				ScrollBottom();
			}
			
		});
		// Sends the typed text as a type 1 message through onReceiveData, then clears the field;
		// clearing it also brings the "more" button back through the text watcher.
		send.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				String msg = msg_et.getText().toString();
				if(msg!= null){
					MessageHolder holder = new MessageHolder();
					holder.setMethod("ql_message");
					holder.setMessage(msg);
					holder.setType(1);
					onReceiveData(holder);
				}
				msg_et.setText("");
			}
			
		});
		
		// Toggles the attachment grid. Opening hides the keyboard and builds a fresh grid with
		// initAddition; closing empties the panel and asks the input method to show the keyboard
		// again.
		more.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(AddIsShown) {
					addition.removeAllViews();
					addition.setVisibility(View.GONE);
					aLine.setVisibility(View.GONE);
					AddIsShown = false;
					ShowSoftInput();
				} else {
					hideSoftInput(v.getWindowToken());
					initAddition();
					addition.setVisibility(View.VISIBLE);
					aLine.setVisibility(View.VISIBLE);
					AddIsShown = true;
				}
			}
			
		});
		
		ImageButton voice = (ImageButton)mView.findViewById(R.id.chat_voice);
		// Switches the bottom bar from the text row (chat_bottom_s) to the hold-to-talk row
		// (chat_bottom_h), hiding the keyboard and any open panel.
		voice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((RelativeLayout)mView.findViewById(R.id.chat_bottom_s)).setVisibility(View.GONE);
				((RelativeLayout)mView.findViewById(R.id.chat_bottom_h)).setVisibility(View.VISIBLE);
				hideSoftInput(v.getWindowToken());
				hideAddition();
			}
			
		});
		
		ImageButton emoji = (ImageButton) mView.findViewById(R.id.chat_emoji);
		// Toggles the emoji pager. Opening leaves the flags to initEmoji, which sets isEmojiShown
		// and clears AddIsShown; closing clears both.
		emoji.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isEmojiShown) {
					addition.removeAllViews();
					addition.setVisibility(View.GONE);
					aLine.setVisibility(View.GONE);
					isEmojiShown = false;
					AddIsShown = false;
				} else {
					hideSoftInput(v.getWindowToken());
					initEmoji();
					addition.setVisibility(View.VISIBLE);
					aLine.setVisibility(View.VISIBLE);
				}
			}
		});
		
		final Button sendVoice = (Button)mView.findViewById(R.id.chat_audio);
		// Press and release drive the recorder. Down stops any playing clip and starts recording;
		// up stops it, and onRecord(false) returns the length. Zero or less shows a toast and ends
		// the gesture. Above 100 it is capped at 100, so 130 becomes 100. The file name comes from
		// the "recNum" preference: with recNum 4 the upload path is ql/records/rec_4.amr under
		// external storage.
		sendVoice.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					sendVoice.setText("松开结束");
					try {
						stopAudio();
						rec.onRecord(true);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					break;
				case MotionEvent.ACTION_UP:
					sendVoice.setText("按住说话");
					Integer intVoice = rec.onRecord(false);
					if(intVoice <= 0) {
						Toast.makeText(context, "说话时间太短", Toast.LENGTH_SHORT).show();
						return true;
					} else if(intVoice > 100) {
						intVoice = 100;
					}
					int recNum = sp.getInt("recNum", 0);
					String audio_url = android.os.Environment.getExternalStorageDirectory() + "/ql/records/rec_" + (recNum) + ".amr";
					uploadAudioFile(audio_url, intVoice);
					break;
				}
				return false;
			}
			
		});
		
		ImageButton keyboard = (ImageButton)mView.findViewById(R.id.chat_keyboard);
		// Switches back from the hold-to-talk row to the text row and gives the text field focus.
		keyboard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((RelativeLayout)mView.findViewById(R.id.chat_bottom_s)).setVisibility(View.VISIBLE);
				((RelativeLayout)mView.findViewById(R.id.chat_bottom_h)).setVisibility(View.GONE);
				setEditTextFocus();
			}
			
		});
		
		ImageButton more_v = (ImageButton)mView.findViewById(R.id.chat_more_v);
		// From the hold-to-talk row, restores the text row, then toggles the attachment grid in
		// the same way as the "more" button.
		more_v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((RelativeLayout)mView.findViewById(R.id.chat_bottom_s)).setVisibility(View.VISIBLE);
				((RelativeLayout)mView.findViewById(R.id.chat_bottom_h)).setVisibility(View.GONE);
				if(AddIsShown) {
					addition.removeAllViews();
					addition.setVisibility(View.GONE);
					aLine.setVisibility(View.GONE);
					AddIsShown = false;
					ShowSoftInput();
				} else {
					hideSoftInput(v.getWindowToken());
					initAddition();
					addition.setVisibility(View.VISIBLE);
					aLine.setVisibility(View.VISIBLE);
					AddIsShown = true;
				}
			}
			
		});
		
		// Pull-to-refresh calls back from the scroll view; posting through this Handler, created
		// here during view creation, makes loadHistoryMessage run on the UI thread.
		Handler refreshHandler = new Handler() {

			@Override
			public void handleMessage(Message message)
			{
				loadHistoryMessage();
			}
		};
		
		elasticScrollView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				Message message = refreshHandler.obtainMessage(1);
				refreshHandler.sendMessage(message);
			}
			
		});
		
		
		
		back = (RelativeLayout)mView.findViewById(R.id.chat_back_layout);
		// Resets memorizeNum and asks the host to go back to its index page. The cast requires the
		// host to be an IndexActivity.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				memorizeNum = 0;
				
				((IndexActivity) getActivity()).backToIndex();
			}
			
		});
		
		// Three seconds after init, requests one page of history from the server. The task runs on
		// the Timer's own thread; loadHistoryMessage moves its view work onto the UI thread
		// through runOnUiThread.
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				loadHistoryMessage();

			}
		};
		Timer mTimer = new Timer();
		mTimer.schedule(task, 3000);
	}
	
	/**
	 * The host sends the packet to the service. With no callback set, the packet is dropped.
	 */
	public void doSendMessage(ProcessHolder holder) {
		if(mOnSendMessageCallBack != null) {
			mOnSendMessageCallBack.onSendMessage(holder);
		}
	}
	
	/**
	 * Space the open panel takes: zero when neither panel is shown, else the panel height plus the
	 * bottom bar height, so 400 px and 120 px give 520.
	 */
	public int getAdditionHeight() {
		int height = 0;
		if(AddIsShown || isEmojiShown) {
			height = addition.getHeight() + bottomLayout.getHeight();
		}
		return height;
	}
	
	/**
	 * Asks the server for 10 more messages. When the list has no children yet, listStartId is
	 * reset to 0 first, so the request starts from offset 0. The refresh indicator is closed on
	 * the UI thread only while the fragment is still attached, because getActivity is null after
	 * detach.
	 */
	private void loadHistoryMessage() {
		elasticScrollView.getScrollHeight();
		View old = elasticScrollView.getFirstChild();
		if(old == null) {
			listStartId = 0;
			getNetHistory(10);
			if(getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						elasticScrollView.onRefreshComplete();
					}
				});
		} else {
			getNetHistory(10);
			if(getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						elasticScrollView.onRefreshComplete();
					}
				});
		}
	}
	
	/**
	 * Builds the four-item attachment grid each time it opens. Each map's "icon" and "desc" go
	 * into the item's image and label through SimpleAdapter.
	 */
	private void initAddition(){
		eView = LayoutInflater.from(context).inflate(R.layout.addition, null);
		
		GridView eGrid = (GridView)eView.findViewById(R.id.add_grid);
		List<Map<String,Object>> eGridList = new ArrayList<Map<String,Object>>();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("icon", R.drawable.x_album_icon);
		map.put("desc", "图片");
		eGridList.add(map);
		map = new HashMap<String,Object>();
		map.put("icon", R.drawable.x_chat_photo_icon);
		map.put("desc", "拍照");
		eGridList.add(map);
		map = new HashMap<String,Object>();
		map.put("icon", R.drawable.x_chat_location_icon);
		map.put("desc", "位置");
		eGridList.add(map);
		map = new HashMap<String,Object>();
		map.put("icon", R.drawable.x_chat_status_icon);
		map.put("desc", "状态");
		eGridList.add(map);
		SimpleAdapter eGridAdapter = new SimpleAdapter(context, eGridList, R.layout.add_grid_item, new String[]{"icon","desc"}, new int[]{R.id.agi_headshow,R.id.agi_desc});
		eGrid.setAdapter(eGridAdapter);
		eGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order of eGridList: 0 album picker (202), 1 camera (201), 2
				// location (203), 3 status panel.
				switch(position) {
				case 0:
					// The host reads the picked file from the picker's String extra "paths".
					Intent gIntent = new Intent();
					gIntent.putExtra("usefor", "chatImage");
					gIntent.setClass(context, AlbumViewerActivity.class);
					getActivity().startActivityForResult(gIntent, 202);
					break;
				case 1:
					try {
						// Asks the camera app to write the picture to ql_image_N_l.jpg in the app
						// image directory, where N is the "picNum" preference plus one, so picNum
						// 6 gives ql_image_7_l.jpg. The directory is created first, since the
						// camera cannot write into a missing folder. Any failure, such as no
						// camera app, is only printed.
						Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);   
						
						String path = AppConfig.getImgDirectory();
						
						File file = new File(path);
						if(!file.exists()) {
							file.mkdirs();
						}
						
						if(sp == null) {
							sp = context.getSharedPreferences("qinglv", context.MODE_PRIVATE);
						}
						int picNum = sp.getInt("picNum", 0);
						int nowNum = picNum + 1;
						
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConfig.getImgDirectory(), "/ql_image_" + nowNum + "_l" + ".jpg")));
						getActivity().startActivityForResult(intent, 201);
					} catch(Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					Intent intent = new Intent();
					intent.setClass(context, LocationSelectActivity.class);
					intent.putExtra("type", 4);
					getActivity().startActivityForResult(intent, 203);
					break;
				case 3:
					initStatus();
					break;
				}
			}
			
		});
		// Replaces whatever the panel held and clears the emoji flag, because the attachment grid
		// now fills the panel.
		addition.removeAllViews();
		addition.addView(eView);
		isEmojiShown = false;
		ScrollBottom();
	}
	
	/**
	 * Shows eight status stickers. Each map's "name" is the file name sent as the message refer;
	 * addView maps the same names back to drawables when the bubble is drawn.
	 */
	private void initStatus() {
		sView = LayoutInflater.from(context).inflate(R.layout.status_grid, null);
		GridView sGridView = (GridView) sView.findViewById(R.id.status_grid);
		sGridList = new ArrayList<Map<String,Object>>();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("icon", R.drawable.angry);
		map.put("desc", "生你气");
		map.put("name", "angry.png");
		sGridList.add(map);
		map = new HashMap<String,Object>();
		map.put("icon", R.drawable.busy);
		map.put("desc", "正在忙");
		map.put("name", "busy.png");
		sGridList.add(map);
		map = new HashMap<String,Object>();
		map.put("icon", R.drawable.kiss);
		map.put("desc", "想亲亲");
		map.put("name", "kiss.png");
		sGridList.add(map);
		map = new HashMap<String,Object>();
		map.put("icon", R.drawable.missyou);
		map.put("desc", "好想你");
		map.put("name", "missyou.png");
		sGridList.add(map);
		map = new HashMap<String,Object>();
		map.put("icon", R.drawable.sleep);
		map.put("desc", "睡觉啦");
		map.put("name", "sleep.png");
		sGridList.add(map);
		map = new HashMap<String,Object>();
		map.put("icon", R.drawable.cry);
		map.put("desc", "泪");
		map.put("name", "cry.png");
		sGridList.add(map);
		map = new HashMap<String,Object>();
		map.put("icon", R.drawable.moving);
		map.put("desc", "好感动吖~");
		map.put("name", "moving.png");
		sGridList.add(map);
		map = new HashMap<String,Object>();
		map.put("icon", R.drawable.ohehe);
		map.put("desc", "哦呵呵");
		map.put("name", "ohehe.png");
		sGridList.add(map);
		
		map = new HashMap<String,Object>();
		SimpleAdapter adapter = new SimpleAdapter(context, sGridList, R.layout.status_grid_item, new String[]{"icon","desc"}, new int[]{R.id.sgi_icon,R.id.sgi_desc});
		sGridView.setAdapter(adapter);
		sGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Sends a type 5 message whose text is the sticker label and whose refer is its
				// file name, so both sides can draw the same icon.
				String desc = sGridList.get(position).get("desc").toString();
				String name = sGridList.get(position).get("name").toString();
				MessageHolder holder = new MessageHolder();
				holder.setMethod("ql_message");
				holder.setType(5);
				holder.setMessage(desc);
				holder.setRefer(name);
				onReceiveData(holder);
			}
			
		});

		addition.removeAllViews();
		addition.addView(sView);
		ScrollBottom();
	}
	
	/**
	 * Builds a single grid holding every expression image and puts it in the addition panel,
	 * setting the same flags as initEmoji.
	 */
	public void initNewEmoji() {
		emoView = LayoutInflater.from(context).inflate(R.layout.emoji_grid, null);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < Expressions.expressionImagesAll.length; i++) {
			HashMap<String, Object> lMap = new HashMap<String, Object>();
			lMap.put("value", Expressions.expressionImagesAll[i]);
			list.add(lMap);
		}
		GridView emoGrid = (GridView) emoView.findViewById(R.id.emoji_grid);
		SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.emoji_grid_item, new String[] { "value" }, new int[] { R.id.emoji_iv });
		emoGrid.setAdapter(adapter);
		emoGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The image index wraps with modulo, but the name array is indexed by position
				// directly, so expressionNamesAll must be at least as long as the image array. The
				// span covers the whole name, so the field holds the text code while showing the
				// picture; addView turns such codes back into images.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Expressions.expressionImagesAll[position% Expressions.expressionImagesAll.length]);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				SpannableString spannableString = new SpannableString(Expressions.expressionNamesAll[position].substring(0, Expressions.expressionNamesAll[position].length()));
				spannableString.setSpan(imageSpan, 0, Expressions.expressionNamesAll[position].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msg_et.append(spannableString);
			}
		});
		addition.removeAllViews();
		addition.addView(emoView);
		isEmojiShown = true;
		AddIsShown = false;
		ScrollBottom();
	}
	/**
	 * Builds the four-page emoji pager. Page 0 gets its grid now; pages 1 to 3 are blank grids
	 * until onPageSelected fills them.
	 */
	public void initEmoji() {
		LayoutInflater inflater = LayoutInflater.from(context);
		emoView = inflater.inflate(R.layout.emoji, null);
		vp = (ViewPager) emoView.findViewById(R.id.viewpager);
		page0 = (ImageView)emoView.findViewById(R.id.page0_select);
		page1 = (ImageView)emoView.findViewById(R.id.page1_select);
		page2 = (ImageView)emoView.findViewById(R.id.page2_select);
		page3 = (ImageView)emoView.findViewById(R.id.page3_select);
		emoGrids = new ArrayList<View>();
		
		View grid1 = inflater.inflate(R.layout.emoji_grid, null);
		GridView gridView1 = (GridView) grid1.findViewById(R.id.emoji_grid);
		List<Map<String, Integer>> listItems = new ArrayList<Map<String, Integer>>();
		// Page 0 always shows the first 24 entries, so expressionImages and expressionImageNames
		// must each hold at least 24.
		for (int i = 0; i < 24; i++) {
			Map<String, Integer> listItem = new HashMap<String, Integer>();
			listItem.put("image", Expressions.expressionImages[i]);
			listItems.add(listItem);
		}
		SimpleAdapter adapter = new SimpleAdapter(context, listItems, R.layout.emoji_grid_item, new String[] { "image" }, new int[] { R.id.emoji_iv });
		gridView1.setAdapter(adapter);
		gridView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Expressions.expressionImages[position%Expressions.expressionImages.length]);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				SpannableString spannableString = new SpannableString(Expressions.expressionImageNames[position].substring(0, Expressions.expressionImageNames[position].length()));
				spannableString.setSpan(imageSpan, 0, Expressions.expressionImageNames[position].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msg_et.append(spannableString);
			}
		});
		emoGrids.add(grid1);
		
		View grid2 = inflater.inflate(R.layout.emoji_grid,null);
		emoGrids.add(grid2);
		View grid3 = inflater.inflate(R.layout.emoji_grid, null);
		emoGrids.add(grid3);
		View grid4 = inflater.inflate(R.layout.emoji_grid, null);
		emoGrids.add(grid4);

		// Pages are the fixed views in emoGrids. instantiateItem adds the stored view and returns
		// that same view as the page key, which is why isViewFromObject can compare them by
		// identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return emoGrids.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(emoGrids.get(position));
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(emoGrids.get(position));
				return emoGrids.get(position);
			}
			
		};
		vp.setAdapter(mPagerAdapter);
		vp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) { }

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }

			// Moves the focus dot to the selected page and fills that page's grid. Each selection
			// builds a new adapter and listener for the page; pages 1 and 2 take 24 entries, page
			// 3 takes the whole expressionImages3 array.
			@Override
			public void onPageSelected(int page) {
				switch(page) {
				case 0:
					page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
					page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
					page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
					page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
					break;
				case 1:
					page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
					page1.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
					page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
					page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
					
					List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
					GridView gridview2 = (GridView) emoGrids.get(1).findViewById(R.id.emoji_grid);
					for (int i = 0; i < 24; i++) {
						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("image", Expressions.expressionImages1[i]);
						listItems.add(listItem);
					}
					SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems, R.layout.emoji_grid_item, new String[] { "image" }, new int[] { R.id.emoji_iv });
					gridview2.setAdapter(simpleAdapter);
					gridview2.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Expressions.expressionImages1[position%Expressions.expressionImages1.length]);
							ImageSpan imageSpan = new ImageSpan(context, bitmap);
							SpannableString spannableString = new SpannableString(Expressions.expressionImageNames1[position].substring(0, Expressions.expressionImageNames1[position].length()));
							spannableString.setSpan(imageSpan, 0, Expressions.expressionImageNames1[position].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							msg_et.append(spannableString);
						}
					});
					break;
				case 2:
					page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
					page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
					page2.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
					page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
					
					GridView gridview3 = (GridView) emoGrids.get(2).findViewById(R.id.emoji_grid);
					List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < 24; i++) {
						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("image", Expressions.expressionImages2[i]);
						listItems1.add(listItem);
					}
					SimpleAdapter simpleAdapter1 = new SimpleAdapter(context, listItems1, R.layout.emoji_grid_item, new String[] { "image" }, new int[] { R.id.emoji_iv });
					gridview3.setAdapter(simpleAdapter1);
					gridview3.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Expressions.expressionImages2[position%Expressions.expressionImages2.length]);
							ImageSpan imageSpan = new ImageSpan(context, bitmap);
							SpannableString spannableString = new SpannableString(Expressions.expressionImageNames2[position].substring(0, Expressions.expressionImageNames2[position].length()));
							spannableString.setSpan(imageSpan, 0, Expressions.expressionImageNames2[position].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							msg_et.append(spannableString);
						}
					});
					
					
					break;
				case 3:
					page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
					page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
					page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
					page3.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
					GridView gridview4 = (GridView) emoGrids.get(3).findViewById(R.id.emoji_grid);
					List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < Expressions.expressionImages3.length; i++) {
						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("image", Expressions.expressionImages3[i]);
						listItems2.add(listItem);
					}
					
					SimpleAdapter simpleAdapter2 = new SimpleAdapter(context, listItems2, R.layout.emoji_grid_item, new String[] { "image" }, new int[] { R.id.emoji_iv });
					gridview4.setAdapter(simpleAdapter2);
					gridview4.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Expressions.expressionImages3[position%Expressions.expressionImages3.length]);
							ImageSpan imageSpan = new ImageSpan(context, bitmap);
							SpannableString spannableString = new SpannableString(Expressions.expressionImageNames3[position].substring(0, Expressions.expressionImageNames3[position].length()));
							spannableString.setSpan(imageSpan, 0, Expressions.expressionImageNames3[position].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							msg_et.append(spannableString);
						}
					});
					break;
				}
			}
			
		});
		// The pager replaces the panel contents. Unlike the other panels this one does not scroll
		// to the bottom.
		addition.removeAllViews();
		addition.addView(emoView);
		isEmojiShown = true;
		AddIsShown = false;
	}
	/**
	 * Sends one outgoing message. It saves the row, shows the bubble, marks it sending in
	 * statusMap, then builds the packet. Any type outside 1 to 5 adds no row or bubble but still
	 * sends a packet with serial 0.
	 */
	public void onReceiveData(MessageHolder holder) {
		if(sp == null) {
			sp = context.getSharedPreferences("qinglv", context.MODE_PRIVATE);
		}
		int opuserid = sp.getInt("OPUSERID", 0);
		int type = holder.getType();
		String refer = holder.getRefer();
		String content = holder.getMessage();
		// currentTimeMillis is in milliseconds, so the check always divides: 1,700,000,000,123 ms
		// becomes 1,700,000,000 s. The seconds value is only used for the timeline; the row itself
		// keeps the millisecond string.
		String time = String.valueOf(System.currentTimeMillis());
		long messageTime = Long.parseLong(time);
		if(messageTime > 9999999999L){
			messageTime = messageTime / 1000;
		}
		long storedTime = sp.getLong("stored_time", 0);
		
		// A gap of more than 300 seconds since the last message puts a timeline row (type 7)
		// before this one. With 1000 stored and 1400 now the gap is 400, so a timeline row is
		// added; with 1250 it is 250, so none is added.
		if(messageTime - storedTime > 300L){
			TalkMessage time_msg = new TalkMessage();
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
			String d = sdf.format(messageTime*1000L);
			Log.i("date", d);
			time_msg.setText(d);
			time_msg.setType(7);
			time_msg.setRef("");
			time_msg.setTime(messageTime+"");
			time_msg.setOpuserid(opuserid);
			time_msg.setMsgid(0);
			if(sp == null) {
				sp = context.getSharedPreferences("qinglv", context.MODE_PRIVATE);
			}
			// Both ids are read from the same preference key, so they always match here and the
			// timeline row is saved with iscom 0.
			int storedOpuserid = sp.getInt("OPUSERID", 0);
			int iscom;
			if(storedOpuserid == opuserid) {
				iscom = 0;
			} else {
				iscom = 1;
			}
			time_msg.setIsCom(iscom);
			
			int msg_id = messageService.add(time_msg);
			Log.e("messageid", "msg_id = " + msg_id);
			
			addView(time_msg, msg_id, -1);
		}
		// The stamp is updated for every message, sent or received, so the 300-second gap always
		// runs from the latest message.
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("stored_time", messageTime);
		editor.commit();
		
		int msg_id = 0;
		int status = 0;
		// Types 1 to 5 share the same steps. The new row id becomes both the statusMap key and the
		// packet serial, and the entry is stored before the packet leaves, so the server response
		// and onFail can find the bubble.
		StatusHolder mStatusHolder = new StatusHolder();
		TalkMessage res_msg = new TalkMessage();

		View v = null;
		switch(type){
		case 1:
			res_msg.setText(content);
			res_msg.setType(type);
			res_msg.setRef(refer);
			res_msg.setOpuserid(opuserid);
			res_msg.setTime(time);
			res_msg.setStatus(status);
			
			msg_id = messageService.add(res_msg);
			v = addView(res_msg, msg_id, -1);
			mStatusHolder.id = msg_id;
			mStatusHolder.status = 1;
			mStatusHolder.view = v;
			statusMap.put(Integer.valueOf(msg_id), mStatusHolder);
			break;
		case 2:
			res_msg.setText(content);
			res_msg.setType(type);
			res_msg.setRef(refer);
			res_msg.setOpuserid(opuserid);
			res_msg.setTime(time);
			res_msg.setStatus(status);
			
			msg_id = messageService.add(res_msg);
			v = addView(res_msg, msg_id, -1);
			mStatusHolder.id = msg_id;
			mStatusHolder.status = 1;
			mStatusHolder.view = v;
			statusMap.put(Integer.valueOf(msg_id), mStatusHolder);
			break;
		case 3:
			res_msg.setText(content);
			res_msg.setType(type);
			res_msg.setRef(refer);
			res_msg.setOpuserid(opuserid);
			res_msg.setTime(time);
			res_msg.setStatus(status);
			
			msg_id = messageService.add(res_msg);
			v = addView(res_msg, msg_id, -1);
			mStatusHolder.id = msg_id;
			mStatusHolder.status = 1;
			mStatusHolder.view = v;
			statusMap.put(Integer.valueOf(msg_id), mStatusHolder);
			break;
		case 4:
			res_msg.setText(content);
			res_msg.setType(type);
			res_msg.setRef(refer);
			res_msg.setOpuserid(opuserid);
			res_msg.setTime(time);
			res_msg.setStatus(status);
			
			msg_id = messageService.add(res_msg);
			v = addView(res_msg, msg_id, -1);
			mStatusHolder.id = msg_id;
			mStatusHolder.status = 1;
			mStatusHolder.view = v;
			statusMap.put(Integer.valueOf(msg_id), mStatusHolder);
			break;
		case 5:
			res_msg.setText(content);
			res_msg.setType(type);
			res_msg.setRef(refer);
			res_msg.setOpuserid(opuserid);
			res_msg.setTime(time);
			res_msg.setStatus(status);
			
			msg_id = messageService.add(res_msg);
			v = addView(res_msg, msg_id, -1);
			mStatusHolder.id = msg_id;
			mStatusHolder.status = 1;
			mStatusHolder.view = v;
			statusMap.put(Integer.valueOf(msg_id), mStatusHolder);
			break;
		}
		Log.e("ChartFragment", "serial get : " + msg_id);
		// The serial is the local row id; OnRecieveFromServerMsg and onFail look the bubble up by
		// it.
		holder.setSerial(msg_id);
		holder.setSessionid(sessionid);
		holder.setOpuserid(opuserid);
		ProcessHolder ph = new ProcessHolder();
		ph.setCmd("Message");
		ph.setMethod("ql_message");
		String jsondata = JSON.toJSON(holder);
		ph.setJsonData(jsondata);
		ph.setSerial(holder.getSerial());
		doSendMessage(ph);
	}
	
	/**
	 * Handles a message pushed by the server. It reads opuserid, content, refer, createtime, msgid
	 * and type; a missing key throws JSONException and the message is dropped. After the optional
	 * timeline row it saves the message, shows it, counts it in listStartId and builds a status 3
	 * receipt with the server msgid.
	 */
	private void onReceiveHttpData(String message) {
		try {
			JSONObject json = new JSONObject(message);
			TalkMessage res_msg = new TalkMessage();
			int opuserid = json.getInt("opuserid");
			String content = json.getString("content");
			String refer = json.getString("refer");
			String time = json.getString("createtime");
			
			// createtime may come in seconds or milliseconds. A value above 9,999,999,999 is taken
			// as milliseconds, so "1700000000123" becomes 1,700,000,000 for the 300-second
			// comparison.
			long messageTime = Long.parseLong(time);
			if(messageTime > 9999999999L){
				messageTime = messageTime / 1000;
			}
		
			if(sp == null) {
				sp = context.getSharedPreferences("qinglv", context.MODE_PRIVATE);
			}
			long storedTime = sp.getLong("stored_time", 0);
			if(messageTime - storedTime > 300L){
				TalkMessage time_msg = new TalkMessage();
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				String d = sdf.format(messageTime*1000L);
				Log.i("date", d);
				time_msg.setText(d);
				time_msg.setType(7);
				time_msg.setRef("");
				time_msg.setTime(messageTime+"");
				time_msg.setOpuserid(opuserid);
				time_msg.setMsgid(0);
				int storedOpuserid = sp.getInt("OPUSERID", 0);
				int iscom;
				if(storedOpuserid == opuserid) {
					iscom = 0;
				} else {
					iscom = 1;
				}
				time_msg.setIsCom(iscom);
				
				int msg_id = messageService.add(time_msg);
				Log.e("messageid", "msg_id = " + msg_id);
				
				addView(time_msg, msg_id, -1);
			}
			if(sp == null) {
				sp = context.getSharedPreferences("qinglv", context.MODE_PRIVATE);
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("stored_time", messageTime);
			editor.commit();
			
			int id = json.getInt("msgid");
			int type = json.getInt("type");
			res_msg.setText(content);
			res_msg.setType(type);
			res_msg.setRef(refer);
			res_msg.setTime(time);
			res_msg.setOpuserid(opuserid);
			res_msg.setMsgid(id);
			
			// iscom 0 draws the bubble on the user's own side, 1 on the partner's side, based on
			// whether the sender matches the stored OPUSERID.
			int storedOpuserid = sp.getInt("OPUSERID", 0);
			int iscom;
			if(storedOpuserid == opuserid) {
				iscom = 0;
			} else {
				iscom = 1;
			}
			res_msg.setIsCom(iscom);
			
			int msg_id = messageService.add(res_msg);
			Log.e("messageid", "msg_id = " + msg_id);
			
			addView(res_msg, msg_id, -1);
			ScrollBottom();
			listStartId ++;
			
			MessageHolder holder = new MessageHolder();
			holder.setMethod("update_message_status");
			holder.setStatus(3);
			holder.setMsgid(id);
			holder.setSessionid(sessionid);
			holder.setOpuserid(opuserid);
			ProcessHolder ph = new ProcessHolder();
			ph.setCmd("UpdMsgStat");
			ph.setMethod(holder.getMethod());
			String jsondata = JSON.toJSON(holder);
			ph.setJsonData(jsondata);
			ph.setSerial(holder.getSerial());
			// While the chat tab is hidden the receipt waits until the tab is shown.
			if(getActivity() instanceof IndexActivity && !((IndexActivity) getActivity()).isOnChatFragment()) {
				readStatusList.add(ph);
			} else {
				doSendMessage(ph);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the bubble for one message. The layout depends on the type and on the side (iscom 0
	 * own, else partner). Avatars come from the "icon" and "opicon" preferences, with a default
	 * image when empty. The view is tagged with the local row id and added at position; the type
	 * must be 1 to 5 or 7, since any other type leaves v null when the tag is set.
	 */
	private View addView(TalkMessage message, int msg_id, int position) {
		int type = message.getType();
		message.getOpuserid();
		
		if(sp == null) {
			sp = context.getSharedPreferences("qinglv", context.MODE_PRIVATE);
		}
		sp.getInt("OPUSERID", 0);
		String icon = sp.getString("icon", "");
		String opicon = sp.getString("opicon", "");
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		String refer = message.getRef();
		String content = message.getText();
		int msgid = message.getMsgid();
		int iscom = message.getIsCom();
		View v = null;

		switch(type){
		case 1:{
			if(iscom == 0) {
				v = inflater.inflate(R.layout.simple_message_to, null);
				ImageView userPhoto = (ImageView)v.findViewById(R.id.iv_user_photo);
				if(icon.equals("")) {
					userPhoto.setImageResource(R.drawable.def_headshow);
				} else {
					Bitmap bitmap = getBitmap(icon);
					bitmap = Constants.getRoundedCornerBitmap(bitmap);
					userPhoto.setImageBitmap(bitmap);
				}
				TextView msgContent = (TextView)v.findViewById(R.id.tv_show_tomsg);
				
				// Matches emoji codes written as "[/" plus any characters other than "]" and a
				// closing "]". Image size follows the screen width: above 1000 px gives 270, above
				// 700 gives 90, below 350 gives 36, anything else 60. A 720 px screen gives 90.
				String zhengze = "\\[\\/[^\\]]*\\]";
				int emotion_width = 60;
				if(screenWidth > 1000) {
					emotion_width = 270;
				} else if(screenWidth > 700) {
					emotion_width = 90;
				} else if(screenWidth < 350) {
					emotion_width = 36;
				}
				SpannableString ss = ExpressionUtil.getExpressionString(context, content, zhengze, emotion_width);
				
				msgContent.setText(ss);
				TextView msgStatus = (TextView)v.findViewById(R.id.message_status);
				
				// Status 2 (accepted) registers the bubble in statusMap, so a later read receipt
				// or updateMsgReadedStatus can switch its label. Status 3 (read) only sets the
				// label, and other values keep the layout's default.
				int status = message.getStatus();
				if(status == 2){
					msgStatus.setText("送达");
					msgStatus.setBackgroundResource(R.drawable.x_sended_bg);
					StatusHolder mStatusHolder = new StatusHolder();
					mStatusHolder.view = v;
					mStatusHolder.id = msgid;
					mStatusHolder.status = 2;
					statusMap.put(Integer.valueOf(msg_id), mStatusHolder);
				}
				else if(status == 3){
					msgStatus.setText("已读");
					msgStatus.setBackgroundResource(R.drawable.x_read_bg);
				}
			} else {
				v = inflater.inflate(R.layout.simple_message_from, null);
				ImageView userPhoto = (ImageView)v.findViewById(R.id.iv_user_photo);
				if(opicon.equals("")) {
					userPhoto.setImageResource(R.drawable.def_headshow);
				} else {
					Bitmap bitmap = getBitmap(opicon);
					bitmap = Constants.getRoundedCornerBitmap(bitmap);
					userPhoto.setImageBitmap(bitmap);
				}
				TextView msgContent = (TextView)v.findViewById(R.id.tv_show_comemsg);
				String zhengze = "\\[\\/[^\\]]*\\]";
				int emotion_width = 60;
				if(screenWidth > 1000) {
					emotion_width = 270;
				} else if(screenWidth > 700) {
					emotion_width = 90;
				} else if(screenWidth < 350) {
					emotion_width = 36;
				}
				SpannableString ss = ExpressionUtil.getExpressionString(context, content, zhengze, emotion_width);
				
				msgContent.setText(ss);
			}
		}
		break;
		case 2: {
			if(iscom == 0) {
				v = inflater.inflate(R.layout.voice_message_tomsg, null);
				ImageView userPhoto = (ImageView)v.findViewById(R.id.voice_user_photo);
				if(icon.equals("")) {
					userPhoto.setImageResource(R.drawable.def_headshow);
				} else {
					Bitmap bitmap = getBitmap(icon);
					bitmap = Constants.getRoundedCornerBitmap(bitmap);
					userPhoto.setImageBitmap(bitmap);
				}
				ImageView iv = (ImageView)v.findViewById(R.id.voice_post_audio);
				// Side 0 selects the user's own play and idle drawables, side 1 the partner's. The
				// clip starts downloading as soon as the bubble is built.
				AudioPlay(iv, refer, 0);
				TextView msgStatus = (TextView)v.findViewById(R.id.message_status);
				
				int status = message.getStatus();
				if(status == 2){
					msgStatus.setText("送达");
					msgStatus.setBackgroundResource(R.drawable.x_sended_bg);
					StatusHolder mStatusHolder = new StatusHolder();
					mStatusHolder.view = v;
					mStatusHolder.id = msgid;
					mStatusHolder.status = 2;
					statusMap.put(Integer.valueOf(msg_id), mStatusHolder);
				}
				else if(status == 3){
					msgStatus.setText("已读");
					msgStatus.setBackgroundResource(R.drawable.x_read_bg);
				}
			} else {
				v = inflater.inflate(R.layout.voice_message_frommsg, null);
				ImageView userPhoto = (ImageView)v.findViewById(R.id.voice_user_photo);
				if(opicon.equals("")) {
					userPhoto.setImageResource(R.drawable.def_headshow);
				} else {
					Bitmap bitmap = getBitmap(opicon);
					bitmap = Constants.getRoundedCornerBitmap(bitmap);
					userPhoto.setImageBitmap(bitmap);
				}
				ImageView iv = (ImageView)v.findViewById(R.id.voice_from_audio);
				AudioPlay(iv, refer, 1);
			}
		}
		break;
		case 3:{
			if(iscom == 0) {
				v = inflater.inflate(R.layout.pic_message_tomsg, null);
				ImageView userPhoto = (ImageView)v.findViewById(R.id.pic_user_photo);
				if(icon.equals("")) {
					userPhoto.setImageResource(R.drawable.def_headshow);
				} else {
					Bitmap bitmap = getBitmap(icon);
					bitmap = Constants.getRoundedCornerBitmap(bitmap);
					userPhoto.setImageBitmap(bitmap);
				}
				ImageView Pic = (ImageView)v.findViewById(R.id.pic_id_img);
				final String url = refer;
				final ImageView iv = Pic;
				// Shows a placeholder, then loads the picture on a worker thread. The result is
				// handed to ImgHandler so the ImageView is only changed on the UI thread.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_default);
				Pic.setImageBitmap(bitmap);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = getBitmap(url);
						ImageHolder ih = new ImageHolder();
						ih.bitmap = bitmap;
						ih.url = url;
						ih.iv = iv;
						Message message = ImgHandler.obtainMessage(0,ih);
						ImgHandler.sendMessage(message);
					}
				});
				thread.start();
				
				TextView msgStatus = (TextView)v.findViewById(R.id.message_status);
				
				int status = message.getStatus();
				if(status == 2){
					msgStatus.setText("送达");
					msgStatus.setBackgroundResource(R.drawable.x_sended_bg);
					StatusHolder mStatusHolder = new StatusHolder();
					mStatusHolder.view = v;
					mStatusHolder.id = msgid;
					mStatusHolder.status = 2;
					statusMap.put(Integer.valueOf(msg_id), mStatusHolder);
				}
				else if(status == 3){
					msgStatus.setText("已读");
					msgStatus.setBackgroundResource(R.drawable.x_read_bg);
				}
			} else {
				v = inflater.inflate(R.layout.pic_message_frommsg, null);
				ImageView userPhoto = (ImageView)v.findViewById(R.id.pic_user_photo);
				if(opicon.equals("")) {
					userPhoto.setImageResource(R.drawable.def_headshow);
				} else {
					Bitmap bitmap = getBitmap(opicon);
					bitmap = Constants.getRoundedCornerBitmap(bitmap);
					userPhoto.setImageBitmap(bitmap);
				}
				ImageView Pic = (ImageView)v.findViewById(R.id.pic_id_img_from);
				final String url = refer;
				final ImageView iv = Pic;
				
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_default);
				Pic.setImageBitmap(bitmap);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = getBitmap(url);
						ImageHolder ih = new ImageHolder();
						ih.bitmap = bitmap;
						ih.url = url;
						ih.iv = iv;
						Message message = ImgHandler.obtainMessage(0,ih);
						ImgHandler.sendMessage(message);
					}
				});
				thread.start();
			}
		}
		break;
		case 4:{
			if(iscom == 0) {
				v = inflater.inflate(R.layout.map_message_tomsg, null);
				ImageView userPhoto = (ImageView)v.findViewById(R.id.map_user_photo);
				if(icon.equals("")) {
					userPhoto.setImageResource(R.drawable.def_headshow);
				} else {
					Bitmap bitmap = getBitmap(icon);
					bitmap = Constants.getRoundedCornerBitmap(bitmap);
					userPhoto.setImageBitmap(bitmap);
				}
				TextView location = (TextView)v.findViewById(R.id.map_location_tv);
				location.setText(content);
				TextView msgStatus = (TextView)v.findViewById(R.id.message_status);
				
				int mStatus = message.getStatus();
				if(mStatus == 2){
					msgStatus.setText("送达");
					msgStatus.setBackgroundResource(R.drawable.x_sended_bg);
					StatusHolder mStatusHolder = new StatusHolder();
					mStatusHolder.view = v;
					mStatusHolder.id = msgid;
					mStatusHolder.status = 2;
					statusMap.put(Integer.valueOf(msg_id), mStatusHolder);
				}
				else if(mStatus == 3){
					msgStatus.setText("已读");
					msgStatus.setBackgroundResource(R.drawable.x_read_bg);
				}
		
				// The worker thread only posts the refer and view to mapHandler; onReceiveMap then
				// makes the map image open MapViewerActivity with that refer.
				String viewloc = refer;
				final ImageView locImage = (ImageView)v.findViewById(R.id.map_id_img);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						MapHolder mh = new MapHolder();
						mh.refer = viewloc;
						mh.view = locImage;
						
						Message message = mapHandler.obtainMessage(1,mh);
						mapHandler.sendMessage(message);
					}
				});
				thread.start();
			} else {
				v = inflater.inflate(R.layout.map_message_frommsg, null);
				ImageView userPhoto = (ImageView)v.findViewById(R.id.map_user_photo);
				if(opicon.equals("")) {
					userPhoto.setImageResource(R.drawable.def_headshow);
				} else {
					Bitmap bitmap = getBitmap(opicon);
					bitmap = Constants.getRoundedCornerBitmap(bitmap);
					userPhoto.setImageBitmap(bitmap);
				}
				TextView location = (TextView)v.findViewById(R.id.map_location_tv);
				location.setText(content);
				String viewloc = refer;
				final ImageView locImage = (ImageView)v.findViewById(R.id.map_id_img_from);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						MapHolder mh = new MapHolder();
						mh.refer = viewloc;
						mh.view = locImage;
						
						Message message = mapHandler.obtainMessage(1,mh);
						mapHandler.sendMessage(message);
					}
				});
				thread.start();
			}
		}
		break;
		case 5:{
			if(iscom == 0) {
				v = inflater.inflate(R.layout.status_message_tomsg, null);
				ImageView userPhoto = (ImageView)v.findViewById(R.id.status_user_photo);
				if(icon.equals("")) {
					userPhoto.setImageResource(R.drawable.def_headshow);
				} else {
					Bitmap bitmap = getBitmap(icon);
					bitmap = Constants.getRoundedCornerBitmap(bitmap);
					userPhoto.setImageBitmap(bitmap);
				}
				// Maps the sticker file name sent as refer back to a drawable; an unknown name
				// keeps the image from the layout.
				int status = 0;
				if(refer.equals("angry.png")) {
					status = R.drawable.angry;
				} else if(refer.equals("busy.png")) {
					status = R.drawable.busy;
				} else if(refer.equals("kiss.png")) {
					status = R.drawable.kiss;
				} else if(refer.equals("missyou.png")) {
					status = R.drawable.missyou;
				} else if(refer.equals("sleep.png")) {
					status = R.drawable.sleep;
				} else if(refer.equals("cry.png")) {
					status = R.drawable.cry;
				} else if(refer.equals("moving.png")) {
					status = R.drawable.moving;
				} else if(refer.equals("ohehe.png")) {
					status = R.drawable.ohehe;
				}
				ImageView statusIcon = (ImageView)v.findViewById(R.id.status_show_tostatus);
				if(status != 0) {
					statusIcon.setImageResource(status);
				}
				TextView msgStatus = (TextView)v.findViewById(R.id.message_status);
				
				int mStatus = message.getStatus();
				if(mStatus == 2){
					msgStatus.setText("送达");
					msgStatus.setBackgroundResource(R.drawable.x_sended_bg);
					StatusHolder mStatusHolder = new StatusHolder();
					mStatusHolder.view = v;
					mStatusHolder.id = msgid;
					mStatusHolder.status = 2;
					statusMap.put(Integer.valueOf(msg_id), mStatusHolder);
				}
				else if(mStatus == 3){
					msgStatus.setText("已读");
					msgStatus.setBackgroundResource(R.drawable.x_read_bg);
				}
			} else {
				v = inflater.inflate(R.layout.status_message_from, null);
				ImageView userPhoto = (ImageView)v.findViewById(R.id.status_user_photo);
				if(opicon.equals("")) {
					userPhoto.setImageResource(R.drawable.def_headshow);
				} else {
					Bitmap bitmap = getBitmap(opicon);
					bitmap = Constants.getRoundedCornerBitmap(bitmap);
					userPhoto.setImageBitmap(bitmap);
				}
				int status = 0;
				if(refer.equals("angry.png")) {
					status = R.drawable.angry;
				} else if(refer.equals("busy.png")) {
					status = R.drawable.busy;
				} else if(refer.equals("kiss.png")) {
					status = R.drawable.kiss;
				} else if(refer.equals("missyou.png")) {
					status = R.drawable.missyou;
				} else if(refer.equals("sleep.png")) {
					status = R.drawable.sleep;
				} else if(refer.equals("cry.png")) {
					status = R.drawable.cry;
				} else if(refer.equals("moving.png")) {
					status = R.drawable.moving;
				} else if(refer.equals("ohehe.png")) {
					status = R.drawable.ohehe;
				}
				ImageView fromIcon = (ImageView)v.findViewById(R.id.status_show_status);
				if(status != 0) {
					fromIcon.setImageResource(status);
				}
			}
		}
		break;
		// Timeline rows show only their formatted time and have no avatar, side or status.
		case 7:{
			v = inflater.inflate(R.layout.timeline, null);
			TextView timeline = (TextView)v.findViewById(R.id.time_line);
			timeline.setText(content);
		}
		break;
		}
		v.setTag(Integer.valueOf(msg_id));
		elasticScrollView.addChild(v, position);
		// History rows arrive with position 1 and keep the current scroll; all other callers
		// scroll to the newest message.
		if(position == 1){
			elasticScrollView.getScrollHeight();
		}else{
			ScrollBottom();
		}
		
		// A stored row marked failed is tracked again as sending and passed through onFail, so its
		// bubble gets the error icon and resend dialog again.
		if(message.getIsFail().intValue() == 1) {
			StatusHolder mStatusHolder = new StatusHolder();
			mStatusHolder.view = v;
			mStatusHolder.id = msgid;
			mStatusHolder.status = 1;
			statusMap.put(Integer.valueOf(msg_id), mStatusHolder);
			ProcessHolder h = new ProcessHolder();
			h.setSerial(msg_id);
			ProcessParcelable p = new ProcessParcelable(h);
			
			try {
				onFail(p);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return v;
	}
	/**
	 * Runs on the UI thread through ImgHandler. A loaded picture opens ImageViewerActivity with
	 * its URL when tapped; a failed load shows no_image and gets no click listener.
	 */
	protected void OnReceiveImg(ImageHolder ih) {
		Bitmap bitmap = ih.bitmap;
		final String url = ih.url;
		if(bitmap != null) {
			ih.iv.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("img_url", url);
					intent.setClass(context, ImageViewerActivity.class);
					startActivity(intent);
				}
				
			});
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
		}
		ih.iv.setImageBitmap(bitmap);
	}

	private void onReceiveMap(MapHolder mh) {
		final String refer = mh.refer;
		View v = mh.view;
		v.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MapViewerActivity.class);
				intent.putExtra("refer", refer);
				startActivity(intent);
			}
			
		});
	}
	/**
	 * Routes a server packet by its flag. With flag 3 (bit 0 set) it is a push; with flag 2 it is
	 * a response. A response with result 0 is handled by command: Message accepts a sent message,
	 * Login may request unread messages, GetMsgList adds a history page. A Message response with
	 * result 510 starts loginHandler. Pushes of Message go to onReceiveHttpData; pushes of
	 * UpdMsgStat apply read receipts.
	 */
	public void OnRecieveFromServerMsg(ProcessHolder msg) {
		if(msg != null){
			int rSerial = msg.getSerial();
			Log.e("CharFragment", "serial receive : " + rSerial);
			int rFlag = msg.getFlag();
			// lowest flag bit set means a pushed message, otherwise a response to a request
			boolean isResponse = false;
			if((rFlag & 0x1) == 1) {
				isResponse = false;
			} else {
				isResponse = true;
			}
			
			if(isResponse) {
				String jsondata = msg.getJsonData();
				try {
					JSONObject json = new JSONObject(jsondata);
					if(json.has("result")) {
						int result = json.getInt("result");
						String cmd = msg.getCmd();
						if(result == 0) {
							if(cmd.equals("Message")) {
								int msgid = json.getInt("msgid");
								// rSerial is the local row id sent with the message. The entry
								// moves to status 2, and the row receives the server msgid, loses
								// its failure mark and stores status 2. listStartId counts the
								// message now held by the server.
								StatusHolder mStatusHolder= statusMap.get(Integer.valueOf(rSerial));
								Log.i("ChartFragment", "rSerial = " + rSerial);
								listStartId ++;
								View v = mStatusHolder.view;
								mStatusHolder.status = 2;
								statusMap.put(Integer.valueOf(rSerial), mStatusHolder);
								messageService.updateMsgid(rSerial, msgid);
								messageService.updateFailure(rSerial, 0);
								messageService.updateStatus(rSerial, 2);
								Message message = updateStatusHandler.obtainMessage(2, v);
								updateStatusHandler.sendMessage(message);
							} else if(cmd.equals("Login")) {
								// A nonzero new_msg_num asks the server for that many messages
								// with method "ql_message_list".
								int new_msg_num = json.getInt("new_msg_num");
								if(new_msg_num != 0){
									//同步消息
									MessageHolder holder = new MessageHolder();
									holder.setMethod("ql_message_list");
									holder.setNum(new_msg_num);
									holder.setSessionid(sessionid);
									holder.setOpuserid(opuserid);
									ProcessHolder ph = new ProcessHolder();
									ph.setCmd("Message");
									String jsondata1 = JSON.toJSON(holder);
									ph.setJsonData(jsondata1);
									ph.setSerial(holder.getSerial());
									doSendMessage(ph);
								}
							} else if(cmd.equals("GetMsgList")) {
								if(result == 0) {
									// An empty page shows a toast on the UI thread. Each item is
									// posted to addHandler, which inserts it at position 1;
									// listStartId grows per item, so a page of 10 moves the next
									// offset by 10. Items are not saved to the database here.
									JSONArray list =  json.getJSONArray("list");
									if(list.length() == 0 && getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(context, "没有更多聊天消息了", Toast.LENGTH_SHORT).show();	
											}
										});
									}
									for(int index = 0; index < list.length(); index ++){
										JSONObject camp = list.getJSONObject(index);
										String content = camp.getString("content");
										String refer = camp.getString("ref");
										int type = camp.getInt("type");
										String createtime = camp.getString("createtime");
										int msgid = camp.getInt("id");
										int status = camp.getInt("status");
										int opuserid = camp.getInt("opuserid");
										if(sp == null) {
											sp = context.getSharedPreferences("qinglv", context.MODE_PRIVATE);
										}
										int localopuserid = sp.getInt("OPUSERID", 0);
										int iscom;
										if(localopuserid == opuserid) {
											iscom = 0;
										} else {
											iscom = 1;
										}
										TalkMessage local_message = new TalkMessage();
										local_message.setType(type);
										local_message.setRef(refer);
										local_message.setTime(createtime);
										local_message.setText(content);
										local_message.setIsCom(iscom);
										local_message.setMsgid(msgid);
										local_message.setStatus(status);
										
										Message message = addHandler.obtainMessage(1, local_message);
										listStartId ++;
										addHandler.sendMessage(message);
									}
								}
							}
						} else {
							if(cmd.equals("Message")) {
								switch(result){
								case 510:
									Message message = loginHandler.obtainMessage(1, Integer.valueOf(1));
									loginHandler.sendMessage(message);
									break;
								}
							}
						}
					}
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
					
			} else {
				String cmd = msg.getCmd();
				if(cmd.equals("Message")) {
					String jsondata = msg.getJsonData();
					Message message = handler.obtainMessage(1,jsondata);
					handler.sendMessage(message);
				} else if(cmd.equals("UpdMsgStat")) {
					// A read receipt carries the server msgid, which is mapped to the local row
					// id. If the row is still tracked, the database gets status 3, the entry
					// leaves statusMap, and the label changes only when the pushed status is 3.
					// updateMsgReadedStatus then marks every other accepted message as read too.
					String jsondata = msg.getJsonData();
					try {
						JSONObject json = new JSONObject(jsondata);
						int msg_id = json.getInt("msgid");
						int status = json.getInt("status");
						int id = messageService.getIdByMsgid(msg_id);
						if(statusMap.containsKey(Integer.valueOf(id))) {
							StatusHolder mStatusHolder = statusMap.get(Integer.valueOf(id));
							View v = mStatusHolder.view;
							mStatusHolder.status = 3;
							statusMap.put(Integer.valueOf(id), mStatusHolder);
							messageService.updateMsgid(id, msg_id);
							messageService.updateFailure(id, 0);
							messageService.updateStatus(id, 3);
							statusMap.remove(Integer.valueOf(id));
							if(status == 3) {
								Message message2 = updateStatusHandler.obtainMessage(status, v);
								updateStatusHandler.sendMessage(message2);
							}
							updateMsgReadedStatus(msg_id);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Marks every remaining status 2 entry as read, whatever its msgid, in memory, in the database
	 * and on screen. Entries stay in the map at status 3. The cursor loop reads each row's msgid
	 * without using it.
	 */
	private void updateMsgReadedStatus(int lastMsgId) {
		Iterator iter = statusMap.keySet().iterator();
		while(iter.hasNext()) {
			int id = (Integer) iter.next();
			Cursor cursor = messageService.getMsgById(id);
			while(cursor.moveToNext()) {
				cursor.getInt(cursor.getColumnIndex("msgid"));
			}
			cursor.close();
			
			StatusHolder h = statusMap.get(Integer.valueOf(id));
			View v = h.view;
			if(h.status == 2) {
				h.status = 3;
				statusMap.put(Integer.valueOf(id), h);
				messageService.updateStatus(id, 3);
				Message message2 = updateStatusHandler.obtainMessage(3, v);
				updateStatusHandler.sendMessage(message2);
			}
		}
	}

	/**
	 * Posted so the scroll happens after the pending layout that adds new bubbles; 100,000 is a y
	 * far past any content height.
	 */
	public void ScrollBottom() {
		Log.e("", "ScrollBottom");
		elasticScrollView.post(new Runnable() {
			public void run() {
				elasticScrollView.scrollTo(0, 100*1000);
			}
		
		});
	}
	
	/**
	 * Keeps the same content in view after rows are prepended: it scrolls to the current scroll
	 * height minus height. With 2600 now and 2000 passed, it scrolls to 600.
	 */
	public void ScrollBefore(final int height) {
		elasticScrollView.post(new Runnable() {
			public void run() {
				int nowHeight = elasticScrollView.getScrollHeight();
				elasticScrollView.scrollToPosition(0, nowHeight - height);
			}
		
		});
	}

	/**
	 * The Handler fields are created with the fragment and use the looper of the thread that
	 * constructs it; worker threads post through them so view changes happen on that thread.
	 */
	final Handler ImgHandler = new Handler() {
		@Override
		public void handleMessage(Message message)
		{
			ImageHolder ih = (ImageHolder) message.obj;
			OnReceiveImg(ih);
		}
	};
	
	/**
	 * Its obj is the JSON text of a pushed message, which onReceiveHttpData parses.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = msg.obj.toString();
			onReceiveHttpData(message);
		}
	};
	
	final Handler mapHandler = new Handler() {
		@Override
		public void handleMessage(Message message)
		{
			MapHolder mh = (MapHolder) message.obj;
			onReceiveMap(mh);
		}
	};
	
	/**
	 * After result 510 the user sees a toast, MainActivity is started and the host activity is
	 * finished.
	 */
	final Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			Toast.makeText(context, "登陆状态过期，请检查您的账号，并重新登陆", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(context, MainActivity.class);
			startActivity(intent);
			getActivity().finish();
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Adds one history item from GetMsgList at position 1, using the local row id found for its
	 * server msgid, then scrolls down.
	 */
	final Handler addHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			TalkMessage mTalkMessage = (TalkMessage) msg.obj;
			addView(mTalkMessage, messageService.getIdByMsgid(mTalkMessage.getMsgid()), 1);
			elasticScrollView.getScrollHeight();
			ScrollBottom();
			super.handleMessage(msg);
		}
	};
	
	/**
	 * message.what carries the new status: 2 sets the accepted label and background, 3 the read
	 * ones; any other value leaves the bubble unchanged.
	 */
	final Handler updateStatusHandler = new Handler(){
		@Override
		public void handleMessage(Message message){
			View v= (View) message.obj;
			int status = message.what;
			if(status == 2){
				TextView messageTag = (TextView) v.findViewById(R.id.message_status);
				messageTag.setText("送达");
				messageTag.setBackgroundResource(R.drawable.x_sended_bg);
			}
			else if(status == 3){
				TextView messageTag = (TextView) v.findViewById(R.id.message_status);
				messageTag.setText("已读");
				messageTag.setBackgroundResource(R.drawable.x_read_bg);
			}
		}
	};
	
	final Handler AudioHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			AudioHolder obj = (AudioHolder)message.obj;
		}
	};
	
	/**
	 * Turns rows from the local database into bubbles. An empty result marks the scroll view as
	 * loaded and returns before anything is added.
	 */
	private void getHistory(ElasticScrollView scrollView, int firstId, int resultCount){
		Cursor cursor = messageService.getCursorScrollData(firstId, resultCount);
		Log.e("", cursor.getCount() + "");
		if(cursor.getCount() == 0){
			elasticScrollView.isLoaded = true;
			return;
		}
		while(cursor.moveToNext()) {
			String content = cursor.getString(cursor.getColumnIndex("content"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			String ref = cursor.getString(cursor.getColumnIndex("ref"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			int isFail = cursor.getInt(cursor.getColumnIndex("isfail"));
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			
			Integer iscom = cursor.getInt(cursor.getColumnIndex("iscom"));
			int msgid = cursor.getInt(cursor.getColumnIndex("msgid"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			
			
			Log.e("", "iscom : " + iscom);
			TalkMessage local_message = new TalkMessage();
			local_message.setType(type);
			local_message.setRef(ref);
			local_message.setTime(time);
			local_message.setText(content);
			local_message.setIsCom(iscom);
			local_message.setIsFail(isFail);
			local_message.setMsgid(msgid);
			local_message.setStatus(status);
			
			addView(local_message, id, 1);
			
			// Timeline rows exist only on this device, so they are no offset into the server's list.
			if(type != 7) {
				listStartId ++;
			}
		}
		cursor.close();
	}
	
	/**
	 * Requests num messages starting at listStartId; with 23 messages counted and num 10, the
	 * request asks for 10 from offset 23. The packet has no serial, and its response is matched by
	 * the command GetMsgList.
	 */
	private void getNetHistory(int num){
		MessageHolder mHolder = new MessageHolder();
		mHolder.setMethod("GetMessageList");
		mHolder.setSessionid(sessionid);
		mHolder.setStart(listStartId);
		mHolder.setNum(num);
		
		ProcessHolder holder = new ProcessHolder();
		holder.setMethod("GetMessageList");
		holder.setCmd("GetMsgList");
		holder.setSessionid(sessionid);
		holder.setJsonData(JSON.toJSON(mHolder));
		Log.i("getMessageList", JSON.toJSON(mHolder));
		doSendMessage(holder);
	}
	
	/**
	 * Pauses the current clip and its play animation; used before recording starts so playback and
	 * recording do not overlap.
	 */
	public void stopAudio() {
		if(mp != null && mp.isPlaying()){
			mp.pause();
			animationDrawable.stop();
		}
	}
	
	/**
	 * Uploads the recording on a worker thread. The duration rides in Message.what and the
	 * response text in obj, and audioRecordHandler then sends the message.
	 */
	public void uploadAudioFile(final String url, final int duration) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				NetworkTools networkTools = new NetworkTools(context, url, 1);
				String resp = networkTools.uploadFile();
				Message message = audioRecordHandler.obtainMessage(duration);
				message.obj = resp;
				audioRecordHandler.sendMessage(message);
			}
			
		});
		thread.start();
	}
	
	final Handler audioRecordHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			int duration = message.what;

			// A response with ret 0 gives the server path, which is sent as a type 2 message with
			// the duration. The holder passes through onReceiveData, which turns it into packet
			// data with JSON.toJSON.
			String str = message.obj.toString();
			if(str != null && !str.equals("")) {
				try {
					JSONObject json = new JSONObject(str);
					int ret = json.getInt("ret");
					if(ret == 0) {
						String path = json.getString("path");
						
						MessageHolder holder = new MessageHolder();
						holder.setMethod("ql_message");
						holder.setType(2);
						holder.setRefer(path);
						holder.setDur(duration);
						onReceiveData(holder);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	};
	
	/**
	 * Starts downloading the clip into audioCache and sets the click behaviour. With no player, it
	 * builds one from the cached file and plays it once prepared. For a clip other than ref_url,
	 * it releases the old player and plays the new one. Clicking the playing clip pauses it;
	 * clicking the paused clip resumes it. Completion releases the player and sets mp to null, so
	 * the next click builds a new one.
	 */
	private void AudioPlay(final ImageView iv, final String audio_url, final int side) {
		Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {
				AudioHolder ah = new AudioHolder();
				audioCache.downloadFromHttp(audio_url);
				ah.audio_url = audio_url;
				Message message = AudioHandler.obtainMessage(0,ah);
				AudioHandler.sendMessage(message);
			}
			
		});
		thread.start();
		
		iv.setOnClickListener(new OnClickListener(){
	
			@Override
			public void onClick(View arg0) {
				try {
					if(mp == null) {
						mp = new MediaPlayer();
						mp.setDataSource(audioCache.getPath(audio_url));
						mp.prepareAsync();
						mp.setOnPreparedListener(new OnPreparedListener(){
	
							@Override
							public void onPrepared(MediaPlayer player) {
								player.start();
								if(side == 0) {
									iv.setImageResource(R.drawable.userplay);
								} else {
									iv.setImageResource(R.drawable.audioplay);
								}
								animationDrawable = (AnimationDrawable)iv.getDrawable();
								animationDrawable.start();
							}
							
						});
						mp.setOnCompletionListener(new OnCompletionListener(){
	
							@Override
							public void onCompletion(MediaPlayer player) {
								player.release();
								mp = null;
								if(animationDrawable != null) {
									animationDrawable.stop();
								}
								if(side == 0) {
									iv.setImageResource(R.drawable.r3);
								} else {
									iv.setImageResource(R.drawable.l3);
								}
							}
							
						});
					} else if(!audio_url.equals(ref_url)){
						if(mp != null) {
							Log.e("", "mp is not null");
						}
						if(animationDrawable != null) {
							animationDrawable.stop();
						}
						mp.release();
						mp = new MediaPlayer();
						mp.setOnPreparedListener(new OnPreparedListener(){
							public void onPrepared(MediaPlayer arg0){
								mp.start();
								if(side == 0) {
									iv.setImageResource(R.drawable.userplay);
								} else {
									iv.setImageResource(R.drawable.audioplay);
								}
								animationDrawable = (AnimationDrawable)iv.getDrawable();
								animationDrawable.start();
							}
						});
						mp.setDataSource(audio_url);
						mp.prepareAsync();
						mp.setOnCompletionListener(new OnCompletionListener(){
							public void onCompletion(MediaPlayer mplay){
								mplay.release();
								mp = null;
								if(animationDrawable != null) {
									animationDrawable.stop();
								}
								if(side == 0) {
									iv.setImageResource(R.drawable.r3);
								} else {
									iv.setImageResource(R.drawable.l3);
								}
							}
						});
					} else if(mp != null && mp.isPlaying()){
						mp.pause();
						animationDrawable.stop();
						if(side == 0) {
							iv.setImageResource(R.drawable.r3);
						} else {
							iv.setImageResource(R.drawable.l3);
						}
					} else {
						mp.start();
						if(side == 0) {
							iv.setImageResource(R.drawable.userplay);
						} else {
							iv.setImageResource(R.drawable.audioplay);
						}
						animationDrawable = (AnimationDrawable)iv.getDrawable();
						animationDrawable.start();
					}
					// Recorded after every click, so the next click on the same bubble toggles
					// pause and resume.
					ref_url = audio_url;
				} catch (IllegalArgumentException e){
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Uploads the photo file at url on a worker thread with upload kind 2 (voice uses 1);
	 * photoHandler sends the returned path as a type 3 message.
	 */
	public void uploadPhotoFile(String url) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				NetworkTools networkTools = new NetworkTools(context, url, 2);
				String resp = networkTools.uploadFile();
				Message message = photoHandler.obtainMessage(1);
				message.obj = resp;
				photoHandler.sendMessage(message);
			}
			
		});
		thread.start();
	}
	
	final Handler photoHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			String str = message.obj.toString();
			try {
				if(str != null & !str.equals("")) {
					JSONObject json = new JSONObject(str);
					int ret = json.getInt("ret");
					if(ret == 0) {
						String path = json.getString("path");
						MessageHolder holder = new MessageHolder();
						holder.setMethod("ql_message");
						holder.setType(3);
						holder.setRefer(path);
						
						onReceiveData(holder);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Looks for the picture in three places: the memory cache, then the file cache when external
	 * storage is mounted, then a download stored in the file cache. A hit from the file or a
	 * download is also put in the memory cache. It returns null when storage is not mounted or
	 * nothing is found. It does file and network work on the calling thread.
	 */
	public Bitmap getBitmap(String url){
		Bitmap result=null;
		sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		result = memoryCache.getBitmapFromCache(url);
		Log.e("", "cache result:" + result);
		if(result==null){
			if(!sdCardExist){
				result = null;
			}else{
				result = fileCache.getImage(url,true);
				Log.e("", "file result:" + result);
				if(result == null){
					//网络下载
					if(fileCache.downloadBitmap(url)!=""){
						result = fileCache.getImage(url,true);
						memoryCache.addBitmapToCache(url, result);
					}
				}else{
					memoryCache.addBitmapToCache(url, result);
					
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Carries a loaded picture, its URL and the target view from the loading thread to ImgHandler.
	 */
	public final class ImageHolder{
		public Bitmap bitmap;
		public String url;
		public ImageView iv;
	}
	
	public final class AudioHolder {
		public String audio_url;
		public View view;
	}
	
	public final class MapHolder{
		public String refer;
		public View view;
	}
	
	/**
	 * Toggles the keyboard only while the input method reports itself active.
	 */
	private void ShowSoftInput() {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Empties and hides the panel only when it is visible, clearing both panel flags; the divider
	 * line is left as it is.
	 */
	public void hideAddition() {
		if(addition.getVisibility() == View.VISIBLE) {
			addition.removeAllViews();
			addition.setVisibility(View.GONE);
			AddIsShown = false;
			isEmojiShown = false;
		}
	}
	
	public void setEditTextFocus() {
		if(msg_et != null) {
			msg_et.requestFocus();
		}
	}

	/**
	 * Implemented by the host; it receives every outgoing packet from doSendMessage.
	 */
	public interface OnSendMessageCallBack {
		void onSendMessage(ProcessHolder holder);
	}
	
	/**
	 * view is the bubble; id holds the local row id when onReceiveData creates the entry and the
	 * server msgid when addView creates it, while the map key is always the local row id. status
	 * is 1 sending, 2 accepted, 3 read.
	 */
	public final class StatusHolder{
		public View view;
		public int id;
		public int status;
	}
	
	/**
	 * A connection error fails every message still sending (status 1); another failure fails the
	 * packet's own message. Packets this fragment does not track (the host passes on every
	 * failure, love records' too) are ignored. The map is read on the UI thread, in onFailHandler.
	 */
	public void onFail(ProcessParcelable pp) throws RemoteException {
		// Packets without a holder are ignored. The rest are posted to onFailHandler, so statusMap
		// and the views are handled on the UI thread.
		final ProcessHolder packet = pp.holder;
		if(packet != null) {
			Message message = onFailHandler.obtainMessage();
			message.obj = packet;
			onFailHandler.sendMessage(message);
		}
	}
	
	public void setMessageStatus(int tag, int status) {
	}
	
	/**
	 * A connection error posts a new one-serial failure for every entry still at status 1, so each
	 * is handled later as its own packet. Any other failure hides the status label, shows the
	 * error icon, marks the row failed in the database and makes the icon open the resend dialog.
	 */
	final Handler onFailHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			final ProcessHolder packet = (ProcessHolder) msg.obj;
			if(packet.isConnectError()) {
				Iterator iterator = statusMap.keySet().iterator();
				while(iterator.hasNext()) {
					int id = (Integer) iterator.next();
					if(statusMap.get(Integer.valueOf(id)).status == 1) {
						ProcessHolder h = new ProcessHolder();
						h.setSerial(id);
						Message message = onFailHandler.obtainMessage();
						message.obj = h;
						onFailHandler.sendMessage(message);
					}
				}
				return;
			}
			// The entry stays at status 1, so a later successful response or connection error
			// still finds it by this serial.
			final int serial = packet.getSerial();
			final StatusHolder holder = statusMap.get(Integer.valueOf(serial));
			if(holder == null) {
				return;
			}
			final View v = holder.view;
			TextView status = (TextView)v.findViewById(R.id.message_status);
			status.setVisibility(View.GONE);
			final ImageView errorView = (ImageView)v.findViewById(R.id.message_error);
			errorView.setVisibility(View.VISIBLE);
			messageService.updateFailure(serial, 1);
			errorView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle("重新发送")
					.setMessage("发送失败，重新发送？")
					.setPositiveButton("重发", new DialogInterface.OnClickListener() {

						@SuppressLint("ResourceAsColor")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Resending reloads the row by serial and sends it again with the same
							// serial, so the response updates the same bubble. Session id and
							// partner id are read fresh from preferences, and the label returns to
							// sending.
							Cursor cursor = messageService.getMsgById(serial);
							while(cursor.moveToNext()) {
								String content = cursor.getString(cursor.getColumnIndex("content"));
								int type = cursor.getInt(cursor.getColumnIndex("type"));
								String ref = cursor.getString(cursor.getColumnIndex("ref"));
								if(sp == null) {
									sp = context.getSharedPreferences("qinglv", context.MODE_PRIVATE);
								}
								String sessionid = sp.getString("SESSIONID", null);
								int opuserid = sp.getInt("OPUSERID", 0);
								MessageHolder holder = new MessageHolder();
								holder.setMethod("ql_message");
								holder.setMessage(content);
								holder.setRefer(ref);
								holder.setType(type);
								holder.setSerial(serial);
								holder.setSessionid(sessionid);
								holder.setOpuserid(opuserid);
								
								ProcessHolder ph = new ProcessHolder();
								ph.setCmd("Message");
								String jsondata = JSON.toJSON(holder);
								ph.setJsonData(jsondata);
								ph.setSerial(holder.getSerial());
								ph.setMethod("ql_message");
								doSendMessage(ph);
								
								status.setVisibility(View.VISIBLE);
								errorView.setVisibility(View.GONE);
								status.setText("发送中");
								
							}
						}
						
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
						
					}).create();
					dialog.show();
				}
				
			});
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Does nothing without a window token; otherwise asks the input method to hide the keyboard
	 * for that window.
	 */
	private void hideSoftInput(IBinder token) {
		if(token != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * True only when an active network exists and reports itself available.
	 */
	private boolean checkNetworkStatus() {
		ConnectivityManager connect = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connect.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	 @Override  
	 public void onPause() {
	  super.onPause();
	 }
	
	/**
	 * Only receives the location holder; the send is done by the runnable that onSendLocation
	 * posts on this same Handler.
	 */
	final Handler locationHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			MessageHolder holder = (MessageHolder)message.obj;
			super.handleMessage(message);
		}
	};
	
	public void setOnSendMessageCallBack(final OnSendMessageCallBack callback) {
		mOnSendMessageCallBack = callback;
	}
	
	/**
	 * Sends the read receipts of the messages that arrived while the chat tab was hidden; the host
	 * calls it when the tab is shown.
	 */
	public void sendReadStatus() {
		for(ProcessHolder ph : readStatusList) {
			doSendMessage(ph);
		}
		// The list is cleared after sending, so each receipt is passed to the host once; without a
		// callback they are dropped here.
		readStatusList.clear();
	}
	
	/**
	 * The location picked for request 203: poi "lat|lng" and its address. The message itself is
	 * sent 500 ms later through a posted runnable.
	 */
	public void onSendLocation(String poi, String position) {
		MessageHolder holder = new MessageHolder();
		holder.setMethod("ql_message");
		holder.setType(4);
		holder.setRefer(poi);
		holder.setMessage(position);
		
		Message message = locationHandler.obtainMessage(1,holder);
		locationHandler.sendMessage(message);
		final MessageHolder fHolder = holder;
		// Runs on locationHandler's thread 500 ms later and sends a type 4 message whose refer is
		// poi and whose text is the address.
		locationHandler.postDelayed(new Runnable() {
			public void run() {
				onReceiveData(fHolder);
			}
		}, 500);
	}
}
