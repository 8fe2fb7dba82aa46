/*
 * Checks the three password fields locally, then hands old and new to ProfileEditActivity.post,
 * which blocks the save button until the reply; saved() runs only on ret 0.
 */
package com.galsato.sweetheart;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import org.apache.http.message.BasicNameValuePair;

/**
 * Changes the login password (old, new, new again): sent as updateBInfo method=password; on
 * success result 100 (AccountSettingActivity then logs out).
 */
public class ResetPasswordActivity extends ProfileEditActivity {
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
				String oldGot = oldPassword.getText().toString();
				String newGot = newPassword.getText().toString();
				// The repeat field is not checked for emptiness on its own: once the new password
				// is non-empty, the equality test below catches an empty repeat.
				if(oldGot.equals("") || newGot.equals("")){
					showToast("密码不能为空");
					return;
				}
				if(!newGot.equals(repeatPassword.getText().toString())){
					showToast("两次输入的新密码不一致");
					return;
				}
				// The values are sent untrimmed, so leading or trailing spaces count as part of
				// the password.
				post("ResetPassword", save, "password", new BasicNameValuePair("oldpassword", oldGot),
						new BasicNameValuePair("password", newGot));
			}
		});
		findViewById(R.id.rpw_back_layout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ResetPasswordActivity.this.finish();
			}
		});
	}

	@Override
	void saved() {
		// Result 100 with no data is the only signal the caller gets; nothing is written locally
		// here.
		setResult(100);
		finish();
	}
}
