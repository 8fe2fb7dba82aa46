/*
 * Records microphone audio to an AMR file and reports its length. onRecord(true) starts a
 * recording and onRecord(false) stops it and returns the length in whole seconds, so calls must
 * alternate start then stop; mrecorder is the state shared between them and is null whenever no
 * recording runs.
 */
package com.galsato.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/*
 * 开启录音
 */
public class Recording {
	
	private MediaRecorder mrecorder = null;
	private String mFileName = null;
	private MediaPlayer mplayer = null;
	private Context cx = null;

	public Recording(Context ctx)
	{
		this.cx = ctx;
	}
	public int onRecord(boolean start) {
		if (start) {
			startRecording();
			return 0;
		} else {
			// After a failed start nothing was recorded.
			if (mrecorder == null)
				return 0;
			stopRecording();
			// A fresh player is used only to read the file's duration and is released before
			// returning.
			mplayer = new MediaPlayer();
			int duration = 0;
			try {
				mplayer.setDataSource(mFileName);
				mplayer.prepare();
				// Integer division drops the fraction, so 2999 ms gives 2. A file that cannot be
				// prepared gives 0.
				duration = mplayer.getDuration() / 1000;
				mplayer.stop();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			mplayer.release();
			return duration;
		}
		
	}
	
	private void startRecording() {
		mrecorder = new MediaRecorder();
		try {	
			SharedPreferences sp = cx.getSharedPreferences("qinglv", Context.MODE_PRIVATE);
			// The count is only read here, so while its value stays the same each recording writes
			// to the same file, rec_<count>.amr.
			int recNum = sp.getInt("recNum", 0);
			Log.i("recording sp num", recNum+"");
			
			String filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/ql/records";
			
			
			File pfile = new File(filePath);
			// Creates the records folder on external storage if it is missing.
			if (!pfile.exists())
				pfile.mkdirs();
			
			mFileName = filePath + "/rec_" + recNum + ".amr";
			
			
			// MediaRecorder needs source, format, encoder and output file set in this order before
			// prepare and start.
			mrecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mrecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mrecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mrecorder.setOutputFile(mFileName);
			mrecorder.prepare();
			mrecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the recorder is released and set to null, which makes a later stop return
			// 0 without touching it.
			if (mrecorder != null) {
				Log.i("MediaRecorder", "doing release");
				mrecorder.release();
				mrecorder = null;
			}
		}

	}

	private void stopRecording() {
		if (mrecorder != null) {
			Log.i("MediaRecorder", "doing release and stop");
			mrecorder.stop();
			mrecorder.release();
			mrecorder = null;
		}
	}

}
