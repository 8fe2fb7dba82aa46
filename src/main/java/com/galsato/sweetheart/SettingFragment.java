/*
 * Fills the settings tab from the qinglv preferences and routes each row click: four rows open
 * their activities, and logout posts to the server. The avatar is fetched on a worker thread
 * through a memory cache, then a file cache, then a download. iconHandler puts the rounded result
 * into the view. exitHandler handles the logout reply and opens MainActivity after any reply it
 * can read, clearing the session only on ret 0.
 */
package com.galsato.sweetheart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsato.tools.ImageFileCache;
import com.galsato.tools.ImageMemoryCache;
import com.galsato.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings tab: the own avatar and nickname (the row to the account settings), the rows to the
 * app, gesture lock and notification settings, and logout.
 */
@SuppressLint("HandlerLeak")
public class SettingFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onCreateView; updateUserInfo does nothing while it is null, and iconHandler finds the
	 * avatar view through it.
	 */
	private View mView;
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context context = getActivity();
		// MODE_MULTI_PROCESS makes this read pick up values written by another process.
		SharedPreferences sp = context.getSharedPreferences("qinglv", Context.MODE_MULTI_PROCESS);
		// Both caches are made before updateUserInfo, whose worker thread uses them through
		// getBitmap.
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
		mView = inflater.inflate(R.layout.setting, container, false);
		// mView must already be set here, or updateUserInfo returns without filling anything.
		updateUserInfo(sp.getString("SelfNick", ""), sp.getString("SelfIcon", ""));
		mView.findViewById(R.id.setting_accout).setOnClickListener(this);
		mView.findViewById(R.id.setting_set).setOnClickListener(this);
		mView.findViewById(R.id.setting_secret).setOnClickListener(this);
		mView.findViewById(R.id.setting_notify).setOnClickListener(this);
		mView.findViewById(R.id.setting_logout).setOnClickListener(this);
		return mView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.setting_accout:
			intent.setClass(getActivity(), AccountSettingActivity.class);
			break;
		case R.id.setting_set:
			intent.setClass(getActivity(), AppSettingActivity.class);
			break;
		case R.id.setting_secret:
			intent.setClass(getActivity(), PwdSettingActivity.class);
			break;
		case R.id.setting_notify:
			intent.setClass(getActivity(), NotifySettingActivity.class);
			break;
		case R.id.setting_logout:
			// Returns before startActivity, since the intent has no target in this case.
			logout();
			return;
		}
		startActivity(intent);
	}

	/** act=register method=logout, as HomePageActivity's exit popup sends it. */
	private void logout() {
		SharedPreferences sp = getActivity().getSharedPreferences("qinglv", Context.MODE_MULTI_PROCESS);
		String sessionid = sp.getString("SESSIONID", null);
		// With no session stored, nothing is sent and the user stays on this screen.
		if (sessionid == null) {
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sessionid", sessionid));
		params.add(new BasicNameValuePair("method", "logout"));
		// a failure's text is no JSON: exitHandler only logs it
		FormPost.send("https://www.couple-app.example/index.php?mod=couple&act=register", params, exitHandler, exitHandler);
	}

	final Handler exitHandler = new Handler() {
		public void handleMessage(Message message) {
			String str = message.obj.toString();
			Log.e("SettingFragment", str);
			try {
				JSONObject json = new JSONObject(str);
				// Only ret 0 clears the stored session; a reply with another ret, or none, still
				// leads to the landing screen below, and the session is kept.
				if (json.has("ret") && json.getInt("ret") == 0) {
					SharedPreferences.Editor editor = getActivity().getSharedPreferences("qinglv", Context.MODE_MULTI_PROCESS).edit();
					editor.putString("SESSIONID", null);
					editor.commit();
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), MainActivity.class);
				intent.putExtra("method", "login");
				startActivity(intent);
				// Finishing the host activity takes it off the back stack, so Back from the
				// landing screen does not return to it.
				getActivity().finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shows the nickname and the avatar at the url icon; before the view exists it does nothing
	 * (onCreateView reads both from the preferences).
	 */
	public void updateUserInfo(String nick, String icon) {
		if (mView == null) {
			return;
		}
		TextView nickTv = (TextView) mView.findViewById(R.id.setting_nick);
		nickTv.setText(nick);
		if (icon != null && !icon.equals("")) {
			final String url = icon;
			// The fetch may hit the disk or the network, so it runs off the main thread; the
			// handler carries the bitmap, possibly null, back for the view update.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bmp = getBitmap(url);
					iconHandler.sendMessage(iconHandler.obtainMessage(0, bmp));
				}
			}).start();
		}
	}

	final Handler iconHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bitmap bitmap = Constants.getRoundedCornerBitmap((Bitmap) msg.obj);
			// A null result leaves the current avatar in place.
			if (bitmap != null) {
				ImageView headshow = (ImageView) mView.findViewById(R.id.setting_headshow);
				headshow.setImageBitmap(bitmap);
			}
		}
	};

	/** The image at url from memory, the SD card or the network; null when none has it. */
	private Bitmap getBitmap(String url) {
		Bitmap bmp = memoryCache.getBitmapFromCache(url);
		if (bmp != null) {
			return bmp;
		}
		// Without mounted external storage, the file cache is skipped entirely and the memory
		// cache is left unchanged.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		bmp = fileCache.getImage(url, true);
		// A miss in the file cache triggers a download, after which the file cache is read again
		// for the stored copy.
		if (bmp == null && fileCache.downloadBitmap(url) != "") {
			bmp = fileCache.getImage(url, true);
		}
		memoryCache.addBitmapToCache(url, bmp);
		return bmp;
	}
}
