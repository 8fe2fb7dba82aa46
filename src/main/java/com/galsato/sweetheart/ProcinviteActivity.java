/*
 * Shows the inviter's nickname from the intent and answers the invitation: each button posts its
 * method through PairingActivity.post. That method's handler stores the reply and reopens Welcome
 * when ret is 0; otherwise it shows the server's msg.
 */
package com.galsato.sweetheart;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Status "3": someone invited me (extra invite_nick). Accept (we become a couple) or refuse.
 */
public class ProcinviteActivity extends PairingActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.procinvite);
		TextView name = (TextView)this.findViewById(R.id.pi_name);
		name.setText(this.getIntent().getStringExtra("invite_nick"));
		this.findViewById(R.id.pi_accept).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				post("accept");
			}
		});
		this.findViewById(R.id.pi_confuse).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				post("refuse");
			}
		});
	}
}
