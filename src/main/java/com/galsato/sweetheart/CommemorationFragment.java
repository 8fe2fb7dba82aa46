/*
 * Shows the couple's memorial days in a pull-to-refresh list. When the view is created, the
 * session id saved in the "qinglv" preferences is read; if one exists, a worker thread posts a
 * form request for the days. The reply goes through listHandler to the thread that built the
 * fragment, where dealListData fills memDayList and attaches a new MemAdapter. Rows open other
 * activities through the host activity, and updateFall, updateList, addList and delList let
 * outside code change the shown data afterwards. Row 0 is always drawn as the day the couple fell
 * in love.
 */
package com.galsato.sweetheart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.galsato.tools.RefreshableView;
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

public class CommemorationFragment extends Fragment {
	/**
	 * Log tag under which listHandler prints each raw server reply.
	 */
	private static String TAG = "memDay";
	private Context context;

	private View mView;
	private TextView fallText, fallTitle, fallDays, mem_error_text;
	private ListView listview;
	/**
	 * Backing list read live by MemAdapter; when a request fails the worker thread reads its size
	 * to decide whether to show the error text.
	 */
	private List<MemListHolder> memDayList;
	private SharedPreferences sp;
	/**
	 * Holds the last holder passed to updateFall.
	 */
	private MemListHolder fallHolder = new MemListHolder();
	/**
	 * Null when no session is stored, in which case getMemDayList does nothing and the list stays
	 * empty.
	 */
	private String sessionid;
	
	RefreshableView refreshableView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		context = getActivity();

		sp = context.getSharedPreferences("qinglv", Activity.MODE_PRIVATE);
		mView = inflater.inflate(R.layout.commemoration, null);
		// 获取sessionid
		sessionid = sp.getString("SESSIONID", null);
		mem_error_text = (TextView) mView.findViewById(R.id.mem_error_text);
		fallDays = (TextView) mView.findViewById(R.id.commen_day_falllove).findViewById(R.id.mli_number);
		memDayList = new ArrayList<MemListHolder>();
		mem_error_text.setVisibility(View.GONE);
		refreshableView = (RefreshableView) mView.findViewById(R.id.refreshable_view);
		getStoredList();
		getMemDayList();
		
		// getMemDayList only starts a thread, so finishRefreshing runs right away, before the new
		// rows arrive later through listHandler.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			
			@Override
			public void onRefresh() {
				getMemDayList();
				refreshableView.finishRefreshing();
			}
		}, 0);
		refreshableView.finishRefreshing();

		TextView add = (TextView) mView.findViewById(R.id.commem_add);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CreateMemDayActivity.class);
				// Started through the host activity, so the result for code 101 goes to the
				// activity's onActivityResult, not this fragment's.
				getActivity().startActivityForResult(intent, 101);
			}
		});
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void onResume(){
		super.onResume();
		// Paired with onPageEnd in onPause so the statistics service can time visits to this page.
		StatService.onPageStart(getActivity(), "CommemorationFragment");		
	}
	
	public void onPause(){
		super.onPause();
		StatService.onPageEnd(getActivity(), "CommemorationFragment");
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	public final static int REQUEST_CODE_FALL = 9000;
	public final static int REQUEST_CODE_ADD = 9999;

	public final static int RESULT_CODE_ADD = 90;
	public final static int RESULT_CODE_UPDATE = 100;
	public final static int RESULT_CODE_DEL = 120;

	/**
	 * 本地存储的list
	 */
	private void getStoredList() {
		String storedList = sp.getString("StoredMemdayList", null);
	}

	/**
	 * Shows the error text on the UI thread; views must not be touched from the worker thread.
	 */
	private void showErrorText() {
		mem_error_text.post(new Runnable() {
			public void run() {
				mem_error_text.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * 获取服务器段
	 */
	private void getMemDayList() {
		if (sessionid != null) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					String url = "https://couples.example/index.php?mod=couple&act=memday";
					HttpPost hp = new HttpPost(url);
					DefaultHttpClient dhc = new DefaultHttpClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Parameters are form-encoded as UTF-8, which is the only step that can raise
					// UnsupportedEncodingException.
					params.add(new BasicNameValuePair("method", "get"));
					params.add(new BasicNameValuePair("sessionid", sessionid));
					HttpResponse hr;
					try {
						hp.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						hr = dhc.execute(hp);
						// A status other than 200 sends no message and shows no error, so the list
						// stays as it was.
						if (hr.getStatusLine().getStatusCode() == 200) {
							String str = EntityUtils.toString(hr.getEntity());
							Message message = listHandler.obtainMessage(1,
									str);
							listHandler.sendMessage(message);
						}
					} catch (UnsupportedEncodingException e) {
						// The error text appears only when nothing is listed yet, so a failed
						// refresh leaves earlier rows on screen.
						if(memDayList.size()<=0){
							showErrorText();
						}
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						if(memDayList.size()<=0){
							showErrorText();
						}
						e.printStackTrace();
					} catch (IOException e) {
						if(memDayList.size()<=0){
							showErrorText();
						}
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * fragment, normally the main thread, so handleMessage and dealListData can touch views
	 * directly.
	 */
	final Handler listHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String str = msg.obj.toString();
			Log.i(TAG, str);
			try {
				JSONObject json = new JSONObject(str);
				if (json.has("ret")) {
					int ret = json.getInt("ret");
					// Only ret 0 replaces the list; any other ret, or a missing ret, keeps the old
					// rows and shows no error. The list is cleared before dealListData appends, so
					// rows are never doubled.
					if (0 == ret) {
						// 删除原有数据
						if (memDayList.size() > 0) {
							memDayList.clear();
							notifyListView();
						}
						// 加入新的数据

						dealListData(str);
					}
				}
			} catch (JSONException e) {
				if(memDayList.size()<=0){
					mem_error_text.setVisibility(View.VISIBLE);
				}
				e.printStackTrace();
			}
		}
	};

	private void dealListData(String str) {
		try {
			// body and body.list must both exist, or the catch below runs with nothing appended.
			JSONObject json = new JSONObject(str);
			JSONObject body = json.getJSONObject("body");
			JSONArray list = body.getJSONArray("list");

			// An empty list gets a placeholder for row 0; days -1 makes getView leave its count
			// blank.
			if (list.length() <= 0) {
				MemListHolder holder = new MemListHolder();
				holder.setDateType(1);
				holder.setName("我们已经相爱");
				holder.setDays(-1);
				memDayList.add(holder);
			}

			for (int i = 0; i < list.length(); ++i) {
				JSONObject camp = list.getJSONObject(i);

				MemListHolder holder = new MemListHolder();
				int dateType = 0;
				int id = 0;
				String memdate = null;
				String name = null;
				int type = 0;
				int promptType = 0;
				int days = 0;

				// getInt and getString throw on a missing key and end the loop, but rows added
				// before the bad entry stay in memDayList.
				dateType = camp.getInt("datetype");
				id = camp.getInt("id");
				memdate = camp.getString("memdate");
				name = camp.getString("name");
				type = camp.getInt("type");
				promptType = camp.getInt("promptstatus");
				days = camp.getInt("days");
				holder.setDateType(dateType);
				holder.setId(id);
				holder.setMemDate(memdate);
				holder.setName(name);
				holder.setPromptType(promptType);
				holder.setDays(days);
				memDayList.add(holder);
			}

			mem_error_text.setVisibility(View.GONE);
		} catch (JSONException e) {
			if(memDayList.size()<=0){
				mem_error_text.setVisibility(View.VISIBLE);
			}
			e.printStackTrace();
		}

		// These steps also run after a parse failure, so the list view always gets a new adapter
		// over whatever memDayList holds.
		listview = (ListView) mView.findViewById(R.id.commem_day_lv);
		// A new adapter is built on every load; until the first load notifyListView tells one that
		// no list shows.
		adapter = new MemAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MemListHolder holder = memDayList.get(position);
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				// Row 0 with a date opens the settings screen like other rows but with type 1.
				// Without a date it opens the create screen under code 102 and returns early.
				if (position == 0) {
					intent.putExtra("type", 1);
					if (holder.getMemDate() != null
							&& holder.getMemDate().length() > 0) {
						intent.setClass(context, MemDaySetActivity.class);
					} else {
						intent.setClass(getActivity(), CreateMemDayActivity.class);
						bundle.putSerializable("memdata", holder);
						intent.putExtra("bundle", bundle);
						getActivity().startActivityForResult(intent, 102);
						return;
					}
				} else {
					intent.setClass(context, MemDaySetActivity.class);

				}

				bundle.putSerializable("memdata", holder);
				intent.putExtra("bundle", bundle);
				// The request code is the row index, e.g. the row at position 3 starts with code
				// 3.
				getActivity().startActivityForResult(intent, position);
			}
		});
	}

	/**
	 * Only the count text and fallHolder change; row 0 of memDayList stays as it is.
	 */
	public void updateFall(MemListHolder holder) {
		int days = holder.getDays();
		fallHolder = holder;
		fallDays.setText(days + "");
	}

	public void updateList(MemListHolder holder, int pos) {
		// pos must be in 0..size-1, or set throws IndexOutOfBoundsException. The same range
		// applies to delList.
		memDayList.set(pos, holder);
		notifyListView();

	}

	public void addList(MemListHolder holder) {
		memDayList.add(holder);
		notifyListView();
	}

	public void delList(int pos) {
		memDayList.remove(pos);
		notifyListView();
	}

	/**
	 * Notifies whichever adapter is current; after dealListData that is the one attached to
	 * listview.
	 */
	public void notifyListView() {
		adapter.notifyDataSetChanged();
	}

	private MemAdapter adapter = new MemAdapter();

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
			// Ids are positions, so they shift whenever a row is added or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a new row and does not reuse convertView.
			view = inflater.inflate(R.layout.mem_list_item, null);
			MemListHolder holder = memDayList.get(position);
			String title = holder.getName();
			String memDayi = holder.getMemDate();
			int prompt = holder.getPromptType();
			int dateType = holder.getDateType();
			int days = holder.getDays();
			ImageView icon = (ImageView) view.findViewById(R.id.mli_icon);
			if (position == 0) {
				icon.setImageResource(R.drawable.fallove);
			} else {
				icon.setImageResource(R.drawable.diy);
			}

			TextView tv = (TextView) view.findViewById(R.id.mli_title);
			// prompt 0 gives a title of the form 我们已经 plus the name; any other prompt gives a
			// countdown. For example, a day named 生日 with prompt 1 at row 2 gets the title 距生日还有.
			if (prompt == 0) {
				String pTitle = null;
				if (position == 0) {
					pTitle = "我们已经相爱";
				} else {
					pTitle = "我们已经" + title;
				}

				tv.setText(pTitle);
			} else {
				String pTitle = null;
				if (position == 0) {
					pTitle = "我们已经相爱";
				} else {
					pTitle = "距" + title + "还有";
				}
				tv.setText(pTitle);
			}
			TextView dayTV = (TextView) view.findViewById(R.id.mli_number);

			// days 12 shows "12". days 0 replaces the title with the bare name and shows 今 instead
			// of a number. Negative days, as in the placeholder, leave the number empty.
			if (days > 0) {
				dayTV.setText(days + "");
			} else if (days == 0) {
				tv.setText(title);
				dayTV.setText("今");
			} else if (days < 0) {
				dayTV.setText("");
			}

			return view;
		}
	}
}
