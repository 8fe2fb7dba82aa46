/*
 * Lets the user replace their avatar and reports the new one back to the caller. onCreate shows
 * the current avatar and wires three buttons: camera, album and back. onActivityResult compresses
 * the chosen image, shows it, and starts a worker thread that uploads the file. If the upload
 * succeeds, the thread saves the returned URL in iconUrl and hands the profile update to FormPost.
 * FormPost uses the same handler for answers and errors. That handler runs on the main thread,
 * reads iconUrl, stores it and finishes the activity, so iconUrl must be set before FormPost.send
 * is called.
 */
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the avatar (extra "icon", the current URL): a photo from the camera or the album is
 * shrunk, uploaded (uploadTalkImage) and its URL sent as updateBInfo method=icon, then stored as
 * "qinglv" SelfIcon and returned (result 100, extra "icon").
 */
public class HeadshowSettingActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult uses to choose the image's path: SELECT_PIC reads the
	 * album's extra, and any other code reads the camera file.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int SELECT_PIC = 2;
	private ImageView headshow;
	/**
	 * A fixed file that the camera writes into, so each new shot overwrites the previous one.
	 */
	private File photo;
	/** The uploaded picture's URL, sent as the new icon. */
	private String iconUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.headshow_setting);
		photo = new File(AppConfig.getImgDirectory(), "headshow.jpg");
		headshow = (ImageView)findViewById(R.id.hs_headshow);
		String icon = getIntent().getStringExtra("icon");
		// A null or empty extra leaves the layout's default image in place.
		if(icon != null && !icon.equals("")){
			// AccountSettingActivity has cached it on the SD card
			headshow.setImageBitmap(new ImageFileCache().getImage(icon, true));
		}
		findViewById(R.id.hs_take_photo).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The camera needs the directory to exist before it can write the EXTRA_OUTPUT
				// file.
				photo.getParentFile().mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Because of EXTRA_OUTPUT, the picture is read later from photo's path rather than
				// from the returned Intent.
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
		// A cancelled pick returns here, before IsInner is set and before any upload starts.
		if(resultCode != RESULT_OK){
			return;
		}
		// back from the camera or the album: the lock is not asked again
		SharedPreferences.Editor edit = getSharedPreferences("qinglvstorage", MODE_PRIVATE).edit();
		edit.putBoolean("IsInner", true);
		edit.commit();
		// the album picker gives back the picked file's path
		String path = requestCode == SELECT_PIC ? data.getStringExtra("paths") : photo.getAbsolutePath();
		Bitmap bmp = new CompressImage().getImage(path);
		// If decoding fails, the user gets a toast and nothing is uploaded.
		if(bmp == null){
			showToast("图片读取失败");
			return;
		}
		headshow.setImageBitmap(bmp);
		// The upload sends this compressed copy, not the original file.
		final String uploadFile = new CompressImage().WriteToFile("headshow_c.jpg", bmp);
		final SharedPreferences sp = getSharedPreferences("qinglv", MODE_PRIVATE);
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				// Runs on the worker thread. A missing session gives null, and a missing user id
				// defaults to 0.
				String sessionid = sp.getString("SESSIONID", null);
				String str = Constants.uploadFile("https://api.couple-app.example/index.php?mod=couple&act=uploadTalkImage",
						uploadFile, sessionid, sp.getInt("QLUSERID", 0));
				try {
					JSONObject json = new JSONObject(str);
					// A nonzero ret sends -2 to the handler, which shows the text as a toast.
					if(json.getInt("ret") != 0){
						handler.sendMessage(handler.obtainMessage(-2, "头像上传失败"));
						return;
					}
					iconUrl = json.getString("path");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sessionid", sessionid));
					params.add(new BasicNameValuePair("method", "icon"));
					params.add(new BasicNameValuePair("icon", iconUrl));
					// Passing handler twice means both outcomes arrive as messages to it: 1 with
					// the response body, or -2 with a failure text.
					FormPost.send("https://api.couple-app.example/index.php?mod=couple&act=updateBInfo", params, handler, handler);
				} catch (JSONException e) {
					handler.sendMessage(handler.obtainMessage(-2, "头像上传失败"));
				}
			}
		});
		thread.start();
	}

	private void showToast(String str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/** Message 1 is updateBInfo's answer (FormPost), -2 a failure's text. */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String str = msg.obj.toString();
			Log.e("HeadshowSetting", msg.what + " " + str);
			// Any what other than 1 is a failure, and its text is shown unchanged.
			if(msg.what != 1){
				showToast(str);
				return;
			}
			try {
				// Only ret 0 counts as success. Unparseable JSON also ends with a toast.
				if(new JSONObject(str).getInt("ret") != 0){
					showToast("头像修改失败");
					return;
				}
			} catch (JSONException e) {
				showToast("头像上传失败");
				return;
			}
			SharedPreferences.Editor editor = getSharedPreferences("qinglv", MODE_PRIVATE).edit();
			// The URL is written under two keys, SelfIcon and icon.
			editor.putString("SelfIcon", iconUrl);
			editor.putString("icon", iconUrl);
			editor.commit();
			Intent intent = new Intent();
			intent.putExtra("icon", iconUrl);
			// The result code is 100, not RESULT_OK, so the caller must check for 100 to read the
			// "icon" extra.
			setResult(100, intent);
			finish();
		}
	};
}
