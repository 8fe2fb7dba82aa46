package com.galsato.sweetheart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pairing screen (InviteActivity, WaitAcceptActivity, ProcinviteActivity): its buttons send act=register
 * with a method.
 */
abstract class PairingActivity extends BaseActivity{
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("qinglv", MODE_PRIVATE);
	}

	void showToast(String str){
		Log.i("toast text", str);
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	/** Sends act=register with the method (and its values); the answer goes to handler. */
	void post(String method, NameValuePair... values){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sessionid", sp.getString("SESSIONID", null)));
		params.add(new BasicNameValuePair("method", method));
		for(NameValuePair value : values){
			params.add(value);
		}
		FormPost.send("https://api.couple-app.example/index.php?mod=couple&act=register", params, handler, handler);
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
					intent.setClass(PairingActivity.this, Welcome.class);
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
