package com.galsato.sweetheart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status "0", no partner yet: invite one by e-mail, or check whether someone has invited me.
 */
public class InviteActivity extends BaseActivity{
	private EditText email;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.invite);
		sp = getSharedPreferences("qinglv", 0);
		email = (EditText)this.findViewById(R.id.i_email_et);
		this.findViewById(R.id.i_invite_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String emailGot = email.getText().toString();
				if(emailGot.equals("")){
					showToast("邮箱地址不能为空");
				}else{
					post("invite", emailGot);
				}
			}
		});
		this.findViewById(R.id.check_accept_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				post("checklogin", null);
			}
		});
	}

	private void showToast(String str){
		Log.i("toast text", str);
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	/** Sends act=register with the method; the answer goes to handler. */
	private void post(final String method, final String emailGot){
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				String url = "http://api.couple-app.example/index.php?mod=couple&act=register";
				HttpPost hp = new HttpPost(url);
				DefaultHttpClient dhc = new DefaultHttpClient();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sessionid", sp.getString("SESSIONID", null)));
				params.add(new BasicNameValuePair("method", method));
				if(emailGot != null){
					params.add(new BasicNameValuePair("email", emailGot));
				}
				try {
					hp.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpResponse hr = dhc.execute(hp);
					if(hr.getStatusLine().getStatusCode() == 200){
						String str = EntityUtils.toString(hr.getEntity());
						handler.sendMessage(handler.obtainMessage(1,str));
					}else{
						handler.sendMessage(handler.obtainMessage(-2,"网络连接失败，请检查您的网络  "+hr.getStatusLine().getStatusCode()));
					}
				} catch (IOException e) {
					handler.sendMessage(handler.obtainMessage(-2,"网络连接失败，请检查您的网络  "));
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/** A new status goes to Welcome, which routes by it; a refusal shows the server's msg. */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String str = msg.obj.toString();
			if(msg.what != 1){
				showToast(str);
				return;
			}
			Log.e("JSON String", str);
			try {
				JSONObject json = new JSONObject(str);
				if(json.getInt("ret") == 0){
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("base_info", str);
					edit.commit();
					Intent intent = new Intent();
					intent.setClass(InviteActivity.this, Welcome.class);
					startActivity(intent);
					finish();
				}else if(json.has("msg")){
					showToast(json.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
}
