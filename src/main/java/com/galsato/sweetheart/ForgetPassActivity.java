/*
 * Requests a password-reset email: it pre-fills the address from the intent extra "email", checks
 * it against a regex and posts it to the server on a worker thread. A 200 reply body goes to
 * handler, while non-200 statuses and exceptions send a ready-made message text to errorHandler.
 * Both handlers restore the button's label and clickability, so the button stays disabled until
 * one of them runs. Either back control opens LoginActivity and finishes this screen.
 */
package com.galsato.sweetheart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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

public class ForgetPassActivity extends BaseActivity{
	private EditText email;
	private Button findPass;
	private ImageButton back;
	private TextView back_tv;
	private ProgressDialog dialog;
	/**
	 * May be null when the caller passes no "email" extra, in which case the field starts empty.
	 */
	private String emailToSend;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.forgetpass);
		init();
	}
	
	private void showToast(String str){
		Log.i("toast text", str);
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}
	
	private void init(){
		emailToSend = this.getIntent().getStringExtra("email");
		email = (EditText)this.findViewById(R.id.f_email_et);
		email.setText(emailToSend);
		findPass = (Button)this.findViewById(R.id.f_findpass_btn);
		findPass.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final String emailGot = email.getText().toString();
				String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
				// The empty case is tested first so it gets its own toast rather than the format
				// error.
				if(emailGot.equals("")){
					showToast("邮箱地址不能为空");
				}else{
					if(emailGot.matches(EMAIL_REGEX)){
						//网络访问开始
						findPass.setClickable(false);
						Thread thread = new Thread(new Runnable(){
							@Override
							public void run() {
								String url = "https://www.app.example/index.php?mod=couple&act=forgetPassword";
								HttpPost hp = new HttpPost(url);
								DefaultHttpClient dhc = new DefaultHttpClient();
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								
								params.add(new BasicNameValuePair("email", emailGot));
								
								Log.e("Send Data", "email:"+emailGot);
								try {
									hp.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
									HttpResponse hr = dhc.execute(hp);
									// On 200 the body goes to handler as message 1; otherwise
									// errorHandler gets a text with the status code appended.
									if(hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
										String str = EntityUtils.toString(hr.getEntity());
										Message message = handler.obtainMessage(1,str);
										handler.sendMessage(message);
										
									}else{
										String content = "网络连接失败，请检查您的网络  "+hr.getStatusLine().getStatusCode();
										Message message = errorHandler.obtainMessage(-2,content);
										errorHandler.sendMessage(message);
									}
								} catch (UnsupportedEncodingException e) {
									findPass.setText("找回密码");
									String content = "网络连接失败，请检查您的网络 ";
									Message message = errorHandler.obtainMessage(-2,content);
									errorHandler.sendMessage(message);
									e.printStackTrace();
								} catch (ClientProtocolException e) {
									String content = "网络连接失败，请检查您的网络  ";
									Message message = errorHandler.obtainMessage(-2,content);
									errorHandler.sendMessage(message);
									e.printStackTrace();
								} catch (IOException e) {
									String content = "网络连接失败，请检查您的网络  ";
									Message message = errorHandler.obtainMessage(-2,content);
									errorHandler.sendMessage(message);
									e.printStackTrace();
								} finally {
									// Runs on every path, so the client's connections are released
									// after success, error status or exception.
									dhc.getConnectionManager().shutdown();
								}
							}
						});
						thread.start();
						// Runs on the main thread right after the worker starts, showing a sending
						// label until a handler resets it.
						findPass.setText("邮件发送中");
					}else{
						showToast("邮箱格式不对，请重新输入");
					}
				}
			}
		});
		
		back = (ImageButton)this.findViewById(R.id.f_back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the login screen explicitly and finishes, rather than only finishing.
				Intent intent = new Intent();
				intent.setClass(ForgetPassActivity.this, LoginActivity.class);
				ForgetPassActivity.this.startActivity(intent);
				ForgetPassActivity.this.finish();
			}
			
		});
		
		back_tv = (TextView)this.findViewById(R.id.f_back_tv);
		back_tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ForgetPassActivity.this, LoginActivity.class);
				ForgetPassActivity.this.startActivity(intent);
				ForgetPassActivity.this.finish();
			}
			
		});
	}
	
	/**
	 * The button is reset before parsing, so any 200 reply re-enables it. ret 0 shows the success
	 * toast, 999 shows the server's "msg" if present, and any other ret or a missing ret shows
	 * nothing.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String str = msg.obj.toString();
			Log.e("JSON String", str);
			findPass.setText("找回密码");
			findPass.setClickable(true);
			try {
				JSONObject json = new JSONObject(str);
				if(json.has("ret")){
					int ret = json.getInt("ret");
					if(ret == 0){
						showToast("邮件已发送，请自行登陆邮箱重置密码");
					}else if(ret == 999){
						if(json.has("msg")){
							String msg_error = json.getString("msg");
							showToast(msg_error);
						}
					}
				}
			} catch (JSONException e) {
				showToast("网络连接失败，请检查您的网络");
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * Receives a ready-made message text from the worker and shows it after restoring the button.
	 */
	final Handler errorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			findPass.setText("找回密码");
			findPass.setClickable(true);
			String str = msg.obj.toString();
			showToast(str);
		}
	};
	

}
