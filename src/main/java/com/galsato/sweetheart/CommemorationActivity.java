/*
 * Lists the couple's anniversaries fetched from a server, with the love-start date shown in its
 * own header row and the rest in a ListView. init reads SESSIONID; getMemDayList posts method=get
 * on a worker thread, and listHandler parses the reply on the main thread. dealListData puts
 * type-1 entries into fallHolder and all others into memDayList, then binds MemAdapter. Edits
 * happen in CreateMemDayActivity and MemDaySetActivity, and onActivityResult applies their result
 * codes to the header or the list. List rows use their position as the request code, so the
 * constants 9999 and 9000 are what set header and add requests apart from row requests.
 */
package com.galsato.sweetheart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsato.util.MemListHolder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommemorationActivity extends BaseActivity {
	private SharedPreferences sp;
	private List<MemListHolder> memDayList;
	/**
	 * Filled in place by dealListData and passed to MemDaySetActivity when the header is clicked.
	 */
	private MemListHolder fallHolder = new MemListHolder();
	private String sessionid;
	private ListView listview;
	/**
	 * Replaced by a fresh adapter in dealListData; notifyListView acts on whichever instance is
	 * current.
	 */
	private MemAdapter adapter = new MemAdapter();
	private static String TAG = "memDay";
	private TextView fallDays;
	private TextView fallText;
	/**
	 * Request codes sent to child screens, followed by the result codes those screens return.
	 */
	public final static int REQUEST_CODE_ADD = 9999;
	public final static int REQUEST_CODE_FALL = 9000;
	public final static int RESULT_CODE_ADD = 113;
	public final static int RESULT_CODE_UPDATE = 111;
	public final static int RESULT_CODE_DEL = 112;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commemoration);
		init();
	}

	private void init() {
		sp = getSharedPreferences("qinglv", MODE_PRIVATE);
		// A null session means getMemDayList sends nothing and the list stays empty.
		sessionid = sp.getString("SESSIONID", null);

		memDayList = new ArrayList<MemListHolder>();
		RelativeLayout fallove = (RelativeLayout) findViewById(R.id.commen_day_falllove);
		fallove.setVisibility(View.VISIBLE);
		fallDays = (TextView) fallove.findViewById(R.id.mli_number);
		fallText = (TextView) fallove.findViewById(R.id.mli_days);
		fallove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// A hidden day count means no love-start entry has been loaded or added yet, so a
				// new one is created; otherwise the current fallHolder is opened for editing. Both
				// paths pass type 1.
				if (fallDays.getVisibility() == View.GONE) {
					intent.setClass(CommemorationActivity.this,
							CreateMemDayActivity.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("memdata", fallHolder);
					intent.putExtra("bundle", bundle);
					intent.setClass(CommemorationActivity.this,
							MemDaySetActivity.class);
				}
				intent.putExtra("type", 1);
				startActivityForResult(intent, REQUEST_CODE_FALL);
			}
		});
		// 读取用户缓存的纪念日信息（读取结果暂未使用）
		getStoredList();
		getMemDayList();

		TextView add = (TextView) findViewById(R.id.commem_add);
		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommemorationActivity.this,
						CreateMemDayActivity.class);
				startActivityForResult(intent, REQUEST_CODE_ADD);
			}
		});

	}

	private void getStoredList() {
		sp.getString("StoredMemdayList", null);
	}

	/**
	 * 请求纪念日列表
	 */
	private void getMemDayList() {
		// The request runs on a worker thread. A reply is forwarded only on HTTP 200; other
		// statuses and the caught exceptions send no message, so the list is left as it is.
		if (sessionid != null) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String url = "https://www.memday-server.example/index.php?mod=couple&act=memday";
					HttpPost hp = new HttpPost(url);
					DefaultHttpClient dhc = new DefaultHttpClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("method", "get"));
					params.add(new BasicNameValuePair("sessionid", sessionid));
					try {
						hp.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						HttpResponse hr = dhc.execute(hp);
						if (hr.getStatusLine().getStatusCode() == 200) {

							String str = EntityUtils.toString(hr.getEntity());
							// Message what 1 carries the raw response body as obj.
							Message message = listHandler.obtainMessage(1, str);
							listHandler.sendMessage(message);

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

	final Handler listHandler = new Handler() {
		// Created on the main thread, so parsing and view updates run on the UI thread; only a
		// reply with ret 0 is passed on to dealListData.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String str = msg.obj.toString();
			Log.i(TAG, str);
			try {
				JSONObject json = new JSONObject(str);
				if (json.has("ret")) {
					int ret = json.getInt("ret");
					if (ret == 0) {
						dealListData(str);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 根据接口获取的数据列表。 解析，并绑定进listView
	 * 
	 * @param str
	 */
	private void dealListData(String str) {
		try {
			// Expected shape: body.list holding objects with datetype, id, memdate, name, type,
			// promptstatus and days. A missing key throws and ends the loop, but entries already
			// added remain and the adapter is still bound below.
			JSONObject json = new JSONObject(str);
			JSONObject body = json.getJSONObject("body");
			JSONArray list = body.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject camp = list.getJSONObject(i);
				MemListHolder holder = new MemListHolder();
				int dateType = camp.getInt("datetype");
				int id = camp.getInt("id");// 编号
				String memdate = camp.getString("memdate");
				String name = camp.getString("name");// 名字
				int type = camp.getInt("type");// 1为恋爱日期
				int prompttype = camp.getInt("promptstatus");
				int days = camp.getInt("days");// 天数
				// Type 1 goes to the header, and a later type-1 entry overwrites an earlier one;
				// for example, days 365 makes the header show "365" and reveals both header texts.
				if (type != 1) {
					holder.setDateType(dateType);
					holder.setId(id);
					holder.setMemDate(memdate);
					holder.setName(name);
					holder.setPromptType(prompttype);
					holder.setDays(days);
					memDayList.add(holder);
				} else if (type == 1) {
					fallHolder.setDateType(dateType);
					fallHolder.setId(id);
					fallHolder.setMemDate(memdate);
					fallHolder.setName(name);
					fallHolder.setPromptType(prompttype);
					fallHolder.setDays(days);
					fallDays.setText(days+"");
					fallDays.setVisibility(View.VISIBLE);
					fallText.setVisibility(View.VISIBLE);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The adapter is bound only here, so the ListView has none until a successful reply
		// arrives.
		listview = (ListView) findViewById(R.id.commem_day_lv);
		adapter = new MemAdapter();
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MemListHolder holder = memDayList.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("memdata", holder);
				Intent intent = new Intent();
				intent.putExtra("bundle", bundle);
				intent.setClass(CommemorationActivity.this,
						MemDaySetActivity.class);
				// The row position is used as the request code, and the final else branch of
				// onActivityResult uses it as the list index.
				startActivityForResult(intent, position);
			}
		});

	}

	/**
	 * 适配器
	 */
	public class MemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return memDayList.size();
		}

		@Override
		public Object getItem(int position) {
			return memDayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) CommemorationActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.mem_list_item, null);
			MemListHolder holder = memDayList.get(position);
			String title = holder.getName();
			holder.getMemDate();
			int prompttype = holder.getPromptType();
			holder.getDateType();
			int days = holder.getDays();

			ImageView icon = (ImageView) view.findViewById(R.id.mli_icon);
			icon.setImageResource(R.drawable.diy);

			TextView titleTv = (TextView) view.findViewById(R.id.mli_title);
			// promptstatus 0 gives "我们已经"+name, any other value gives "距"+name+"还有".
			if (prompttype == 0) {
				titleTv.setText("我们已经"+title);
			} else {
				titleTv.setText("距"+title+"还有");
			}

			TextView dayTv = (TextView) view.findViewById(R.id.mli_number);
			// With days 0, the title becomes the plain name and the number shows 今 instead of a
			// count.
			if (days != 0) {
				dayTv.setText(days+"");
			} else if (days == 0) {
				titleTv.setText(title);
				dayTv.setText("今");
			}
			return view;
		}
	}

	private void notifyListView() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i("onActivityResult", "requestcode = " + requestCode
				+ ",resultCode = " + resultCode);

		if (requestCode == REQUEST_CODE_FALL) {
			if (resultCode == RESULT_CODE_ADD) {
				// Child screens return a Bundle extra "holder" that stores the MemListHolder under
				// the key "bundle".
				Bundle bundle = data.getBundleExtra("holder");
				MemListHolder holder = (MemListHolder) bundle.get("bundle");
				int days = holder.getDays();
				fallDays.setText(days+"");
				// Showing the day count also means later header clicks open MemDaySetActivity
				// instead of the create screen.
				fallDays.setVisibility(View.VISIBLE);
				fallText.setVisibility(View.VISIBLE);

			} else if (resultCode == RESULT_CODE_UPDATE) {
				Bundle bundle = data.getBundleExtra("holder");
				MemListHolder holder = (MemListHolder) bundle.get("bundle");
				int days = holder.getDays();
				fallDays.setText(days+"");
			}

		} else if (requestCode == REQUEST_CODE_ADD) {
			if (resultCode == RESULT_CODE_ADD) {
				Bundle bundle = data.getBundleExtra("holder");
				MemListHolder holder = (MemListHolder) bundle.get("bundle");
				memDayList.add(holder);
				notifyListView();// 更新ListView
			}

		} else {
			// Here requestCode is a row position: an update replaces that entry, and a delete
			// removes it and shifts the later rows up by one.
			if (resultCode == RESULT_CODE_UPDATE) {
				Bundle bundle = data.getBundleExtra("holder");
				MemListHolder holder = (MemListHolder) bundle.get("bundle");
				memDayList.set(requestCode, holder);
				notifyListView();
			} else if (resultCode == RESULT_CODE_DEL) {
				// requestCode is an int, so remove(int) deletes by index, not by object.
				memDayList.remove(requestCode);
				notifyListView();// 更新ListView
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
