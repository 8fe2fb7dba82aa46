/*
 * Edits or deletes one remembrance day and sends the change to a server. init wires the widgets,
 * then fills them from a MemListHolder found in the intent's 'bundle' extra; the toggle mdsSlide
 * picks solar display (checked, datetype 0) or lunar (unchecked, datetype 1). Date picks from
 * WheelPopupWindow and repeat picks from SelectPopupWindow update solarDate, currentDate and
 * prompttype, which the confirm button posts as an 'update' request on a worker thread with name,
 * type and mid. Replies come back to handler or delHandler on the main thread, which parse the
 * JSON and finish with a result code for the caller.
 */
package com.galsato.sweetheart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MemDaySetActivity extends BaseActivity {

	private SharedPreferences sp;

	RelativeLayout mdsTitle;
	EditText mdsTitleEdit;
	ToggleButton mdsSlide;
	RelativeLayout mdsDate;
	TextView mdsDateContent;
	RelativeLayout mdsAlert;
	private SelectPopupWindow pop;
	private WheelPopupWindow wheelPop;
	Button mdsComfirm;
	TextView mdsCancel;
	/**
	 * Date in solar 'year-month-day' form used for display; the toggle listener re-renders it in
	 * lunar or solar form, and it stays null until a date is loaded or picked.
	 */
	private String currentDate;
	/**
	 * Date sent as memdate; lunar picks are converted to solar before being stored here.
	 */
	private String solarDate;

	private String sessionid;

	private String name;
	/**
	 * 0 for solar, 1 for lunar; taken from the toggle when confirm is pressed.
	 */
	private int datetype = 0;
	/**
	 * Copied from the intent's 'type' extra; 1 marks the fixed 'together since' day.
	 */
	private int type = 0;
	/**
	 * Repeat code sent as promptstatus: 0 none, 2 monthly, 3 yearly, as mapped in the repeat
	 * picker listener.
	 */
	private int prompttype = 0;
	/**
	 * Id of the day being edited; set only from the incoming holder and sent with both update and
	 * delete.
	 */
	private int mid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mem_day_set);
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

	private void init() {
		sp = this.getSharedPreferences("qinglv", Context.MODE_PRIVATE);
		sessionid = sp.getString("SESSIONID", null);

		mdsTitleEdit = (EditText) findViewById(R.id.mds_title_edit);
		mdsSlide = (ToggleButton) findViewById(R.id.mds_date_type);
		mdsDateContent = (TextView) findViewById(R.id.mds_date_content);
		mdsDate = (RelativeLayout) findViewById(R.id.mds_date);
		mdsDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput(v.getWindowToken());
				int wtype;
				// A checked toggle opens the wheel in solar mode (0), unchecked in lunar mode (1);
				// dType keeps that choice for the callback.
				if (mdsSlide.isChecked()) {
					wtype = 0;
				} else {
					wtype = 1;
				}

				final int dType = wtype;

				wheelPop = new WheelPopupWindow(MemDaySetActivity.this, wtype);

				View view = MemDaySetActivity.this
						.findViewById(R.id.mem_main);
				wheelPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

				wheelPop.setOnSelectedListener(new WheelPopupWindow.OnSelectedListener() {

					@Override
					public void onComfirmSelect(String date, String sdate) {
						TextView mdsDateTv = (TextView) MemDaySetActivity.this
								.findViewById(R.id.mds_date_content);
						Log.e("wheelPop", "date:" + date + " ,sdate:" + sdate);

						if (dType == 0) {
							solarDate = date;
							currentDate = solarDate;
						} else {
							// 农历日期（yyyyMMdd）转换为公历
							int iDate = Integer.parseInt(sdate);
							// sdate arrives as yyyyMMdd digits, e.g. 20150612 gives year
							// 20150612/10000=2015, month (20150612%10000)/100=6 and day 12; the
							// solar result is joined from plain ints, so it carries no zero
							// padding.
							int iYear = iDate / 10000;
							int iMonth = (iDate % 10000) / 100;
							int iDay = iDate % 100;

							DateInfo info = new DateInfo();
							info.year = iYear;
							info.month = iMonth;
							info.day = iDay;

							DateInfo solarInfo = SolarTool.toSolar(info);
							solarDate = solarInfo.year + "-" + solarInfo.month + "-" + solarInfo.day;


							currentDate = solarDate;
						}

						// The label shows the picker's display text, while currentDate holds the
						// solar form the toggle listener needs.
						mdsDateTv.setText(date);
					}
				});
			}
		});
		mdsAlert = (RelativeLayout) findViewById(R.id.mds_alert);
		mdsAlert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput(v.getWindowToken());
				pop = new SelectPopupWindow(MemDaySetActivity.this);

				View view = MemDaySetActivity.this
						.findViewById(R.id.mem_main);
				pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

				pop.setOnSelectChangedListener(new SelectPopupWindow.OnSelectChangedListener() {

					@Override
					public void OnSelectChanged(int status) {
						TextView alert = (TextView) MemDaySetActivity.this
								.findViewById(R.id.mds_alert_type);
						String alertText = null;
						
						// Picker positions map to stored codes by skipping 1: 0 stays 0, 1 becomes
						// 2 (monthly), 2 becomes 3 (yearly); the same codes are read back when the
						// screen is loaded.
						if (status==0){
							prompttype = status;
						}else{
							prompttype = status+1;
						}
						
						switch (status) {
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
							break;
						}
						alert.setText(alertText);
					}
				});
			}
		});
		mdsComfirm = (Button) findViewById(R.id.mds_comfirm);
		mdsComfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput(v.getWindowToken());
				name = mdsTitleEdit.getText().toString();
				boolean status = mdsSlide.isChecked();

				if (status) {
					datetype = 0;
				} else if (!status) {
					datetype = 1;
				}

				// Nothing is sent without a stored session id.
				if (sessionid != null) {
					// The request runs off the main thread because Android forbids network calls
					// there; results reach the UI only through handler.
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							String url = "https://api.couple-app.example/index.php?mod=couple&act=memday";
							HttpPost hp = new HttpPost(url);
							DefaultHttpClient dhc = new DefaultHttpClient();

							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("method",
									"update"));
							params.add(new BasicNameValuePair("sessionid",
									sessionid));
							params.add(new BasicNameValuePair("name", name));
							params.add(new BasicNameValuePair("memdate",
									solarDate));
							params.add(new BasicNameValuePair("type", "" + type));
							params.add(new BasicNameValuePair("promptstatus",
									"" + prompttype));
							params.add(new BasicNameValuePair("datetype", ""
									+ datetype));
							params.add(new BasicNameValuePair("mid", "" + mid));

							Log.i("update memdate", "mid = " + mid + ",name=");

							try {
								// The form is encoded as UTF-8 so a Chinese name is sent intact.
								hp.setEntity(new UrlEncodedFormEntity(params,
										HTTP.UTF_8));
								HttpResponse hr = dhc.execute(hp);
								if (hr.getStatusLine().getStatusCode() == 200) {
									String str = EntityUtils.toString(hr
											.getEntity());
									Log.i("insert call back data", str);

									// The body is handed to handler on the main thread for
									// parsing; a non-200 status or one of the caught exceptions
									// instead posts the failure toast.
									Message message = handler.obtainMessage(1,
											str);
									handler.sendMessage(message);
								} else {
									showSaveFailed();
								}
							} catch (UnsupportedEncodingException e) {
								showSaveFailed();
								e.printStackTrace();
							} catch (ClientProtocolException e) {
								showSaveFailed();
								e.printStackTrace();
							} catch (IOException e) {
								showSaveFailed();
								e.printStackTrace();
							}
						}
					});
					thread.start();
				}
			}
		});
		mdsCancel = (TextView) findViewById(R.id.mds_cancel);
		
		// The cancel text becomes a delete action; for type 1 it is hidden again below.
		mdsCancel.setText("删除");
		mdsCancel.setVisibility(View.VISIBLE);
		
		mdsCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput(v.getWindowToken());
				AlertDialog dialog = new AlertDialog.Builder(
						MemDaySetActivity.this).setTitle("删除纪念日")
						.setMessage("确定删除纪念日？")
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								Thread thread = new Thread(new Runnable() {

									@Override
									public void run() {
										String url = "https://api.couple-app.example/index.php?mod=couple&act=memday";
										HttpPost hp = new HttpPost(url);
										DefaultHttpClient dhc = new DefaultHttpClient();

										List<NameValuePair> params = new ArrayList<NameValuePair>();
										params.add(new BasicNameValuePair(
												"method", "del"));
										params.add(new BasicNameValuePair(
												"sessionid", sessionid));
										params.add(new BasicNameValuePair(
												"mid", "" + mid));

										try {
											hp.setEntity(new UrlEncodedFormEntity(
													params, HTTP.UTF_8));
											HttpResponse hr = dhc.execute(hp);
											if (hr.getStatusLine()
													.getStatusCode() == 200) {
												String str = EntityUtils
														.toString(hr
																.getEntity());
												Log.i("insert call back data",
														str);

												// delHandler finishes the screen with
												// RESULT_CODE_DEL when the reply's ret is 0.
												Message message = delHandler
														.obtainMessage(1, str);
												delHandler.sendMessage(message);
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
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
				dialog.show();
			}
		});

		RelativeLayout back = (RelativeLayout) findViewById(R.id.mds_back_layout);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput(v.getWindowToken());
				finish();
			}
		});

		Intent intent = this.getIntent();
		if (intent != null) {
			// This local type shadows the field; it is copied into this.type only when a bundle is
			// present.
			int type = intent.getIntExtra("type", 0);

			Bundle b = intent.getBundleExtra("bundle");
			if (b != null) {
				// Type 1 is the fixed 'we have been in love' day: its title is made unfocusable
				// and its repeat and delete controls are hidden; the preset text is replaced by
				// the holder's name a few lines below.
				if (type == 1) {
					mdsTitleEdit.setText("我们已经相爱");
					mdsTitleEdit.setFocusable(false);
					mdsAlert.setVisibility(View.GONE);
					mdsCancel.setVisibility(View.GONE);
				}
				this.type = type;
				MemListHolder holder = (MemListHolder) b.get("memdata");
				mid = holder.getId();
				prompttype = holder.getPromptType();
				name = holder.getName();
				String memdate = holder.getMemDate();
				currentDate = memdate;

				Log.i("Memdayset", memdate);

				solarDate = memdate;
				datetype = holder.getDateType();

				mdsTitleEdit.setText(name);
				TextView alert = (TextView) this
						.findViewById(R.id.mds_alert_type);
				String alertContent = "不重复";
				// Codes 2 and 3 map to monthly and yearly; any other value, including 0, shows no
				// repeat.
				switch (prompttype) {
				case 2:
					alertContent = "每月重复";
					break;
				case 3:
					alertContent = "每年重复";
					break;
				}
				alert.setText(alertContent);
				// memdate is parsed as 'year-month-day'; for a lunar day it is split, e.g.
				// '2015-6-12' into 2015, 6 and 12, and LunarTool.oneDay gives the text shown.
				if (datetype == 0) {
					mdsDateContent.setText(memdate);
					mdsSlide.setChecked(true);

				} else {
					String dateArray[] = memdate.split("-");
					int iYear = Integer.parseInt(dateArray[0]);
					int iMonth = Integer.parseInt(dateArray[1]);
					int iDay = Integer.parseInt(dateArray[2]);

					String str = LunarTool.oneDay(iYear, iMonth, iDay);
					mdsDateContent.setText(str);
					mdsSlide.setChecked(false);
				}
			}
		}

		// The listener is attached after loading, so the setChecked calls above do not fire it;
		// switching later only re-renders currentDate, and datetype follows the toggle when
		// confirm is pressed.
		mdsSlide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					if (currentDate != null) {
						mdsDateContent.setText(currentDate);
					}
				} else {
					if (currentDate != null) {
						String dateArray[] = currentDate.split("-");
						int iYear = Integer.parseInt(dateArray[0]);
						int iMonth = Integer.parseInt(dateArray[1]);
						int iDay = Integer.parseInt(dateArray[2]);

						String str = LunarTool.oneDay(iYear, iMonth, iDay);
						LunarTool.numericDay(iYear, iMonth, iDay);
						mdsDateContent.setText(str);
					}
				}

			}
		});
	}

	/**
	 * Runs on the main thread for update replies and also carries showSaveFailed's posted toast.
	 * ret 0 rebuilds a MemListHolder from the reply body, keeping the locally typed name, and
	 * returns it under RESULT_CODE_UPDATE; ret 510 means the session expired and only shows a
	 * toast; other codes are ignored.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String str = msg.obj.toString();
			try {
				JSONObject json = new JSONObject(str);
				int ret = json.getInt("ret");
				switch (ret) {
				case 0:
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
					holder.setName(name);

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The caller reads the holder from the extra 'holder', then the key 'bundle'
					// inside it.
					bundle.putSerializable("bundle", holder);
					intent.putExtra("holder", bundle);
					MemDaySetActivity.this.setResult(CommemorationActivity.RESULT_CODE_UPDATE, intent);
					MemDaySetActivity.this.finish();

					break;

				case 510:
					showToast("登陆状态过期，请重新登陆");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	final Handler delHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply whose ret is not 0 leaves the screen open.
			String str = msg.obj.toString();
			try {
				JSONObject json = new JSONObject(str);
				int ret = json.getInt("ret");
				if (ret == 0) {

					Intent intent = new Intent();
					MemDaySetActivity.this.setResult(CommemorationActivity.RESULT_CODE_DEL, intent);
					MemDaySetActivity.this.finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Called on the main thread, directly from the handler or through showSaveFailed's post.
	 */
	private void showToast(String str) {
		Toast.makeText(MemDaySetActivity.this, str, Toast.LENGTH_SHORT).show();
	}

	/** Tells, from the save's worker thread, that the save failed (no answer, or not 200). */
	private void showSaveFailed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showToast("网络连接失败，请检查您的网络");
			}
		});
	}

	/**
	 * Null tokens are skipped; HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Spells a year digit by digit with the numerals in ChineseNumber, e.g. 2015 gives thous 2,
	 * hund 0, ten 1, num 5, each used as an index into the table.
	 */
	class ChineseNumYear {
		int iYear;

		String[] ChineseNumber = { "零", "一", "二", "三", "四", "五", "六", "七", "八",
				"九" };

		public ChineseNumYear() {
			iYear = 1981;
		}

		public ChineseNumYear(int iYear) {
			// Years outside 1902 to 2049 fall back to 1981, which keeps the value at four digits
			// so thous stays within the table.
			if (iYear < 2050 && iYear > 1901) {
				this.iYear = iYear;
			} else {
				this.iYear = 1981;
			}
		}

		public String toString() {
			int thous = iYear / 1000;
			int hund = (iYear % 1000) / 100;
			int ten = (iYear % 100) / 10;
			int num = iYear % 10;

			String result = ChineseNumber[thous] + ChineseNumber[hund]
					+ ChineseNumber[ten] + ChineseNumber[num];
			return result;
		}
	}
}
