/*
 * Shows whom the invitation went to, read from qinglv, and posts cancel or checklogin through
 * PairingActivity.post; a reply with ret 0 is stored and the flow restarts at Welcome.
 */
package com.galsato.sweetheart;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Status "2": I invited someone and wait for the answer. Cancel the invitation, or check for the answer.
 */
public class WaitAcceptActivity extends PairingActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.wait_accept);
		TextView content = (TextView)this.findViewById(R.id.wa_content_tv);
		// sp is set in PairingActivity.onCreate, so super.onCreate must run before this line.
		content.setText("已向 " + sp.getString("OpNick", "") + "（" + sp.getString("OpEmail", "") + "）发出邀请，等待TA的回应");
		this.findViewById(R.id.wa_cancel_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				post("cancel");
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
