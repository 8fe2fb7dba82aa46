package com.galsato.sweetheart;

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
 * Changes the login password (old, new, new again): sent as updateBInfo method=password; on
 * success result 100 (AccountSettingActivity then logs out).
 */
public class ResetPasswordActivity extends BaseActivity {
	private EditText oldPassword;
	private EditText newPassword;
	private EditText repeatPassword;
	private View save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_password);
		oldPassword = (EditText)findViewById(R.id.rpw_old_password);
		newPassword = (EditText)findViewById(R.id.rpw_new_password);
		repeatPassword = (EditText)findViewById(R.id.rpw_repeat_password);
		save = findViewById(R.id.rpw_save);
		save.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final String oldGot = oldPassword.getText().toString();
				final String newGot = newPassword.getText().toString();
				if(oldGot.equals("") || newGot.equals("")){
					showToast("密码不能为空");
					return;
				}
				if(!newGot.equals(repeatPassword.getText().toString())){
					showToast("两次输入的新密码不一致");
					return;
				}
				save.setClickable(false);
				final String sessionid = getSharedPreferences("qinglv", MODE_PRIVATE).getString("SESSIONID", null);
				Thread thread = new Thread(new Runnable(){
					@Override
					public void run() {
						String url = "http://api.couple-app.example/index.php?mod=couple&act=updateBInfo";
						HttpPost hp = new HttpPost(url);
						DefaultHttpClient dhc = new DefaultHttpClient();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("sessionid", sessionid));
						params.add(new BasicNameValuePair("method", "password"));
						params.add(new BasicNameValuePair("oldpassword", oldGot));
						params.add(new BasicNameValuePair("password", newGot));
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
		findViewById(R.id.rpw_back_layout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ResetPasswordActivity.this.finish();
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
			Log.e("ResetPassword", str);
			save.setClickable(true);
			if(msg.what != 1){
				showToast(str);
				return;
			}
			try {
				JSONObject json = new JSONObject(str);
				if(json.getInt("ret") == 0){
					setResult(100);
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
