/*
 * Checks the user's current gesture password before allowing it to be changed. The drawn pattern
 * is hashed with Md5Utils and compared with the hash stored in "qinglvstorage" under
 * "pwd_password" plus the user's SelfId. On a match, SetPwdActivity opens and this screen closes;
 * on a mismatch, the pattern view shows an error.
 */
package com.galsato.sweetheart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsato.tools.locuspass.LocusPassWordView;
import com.galsato.tools.locuspass.LocusPassWordView.OnCompleteListener;
import com.galsato.tools.widget.Md5Utils;

public class OldPwdActivity extends BaseActivity{
private LocusPassWordView mPwdView;
@Override
public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_pwd_layout);
        
        mPwdView = (LocusPassWordView) findViewById(R.id.mPassWordView);
        mPwdView.setOnCompleteListener(new OnCompleteListener() {
			
			@Override
			public void onComplete(String mPassword) {
				Log.i("PWD","pwd drawn");
				SharedPreferences sph = getSharedPreferences("qinglvstorage",MODE_PRIVATE);
				// SelfId defaults to 0, so with no stored id the key becomes "pwd_password0".
				int userid = getSharedPreferences("qinglv",MODE_PRIVATE).getInt("SelfId",0);
				sph.edit();
				String pwd = sph.getString("pwd_password"+userid, "");
				
				boolean finished = false;
				Md5Utils md5 = new Md5Utils();
				// With no stored password, a drawn pattern neither shows an error nor moves on.
				if(pwd.length() == 0){
					finished = false;
				}else{
					// The hash must be built with the same empty second argument used when the
					// password was stored, or no pattern will ever match.
					String encodedPwd = md5.toMd5(mPassword,"");
					if(encodedPwd.equals(pwd)){
						finished = true;
					}else{
						mPwdView.markError();
					}
				}	
				if(finished){
					Intent intent = new Intent();
					intent.setClass(OldPwdActivity.this, SetPwdActivity.class);
					startActivity(intent);
					OldPwdActivity.this.finish();
				}
			}
		});
        RelativeLayout backlayout = (RelativeLayout)findViewById(R.id.pwd_layout);
        backlayout.setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View arg0) {
				OldPwdActivity.this.finish();
			}
		});
        TextView tv_token = (TextView) findViewById(R.id.multi_tv_token_time_hint);
        tv_token.setText("绘制旧手势密码");
	}
}
