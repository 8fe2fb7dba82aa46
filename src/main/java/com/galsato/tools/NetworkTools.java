package com.galsato.tools;

import android.content.Context;

/**
 * Uploads one chat file: a voice recording (type 1) or a photo (type 2).
 */
public class NetworkTools {

	private Context context;
	private String filePath;
	private int type;

	public NetworkTools(Context context, String filePath, int type) {
		this.context = context;
		this.filePath = filePath;
		this.type = type;
	}

	public String uploadFile() {
		throw new UnsupportedOperationException("Chat tab: ChartFragment");
	}
}
