package com.galsato.sweetheart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.galsato.thirdParty.albumViewer.AlbumViewerActivity;
import com.galsato.tools.AppConfig;
import com.galsato.tools.CompressImage;
import com.galsato.tools.ImageFileCache;
import com.galsato.util.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the avatar (extra "icon", the current URL): a photo from the camera or the album is
 * shrunk, uploaded (uploadTalkImage) and its URL sent as updateBInfo method=icon, then stored as
 * "qinglv" SelfIcon and returned (result 100, extra "icon").
 */
public class HeadshowSettingActivity extends BaseActivity {
	private static final int TAKE_PHOTO = 1;
	private static final int SELECT_PIC = 2;
	private ImageView headshow;
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.headshow_setting);
		photo = new File(AppConfig.getImgDirectory(), "headshow.jpg");
		headshow = (ImageView)findViewById(R.id.hs_headshow);
		String icon = getIntent().getStringExtra("icon");
		if(icon != null && !icon.equals("")){
			// AccountSettingActivity has cached it on the SD card
			headshow.setImageBitmap(new ImageFileCache().getImage(icon, true));
		}
		findViewById(R.id.hs_take_photo).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				photo.getParentFile().mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
				startActivityForResult(intent, TAKE_PHOTO);
			}
		});
		findViewById(R.id.hs_select_pic).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HeadshowSettingActivity.this, AlbumViewerActivity.class);
				intent.putExtra("usefor", "headerImage");
				startActivityForResult(intent, SELECT_PIC);
			}
		});
		findViewById(R.id.hs_back_layout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				HeadshowSettingActivity.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != RESULT_OK){
			return;
		}
		// back from the camera or the album: the lock is not asked again
		SharedPreferences.Editor edit = getSharedPreferences("qinglvstorage", 0).edit();
		edit.putBoolean("IsInner", true);
		edit.commit();
		// the album picker gives back the picked file's path
		String path = requestCode == SELECT_PIC ? data.getStringExtra("paths") : photo.getAbsolutePath();
		Bitmap bmp = new CompressImage().getImage(path);
		if(bmp == null){
			showToast("图片读取失败");
			return;
		}
		headshow.setImageBitmap(bmp);
		final String uploadFile = new CompressImage().WriteToFile("headshow_c.jpg", bmp);
		final SharedPreferences sp = getSharedPreferences("qinglv", MODE_PRIVATE);
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				String sessionid = sp.getString("SESSIONID", null);
				String str = Constants.uploadFile("http://api.couple-app.example/index.php?mod=couple&act=uploadTalkImage",
						uploadFile, sessionid, sp.getInt("QLUSERID", 0));
				try {
					JSONObject json = new JSONObject(str);
					if(json.getInt("ret") != 0){
						handler.sendMessage(handler.obtainMessage(-2, "头像上传失败"));
						return;
					}
					String url = "http://api.couple-app.example/index.php?mod=couple&act=updateBInfo";
					HttpPost hp = new HttpPost(url);
					DefaultHttpClient dhc = new DefaultHttpClient();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sessionid", sessionid));
					params.add(new BasicNameValuePair("method", "icon"));
					params.add(new BasicNameValuePair("icon", json.getString("path")));
					hp.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpResponse hr = dhc.execute(hp);
					if(hr.getStatusLine().getStatusCode() == 200){
						JSONObject ret = new JSONObject(EntityUtils.toString(hr.getEntity()));
						handler.sendMessage(handler.obtainMessage(ret.getInt("ret"), json.getString("path")));
					}else{
						handler.sendMessage(handler.obtainMessage(-2,"网络连接失败，请检查您的网络  "+hr.getStatusLine().getStatusCode()));
					}
				} catch (JSONException e) {
					handler.sendMessage(handler.obtainMessage(-2, "头像上传失败"));
				} catch (IOException e) {
					handler.sendMessage(handler.obtainMessage(-2,"网络连接失败，请检查您的网络  "));
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	private void showToast(String str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String str = msg.obj.toString();
			Log.e("HeadshowSetting", msg.what + " " + str);
			if(msg.what != 0){
				showToast(msg.what == -2 ? str : "头像修改失败");
				return;
			}
			SharedPreferences.Editor editor = getSharedPreferences("qinglv", MODE_PRIVATE).edit();
			editor.putString("SelfIcon", str);
			editor.putString("icon", str);
			editor.commit();
			Intent intent = new Intent();
			intent.putExtra("icon", str);
			setResult(100, intent);
			finish();
		}
	};
}
