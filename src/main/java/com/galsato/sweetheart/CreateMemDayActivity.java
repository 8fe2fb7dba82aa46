/*
 * Lets the user create a memorial day entry with a name, a solar or lunar date picked from a wheel
 * popup and a repeat option picked from a selection popup, then posts it to the server on a worker
 * thread. UI callbacks write the shared fields solarDate, currentDate, prompttype, datetype and
 * type, and the worker reads them when it builds the request. The server's reply reaches handler
 * on the main thread, which packs it into a MemListHolder, returns it via setResult and finishes.
 * The confirm button is disabled while a save is in flight and re-enabled on each rejection or
 * failure path.
 */
package com.galsato.sweetheart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.galsato.tools.DateInfo;
import com.galsato.tools.LunarTool;
import com.galsato.tools.SelectPopupWindow;
import com.galsato.tools.SolarTool;
import com.galsato.tools.WheelPopupWindow;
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
import org.json.JSONException;
import org.json.JSONObject;

public class CreateMemDayActivity extends BaseActivity{
	
	RelativeLayout mdsTitle;
	EditText mdsTitleEdit;
	ToggleButton mdsSlide;
	TextView mdsDateContent;
	RelativeLayout mdsDate;
	RelativeLayout mdsAlert;
	Button mdsComfirm;
	TextView mdsCancel;
	
	/**
	 * Preferences file "qinglv" supplies the session id read in init.
	 */
	private SharedPreferences sp;
	private String sessionid;
	private String name;
	/**
	 * The chosen date, always in solar form as "year-month-day"; it is posted as memdate, and
	 * while it is null or empty the save is refused.
	 */
	private String solarDate;
	/**
	 * Mirrors solarDate and is what the toggle listener re-renders as solar or lunar text.
	 */
	private String currentDate;
	/**
	 * Set at confirm time: 0 when the toggle is checked (solar), 1 when unchecked (lunar).
	 */
	private int datetype = 0;
	/**
	 * Copied from the launching intent's "type" extra; anything other than 1 is stored as 0.
	 */
	private int type = 0;
	/**
	 * Repeat code posted as promptstatus; the popup mapping gives 0, 2 or 3.
	 */
	private int prompttype = 0;
	
	private SelectPopupWindow pop;
	private WheelPopupWindow wheelPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mem_day_set);
		init();
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * A null session id makes the confirm button return silently without sending anything.
	 */
	private void init(){
		sp = getSharedPreferences("qinglv",MODE_PRIVATE);
		sessionid = sp.getString("SESSIONID", null);
		
		mdsTitleEdit = (EditText)this.findViewById(R.id.mds_title_edit);
		
		mdsSlide = (ToggleButton)this.findViewById(R.id.mds_date_type);
		// Checked means solar mode; it is set before the listener is attached, so this call does
		// not trigger the re-render.
		mdsSlide.setChecked(true);
		
		mdsDateContent = (TextView)this.findViewById(R.id.mds_date_content);
		mdsDate = (RelativeLayout)this.findViewById(R.id.mds_date);
		
		mdsDate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				hideSoftInput(v.getWindowToken());
				final int wtype;
				// The wheel type is captured when the popup opens, so its result is read as solar
				// or lunar by the mode at that moment, even if the toggle changes later.
				if(mdsSlide.isChecked()){
					wtype = 0;
				}else{
					wtype = 1;
				}
				int dType = wtype;
				wheelPop = new WheelPopupWindow(CreateMemDayActivity.this,wtype);
				View view = findViewById(R.id.mem_main);
				wheelPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				wheelPop.setOnSelectedListener(new WheelPopupWindow.OnSelectedListener(){
					@Override
					public void onComfirmSelect(String date, String sdate) {
						TextView mdsDateTv = (TextView)findViewById(R.id.mds_date_content);
						Log.e("wheelPop","date:"+date+" ,sdate:"+sdate);
						// Solar picks are stored as given; lunar picks are converted to solar
						// first.
						if(dType == 0){
							solarDate = date;
							currentDate = solarDate;
						}else{
							// sdate is a lunar date packed as yyyyMMdd; convert it to solar
							int iDate = Integer.parseInt(sdate);
							// Worked example: 20150815 / 10000 = 2015, (20150815 % 10000) / 100 =
							// 815 / 100 = 8, 20150815 % 100 = 15; a non-numeric sdate throws
							// NumberFormatException here.
							int iYear = iDate/10000;
							int iMonth = (iDate%10000)/100;
							int iDay = iDate%100;
							DateInfo info = new DateInfo();
							info.year = iYear;
							info.month = iMonth;
							info.day = iDay;
							DateInfo solarInfo = SolarTool.toSolar(info);
							// No zero padding, e.g. "2015-9-27"; the toggle listener splits this
							// string on "-", so the three-part shape must be kept.
							solarDate = solarInfo.year + "-"+solarInfo.month + "-"+solarInfo.day;
							currentDate = solarDate;
							Log.i("wheelDate", solarDate);
						}
						// Shows the wheel's display string, so in lunar mode the label shows lunar
						// text while solarDate holds the converted solar date.
						mdsDateTv.setText(date);
						
					}
				});
			}
		});
		mdsAlert = (RelativeLayout)this.findViewById(R.id.mds_alert);
		mdsAlert.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				hideSoftInput(v.getWindowToken());
				pop = new SelectPopupWindow(CreateMemDayActivity.this);
				View view = findViewById(R.id.mem_main);
				pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				pop.setOnSelectChangedListener(new SelectPopupWindow.OnSelectChangedListener(){
					@Override
					public void OnSelectChanged(int status) {
						TextView alert = (TextView)findViewById(R.id.mds_alert_type);
						// Mapping of popup status to prompttype: 0 gives 0, 1 gives 2, 2 gives 3.
						if(status == 0){
							prompttype = status;
						}else{
							// non-zero selections are sent shifted by one
							prompttype = status+1;
						}
						String alertText;
						// The label is chosen from the raw status, not prompttype; an unknown
						// status gets the same label as 0, while prompttype still becomes status +
						// 1.
						switch(status){
						case 0:
							alertText = "不重复";
							break;
						case 1:
							alertText = "每月重复";
							break;
						case 2:
							alertText = "每年重复";
							break;
						default:
							alertText = "不重复";
						}
						alert.setText(alertText);
					}
				});
			}
		});
		mdsComfirm = (Button)this.findViewById(R.id.mds_comfirm);
		mdsComfirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				hideSoftInput(v.getWindowToken());
				// Disabled at once to block double submits; every early return below and every
				// failure path turns it back on.
				mdsComfirm.setClickable(false);
				name = mdsTitleEdit.getText().toString();
				boolean status = mdsSlide.isChecked();
				if(status){
					datetype = 0;
				}else{
					datetype = 1;
				}
				if(name==null||name.length()<=0){
					mdsComfirm.setClickable(true);
					Toast.makeText(CreateMemDayActivity.this,"纪念日名称不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// solarDate is only set by the wheel callback, so the user must have opened and
				// confirmed the date wheel.
				if(solarDate==null||solarDate.length()<=0){
					mdsComfirm.setClickable(true);
					Toast.makeText(CreateMemDayActivity.this, "纪念日日期不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// No toast here: the button is simply re-enabled.
				if(sessionid==null){
					mdsComfirm.setClickable(true);
					return;
				}
				
				// Network I/O runs off the main thread; name, solarDate, type, prompttype and
				// datetype are read from the fields when the request is built.
				Thread thread = new Thread(new Runnable(){
					@Override
					public void run() {
						String url = "https://www.app.example/index.php?mod=couple&act=memday";
						HttpPost hp = new HttpPost(url);
						DefaultHttpClient dhc = new DefaultHttpClient();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("method","insert"));
						params.add(new BasicNameValuePair("sessionid",sessionid));
						
						params.add(new BasicNameValuePair("name",name));
						params.add(new BasicNameValuePair("memdate",solarDate));
						
						params.add(new BasicNameValuePair("type",type+""));
						params.add(new BasicNameValuePair("promptstatus",prompttype+""));
						params.add(new BasicNameValuePair("datetype",datetype+""));
						try {
							hp.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
							HttpResponse hr = dhc.execute(hp);
							// Only status 200 forwards the body to handler as message 1; any other
							// status just re-enables the button.
							if(hr.getStatusLine().getStatusCode() == 200){
								String str = EntityUtils.toString(hr.getEntity());
								Log.i("insert call back data", str);
								Message message = handler.obtainMessage(1,str);
								handler.sendMessage(message);
							}else{
								enableComfirm();
							}
						} catch (UnsupportedEncodingException e) {
							enableComfirm();
							e.printStackTrace();
						} catch (ClientProtocolException e) {
							enableComfirm();
							e.printStackTrace();
						} catch (IOException e) {
							enableComfirm();
							e.printStackTrace();
						}
					}
				});
				thread.start();
			}
		});
		mdsCancel = (TextView)this.findViewById(R.id.mds_cancel);
		mdsCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hideSoftInput(v.getWindowToken());
			}
		});
		RelativeLayout back = (RelativeLayout)this.findViewById(R.id.mds_back_layout);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hideSoftInput(v.getWindowToken());
				finish();
			}
		});
		
		// An extra "type" of 1 pre-fills a fixed title, makes it non-focusable and hides the alert
		// row, so prompttype stays 0 for that entry.
		Intent intent = this.getIntent();
		if(intent!=null){
			int type = intent.getIntExtra("type", 0);
			if(type == 1){
				this.type = type;
				mdsTitleEdit.setText("我们已经相爱");
				mdsTitleEdit.setFocusable(false);
				mdsAlert.setVisibility(View.GONE);
			}else{
				this.type = 0;
			}
		}
		
		mdsSlide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					if(currentDate!=null){
						mdsDateContent.setText(currentDate);
					}
				}else{
					if(currentDate!=null){
						// Example: "2015-9-27" splits into 2015, 9 and 27, which LunarTool.oneDay
						// turns into the lunar text shown.
						String[] dateArray = currentDate.split("-");
						int iYear = Integer.parseInt(dateArray[0]);
						
						int iMonth = Integer.parseInt(dateArray[1]);
						
						int iDay = Integer.parseInt(dateArray[2]);
						
						String str = LunarTool.oneDay(iYear,iMonth,iDay);
						LunarTool.numericDay(iYear, iMonth, iDay);
						mdsDateContent.setText(str);
					}
				}
				
			}

			
		});
	
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String str = msg.obj.toString();
			try {
				JSONObject json= new JSONObject(str);
				// ret 0 means saved; any other value only re-enables the button, with no message
				// shown.
				int ret = json.getInt("ret");
				if(ret == 0){
					JSONObject body = json.getJSONObject("body");
					int datetype = body.getInt("datetype");
					int days = body.getInt("days");
					int id = body.getInt("id");
					String memdate = body.getString("memdate");
					int promptstatus = body.getInt("promptstatus");
					int type = body.getInt("type");
					MemListHolder holder = new MemListHolder();
					holder.setDateType(datetype);
					holder.setDays(days);
					holder.setId(id);
					holder.setMemDate(memdate);
					holder.setPromptType(promptstatus);
					holder.setType(type);
					// The name comes from this activity's field, not from the reply body.
					holder.setName(name);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The holder is nested two levels deep, under "bundle" inside the bundle
					// stored as extra "holder", and the receiver must unwrap both.
					bundle.putSerializable("bundle", holder);
					intent.putExtra("holder", bundle);
					// CommemorationActivity.RESULT_CODE_ADD tells the caller that a new entry was
					// added.
					CreateMemDayActivity.this.setResult(CommemorationActivity.RESULT_CODE_ADD, intent);
					finish();
				}else{
					mdsComfirm.setClickable(true);
				}
				
			} catch (JSONException e) {
				mdsComfirm.setClickable(true);
				e.printStackTrace();
			}
		}
	};
	/**
	 * Makes the save button clickable again on the UI thread; the save's worker thread must not touch views.
	 */
	private void enableComfirm(){
		mdsComfirm.post(new Runnable(){
			@Override
			public void run() {
				mdsComfirm.setClickable(true);
			}
		});
	}
	/**
	 * A null token skips hiding.
	 */
	private void hideSoftInput(IBinder token){
		if(token!=null){
			InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
    }
	
	
}
