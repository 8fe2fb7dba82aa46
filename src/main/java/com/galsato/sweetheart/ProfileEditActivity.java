package com.galsato.sweetheart;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account screen that saves by updateBInfo (SingleEditActivity, SetSexActivity, ResetPasswordActivity):
 * its button waits for the answer; on ret 0 saved() keeps the value and closes, else the server's msg shows.
 */
abstract class ProfileEditActivity extends BaseActivity {
	private String tag;
	private View button;

	void showToast(String str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/** Sends updateBInfo with the method and its values; the answer is logged under tag. */
	void post(String tag, View button, String method, NameValuePair... values){
		this.tag = tag;
		this.button = button;
		button.setClickable(false);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sessionid", getSharedPreferences("qinglv", MODE_PRIVATE).getString("SESSIONID", null)));
		params.add(new BasicNameValuePair("method", method));
		for(NameValuePair value : values){
			params.add(value);
		}
		FormPost.send("https://api.couple-app.example/index.php?mod=couple&act=updateBInfo", params, handler, handler);
	}

	/** The server took the new value (ret 0). */
	abstract void saved();

	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String str = msg.obj.toString();
			Log.e(tag, str);
			button.setClickable(true);
			if(msg.what != 1){
				showToast(str);
				return;
			}
			try {
				JSONObject json = new JSONObject(str);
				if(json.getInt("ret") == 0){
					saved();
				}else{
					showToast(json.optString("msg", "修改失败"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
