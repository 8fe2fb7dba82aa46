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
 * Edits the nickname (extra "nick"): sent as updateBInfo method=nick, then stored as "qinglv"
 * SelfNick and returned (result 100, extra "nick").
 */
public class SingleEditActivity extends BaseActivity {
	private EditText edit;
	private View comfirm;
	private String nick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.single_info_edit);
		edit = (EditText)findViewById(R.id.sie_et);
		edit.setText(getIntent().getStringExtra("nick"));
		comfirm = findViewById(R.id.sie_comfirm);
		comfirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				nick = edit.getText().toString().trim();
				if(nick.equals("")){
					showToast("昵称不能为空");
					return;
				}
				comfirm.setClickable(false);
				final String sessionid = getSharedPreferences("qinglv", MODE_PRIVATE).getString("SESSIONID", null);
				Thread thread = new Thread(new Runnable(){
					@Override
					public void run() {
						String url = "http://api.couple-app.example/index.php?mod=couple&act=updateBInfo";
						HttpPost hp = new HttpPost(url);
						DefaultHttpClient dhc = new DefaultHttpClient();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("sessionid", sessionid));
						params.add(new BasicNameValuePair("method", "nick"));
						params.add(new BasicNameValuePair("nick", nick));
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
		});
		findViewById(R.id.sie_back_layout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SingleEditActivity.this.finish();
			}
		});
	}

	private void showToast(String str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String str = msg.obj.toString();
			Log.e("SingleEdit", str);
			comfirm.setClickable(true);
			if(msg.what != 1){
				showToast(str);
				return;
			}
			try {
				JSONObject json = new JSONObject(str);
				if(json.getInt("ret") == 0){
					SharedPreferences.Editor editor = getSharedPreferences("qinglv", MODE_PRIVATE).edit();
					editor.putString("SelfNick", nick);
					editor.commit();
					Intent intent = new Intent();
					intent.putExtra("nick", nick);
					setResult(100, intent);
					finish();
				}else{
					showToast(json.optString("msg", "修改失败"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
