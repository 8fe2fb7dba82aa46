/*
 * Shows the landing screen and opens LoginActivity from either of its two buttons, passing the
 * string extra "method" as "login" or "register"; this screen is not finished, so it stays under
 * the one it opens.
 */
package com.galsato.sweetheart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * The landing screen: log in, or register a new account.
 */
public class MainActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, so this call has
		// to stay above the next line.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_main);
		this.findViewById(R.id.m_login_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openLogin("login");
			}
		});
		this.findViewById(R.id.m_register_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openLogin("register");
			}
		});
	}

	private void openLogin(String method){
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, LoginActivity.class);
		intent.putExtra("method", method);
		startActivity(intent);
	}
}
