/*
 * Prefills the nickname from the intent, rejects an empty trimmed text, and sends it through
 * ProfileEditActivity.post; saved() then stores and returns that same value.
 */
package com.galsato.sweetheart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import org.apache.http.message.BasicNameValuePair;

/**
 * Edits the nickname (extra "nick"): sent as updateBInfo method=nick, then stored as "qinglv"
 * SelfNick and returned (result 100, extra "nick").
 */
public class SingleEditActivity extends ProfileEditActivity {
	private EditText edit;
	private View comfirm;
	/**
	 * Holds the text as sent, so saved() stores what the server accepted rather than what the
	 * field shows later.
	 */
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
				// Trimmed first, so text made only of spaces counts as empty and is refused.
				nick = edit.getText().toString().trim();
				if(nick.equals("")){
					showToast("昵称不能为空");
					return;
				}
				// post disables comfirm until the reply arrives, so a second send cannot replace
				// nick while one is pending.
				post("SingleEdit", comfirm, "nick", new BasicNameValuePair("nick", nick));
			}
		});
		findViewById(R.id.sie_back_layout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SingleEditActivity.this.finish();
			}
		});
	}

	@Override
	void saved() {
		SharedPreferences.Editor editor = getSharedPreferences("qinglv", MODE_PRIVATE).edit();
		editor.putString("SelfNick", nick);
		editor.commit();
		Intent intent = new Intent();
		intent.putExtra("nick", nick);
		setResult(100, intent);
		finish();
	}
}
