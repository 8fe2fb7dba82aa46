package com.galsato.tools;

import android.content.Context;

import java.util.ArrayList;

public class UploadMultiImages extends Thread {

	private Context context;
	private ArrayList<String> paths;
	private onUploadFinishedCallBack mOnUploadFinishedCallBack;
	private onUploadErrorCallback mOnUploadErrorCallback;

	public UploadMultiImages(Context context, ArrayList<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	public void setOnUploadFinishedCallBack(onUploadFinishedCallBack callBack) {
		mOnUploadFinishedCallBack = callBack;
	}

	public void setOnUploadErrorCallback(onUploadErrorCallback callback) {
		mOnUploadErrorCallback = callback;
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("Love records tab: the timeline, publishing, photos, filters and places");
	}

	public String getLittlePic() {
		throw new UnsupportedOperationException("Love records tab: the timeline, publishing, photos, filters and places");
	}

	public String getPic() {
		throw new UnsupportedOperationException("Love records tab: the timeline, publishing, photos, filters and places");
	}

	public interface onUploadFinishedCallBack {
		public void onUploadFinished();
	}

	public interface onUploadErrorCallback {
		public void onUploadError();
	}
}
