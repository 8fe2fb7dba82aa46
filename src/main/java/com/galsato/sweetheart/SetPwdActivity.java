/*
 * Collects a gesture twice through the LocusPassWordView completion callback, with firstPassword
 * holding the first drawing between calls. A match saves the digest and flags to preferences and
 * closes the screen. A mismatch clears the first drawing, so both drawings must be made again.
 */
package com.galsato.sweetheart;

import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsato.tools.locuspass.LocusPassWordView;
import com.galsato.tools.locuspass.LocusPassWordView.OnCompleteListener;
import com.galsato.tools.widget.Md5Utils;

/**
 * Sets the gesture password: drawn once, then again to confirm; the two must match. Stores its
 * Md5Utils digest under "qinglvstorage" pwd_password<SelfId> and turns the lock on (IsPwdOn<SelfId>).
 */
public class SetPwdActivity extends BaseActivity{
	private LocusPassWordView mPwdView;
	private TextView tv_token;
	/**
	 * null means the next completed gesture is the first drawing; it is set after that drawing and
	 * cleared on a mismatch.
	 */
	private String firstPassword = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_pwd_layout);

		tv_token = (TextView) findViewById(R.id.multi_tv_token_time_hint);
		tv_token.setText("绘制新手势密码");
		mPwdView = (LocusPassWordView) findViewById(R.id.mPassWordView);
		mPwdView.setOnCompleteListener(new OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {
				if(firstPassword == null){
					firstPassword = mPassword;
					tv_token.setText("再次绘制以确认");
				}else if(!firstPassword.equals(mPassword)){
					// Resetting here means a mismatch restarts the whole two-step entry, rather
					// than asking for the second drawing again.
					firstPassword = null;
					mPwdView.markError();
					tv_token.setText("两次绘制不一致，请重新绘制");
				}else{
					// The keys carry the user id from qinglv, so each account on the device keeps
					// its own gesture and flag; with no SelfId stored, the keys use 0.
					int userid = getSharedPreferences("qinglv",MODE_PRIVATE).getInt("SelfId",0);
					Editor edit = getSharedPreferences("qinglvstorage",MODE_PRIVATE).edit();
					edit.putString("pwd_password"+userid, new Md5Utils().toMd5(mPassword,""));
					edit.putBoolean("IsPwdOn"+userid, true);
					edit.putBoolean("IsInner", true);
					edit.commit();
					Toast.makeText(SetPwdActivity.this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
					SetPwdActivity.this.finish();
				}
			}
		});
		RelativeLayout backlayout = (RelativeLayout)findViewById(R.id.pwd_layout);
		backlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaving here saves nothing, even after a first drawing.
				SetPwdActivity.this.finish();
			}
		});
	}
}
