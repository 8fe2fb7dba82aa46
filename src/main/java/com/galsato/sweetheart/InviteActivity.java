/*
 * Two buttons each call the inherited post with an action name: "invite" adds the typed e-mail as
 * a parameter, and "checklogin" sends no extra parameters.
 */
package com.galsato.sweetheart;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import org.apache.http.message.BasicNameValuePair;

/**
 * Status "0", no partner yet: invite one by e-mail, or check whether someone has invited me.
 */
public class InviteActivity extends PairingActivity{
	private EditText email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.invite);
		email = (EditText)this.findViewById(R.id.i_email_et);
		this.findViewById(R.id.i_invite_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String emailGot = email.getText().toString();
				// Only an empty field is rejected. Whitespace and malformed addresses are passed
				// on.
				if(emailGot.equals("")){
					showToast("邮箱地址不能为空");
				}else{
					post("invite", new BasicNameValuePair("email", emailGot));
				}
			}
		});
		this.findViewById(R.id.check_accept_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				post("checklogin");
			}
		});
	}
}
