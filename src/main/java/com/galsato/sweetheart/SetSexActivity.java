/*
 * Preselects the stored sex, sends the checked choice through ProfileEditActivity.post, and only
 * after ret 0 writes it locally and returns it; the sex field carries the sent value on to
 * saved().
 */
package com.galsato.sweetheart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import org.apache.http.message.BasicNameValuePair;

/**
 * Sets the sex (0 女, 1 男, 2 未知 while neither is checked): sent as updateBInfo method=sex, then
 * stored as "qinglv" SelfSex and returned (result 100, extra "value").
 */
public class SetSexActivity extends ProfileEditActivity {
	private RadioGroup sexGroup;
	private View save;
	private int sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_sex);
		sexGroup = (RadioGroup)findViewById(R.id.ss_sex_rg);
		// A stored 2, which is also the default when nothing is stored, matches no case, so no
		// button is checked.
		switch(getSharedPreferences("qinglv", MODE_PRIVATE).getInt("SelfSex", 2)){
		case 0:
			sexGroup.check(R.id.ss_sex_female);
			break;
		case 1:
			sexGroup.check(R.id.ss_sex_male);
			break;
		}
		save = findViewById(R.id.ss_save);
		save.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Read at click time; with no button checked, the default branch sends 2.
				switch(sexGroup.getCheckedRadioButtonId()){
				case R.id.ss_sex_female:
					sex = 0;
					break;
				case R.id.ss_sex_male:
					sex = 1;
					break;
				default:
					sex = 2;
				}
				post("SetSex", save, "sex", new BasicNameValuePair("sex", String.valueOf(sex)));
			}
		});
		findViewById(R.id.ss_back_layout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SetSexActivity.this.finish();
			}
		});
	}

	@Override
	void saved() {
		SharedPreferences.Editor editor = getSharedPreferences("qinglv", MODE_PRIVATE).edit();
		// Written only in saved(), so the local value changes only after the server accepted it.
		editor.putInt("SelfSex", sex);
		editor.commit();
		Intent intent = new Intent();
		intent.putExtra("value", sex);
		setResult(100, intent);
		finish();
	}
}
