package com.galsato.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsato.util.Constants;

/**
 * Uploads one chat file: a voice recording (type 1, act uploadTalkAudio) or a photo (type 2, act
 * uploadTalkImage), with the session and user of the "qinglv" preferences. Blocks, so it runs on
 * a worker thread.
 */
public class NetworkTools {

	private static final String URL = "https://api.couple-app.example/index.php?mod=couple&act=";

	private Context context;
	private String filePath;
	private int type;

	public NetworkTools(Context context, String filePath, int type) {
		this.context = context;
		this.filePath = filePath;
		this.type = type;
	}

	/**
	 * The backend's reply, {"ret":0,"path":url} when stored; "" when the upload fails.
	 */
	public String uploadFile() {
		SharedPreferences sp = context.getSharedPreferences("qinglv", Context.MODE_PRIVATE);
		String act = type == 1 ? "uploadTalkAudio" : "uploadTalkImage";
		return Constants.uploadFile(URL + act, filePath, sp.getString("SESSIONID", null), sp.getInt("QLUSERID", 0));
	}
}
