package com.galsato.sweetheart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsato.tools.ImageFileCache;
import com.galsato.tools.ImageMemoryCache;
import com.galsato.util.Constants;

/**
 * The settings tab: the own avatar and nickname above the settings rows.
 */
@SuppressLint("HandlerLeak")
public class SettingFragment extends Fragment {

	private View mView;
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context context = getActivity();
		SharedPreferences sp = context.getSharedPreferences("qinglv", Context.MODE_MULTI_PROCESS);
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
		mView = inflater.inflate(R.layout.setting, container, false);
		updateUserInfo(sp.getString("SelfNick", ""), sp.getString("SelfIcon", ""));
		return mView;
	}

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
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		bmp = fileCache.getImage(url, true);
		if (bmp == null && fileCache.downloadBitmap(url) != "") {
			bmp = fileCache.getImage(url, true);
		}
		memoryCache.addBitmapToCache(url, bmp);
		return bmp;
	}
}
