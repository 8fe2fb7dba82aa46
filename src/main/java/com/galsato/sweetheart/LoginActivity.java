/*
 * One screen serves both login and registration, chosen once from an Intent extra. A tap validates
 * the fields, disables the button and posts through FormPost. The button stays disabled until
 * handler (HTTP 200 body) or errorHandler (failure text) runs, and both re-enable it. On ret 0 the
 * session and the raw response are stored, and Welcome is started in a cleared task.
 */
package com.galsato.sweetheart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login form, and with extra method "register" the register form (nickname too). On success the
 * session and the account (base_info) are stored and Welcome routes by them.
 */
public class LoginActivity extends BaseActivity{
	private EditText email;
	private EditText nickname;
	private EditText password;
	private Button login;
	private boolean isRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.login);
		init();
	}

	private void showToast(String str){
		Log.i("toast text", str);
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	private void init(){
		// Comparing with equals on the literal means a missing extra (null) selects login mode.
		isRegister = "register".equals(this.getIntent().getStringExtra("method"));
		email = (EditText)this.findViewById(R.id.l_email_et);
		nickname = (EditText)this.findViewById(R.id.l_nickname_et);
		password = (EditText)this.findViewById(R.id.l_password_et);
		login = (Button)this.findViewById(R.id.l_login_btn);
		TextView title = (TextView)this.findViewById(R.id.l_title);
		if(isRegister){
			title.setText(R.string.register);
			login.setText(R.string.register);
		}else{
			// Login mode hides the nickname field and its divider.
			nickname.setVisibility(View.GONE);
			this.findViewById(R.id.mid_line).setVisibility(View.GONE);
		}

		login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final String emailGot = email.getText().toString();
				final String nickGot = nickname.getText().toString();
				final String passGot = password.getText().toString();
				// The nickname is required only when registering. Whitespace-only input passes
				// this check.
				if(emailGot.equals("") || passGot.equals("") || (isRegister && nickGot.equals(""))){
					showToast("请填写完整");
					return;
				}
				// Blocking further taps prevents duplicate posts while the request is in flight.
				login.setClickable(false);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("method", isRegister ? "register" : "login"));
				params.add(new BasicNameValuePair("email", emailGot));
				params.add(new BasicNameValuePair("password", passGot));
				if(isRegister){
					params.add(new BasicNameValuePair("nick", nickGot));
				}
				// Both modes post to the same endpoint, and the "method" parameter tells them
				// apart.
				FormPost.send("https://api.couple-app.example/index.php?mod=couple&act=register", params, handler, errorHandler);
			}
		});

		this.findViewById(R.id.l_forgetpass).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ForgetPassActivity.class);
				// The typed e-mail is passed on to prefill the next screen, even when it is empty.
				intent.putExtra("email", email.getText().toString());
				startActivity(intent);
			}
		});

		this.findViewById(R.id.l_back_layout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});
	}

	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String str = msg.obj.toString();
			Log.e("JSON String", str);
			login.setClickable(true);
			try {
				JSONObject json = new JSONObject(str);
				// When ret is nonzero, the server's msg is shown if present; otherwise nothing is
				// shown. A parse error is only logged.
				if(json.getInt("ret") == 0){
					// "qinglv" is not cleared: IndexActivity may have set IsResetPassword before.
					SharedPreferences.Editor edit = getSharedPreferences("qinglv", MODE_PRIVATE).edit();
					edit.putString("SESSIONID", json.getString("sessionid"));
					// The whole response string is kept as base_info.
					edit.putString("base_info", str);
					edit.commit();
					// Welcome stores the profile keys and opens the screen of the status.
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, Welcome.class);
					// Clearing the task removes this screen from the back stack, so Back does not
					// return to the form.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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

	final Handler errorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Failures also re-enable the button, so the user can retry.
			login.setClickable(true);
			showToast(msg.obj.toString());
		}
	};
}
