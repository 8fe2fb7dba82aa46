/*
 * Lock screen shown before entry. The drawn gesture is MD5-hashed and compared with the stored
 * hash for the current SelfId. A match sets IsInner and closes the screen. Each mismatch counts
 * toward five tries, and the fifth, like confirming "forgot password", returns result 500 with
 * IsPwdError. The avatar loads on a worker thread through the memory cache, then the file cache,
 * then a download, and bHandler shows it on the main thread. Back moves the whole task behind, and
 * pausing finishes the screen.
 */
package com.galsato.sweetheart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsato.tools.ImageFileCache;
import com.galsato.tools.ImageMemoryCache;
import com.galsato.tools.locuspass.LocusPassWordView;
import com.galsato.tools.locuspass.LocusPassWordView.OnCompleteListener;
import com.galsato.tools.widget.Md5Utils;
import com.galsato.util.Constants;

public class PwdActivity extends Activity{
	private LocusPassWordView mPwdView;
	private SharedPreferences sp;
	private TextView pwdForget;
	private TextView pwdError;
	private TextView pwdNotice;
	private ImageView pwdHeadshow;
	/**
	 * Failed tries are counted per instance, so a new lock screen starts again at zero.
	 */
	private int times = 0;
	private ImageMemoryCache memoryCache = null;
	private ImageFileCache fileCache = null;
	boolean sdCardExist = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pwd_layout);
        sp = getSharedPreferences("qinglv",MODE_PRIVATE);
        
        memoryCache = new ImageMemoryCache(this);
        fileCache = new ImageFileCache();
        
        pwdError = (TextView)findViewById(R.id.pwd_error);
        pwdError.setVisibility(View.INVISIBLE);
        pwdNotice = (TextView)findViewById(R.id.multi_tv_token_time_hint);
        pwdForget = (TextView)findViewById(R.id.pwd_forget);
        mPwdView = (LocusPassWordView) findViewById(R.id.mPassWordView);
        mPwdView.setOnCompleteListener(new OnCompleteListener() {
			
			@Override
			public void onComplete(String mPassword) {
				
				SharedPreferences sph = getSharedPreferences("qinglvstorage",MODE_PRIVATE);
				int userid = sp.getInt("SelfId",0);
				String pwd = sph.getString("pwd_password"+userid, "");
				
				boolean finished = false;
				Md5Utils md5 = new Md5Utils();
				// An empty stored hash makes a drawn pattern do nothing: no error and no unlock.
				if(pwd.length() == 0){
					finished = false;
				}else{
					String encodedPwd = md5.toMd5(mPassword,"");
					if(encodedPwd.equals(pwd)){
						finished = true;
					}else{
						mPwdView.markError();
						times++;
						error(times);
					}
				}	
				if(finished){
					SharedPreferences pref = getSharedPreferences("qinglvstorage",MODE_PRIVATE);
					Editor edit = pref.edit();
					// IsInner set to true in "qinglvstorage" is recorded on a successful unlock.
					edit.putBoolean("IsInner",true);
					edit.commit();
					PwdActivity.this.finish();
				}
			}
		});
        pwdForget.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog dialog = new AlertDialog.Builder(PwdActivity.this).setTitle("忘记密码?").setMessage("重置密码需重新登陆，是否退出登陆?").setPositiveButton("确认退出", new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.putExtra("IsPwdError", true);
							// Result code 500 with IsPwdError true tells the caller to log the
							// user out. The same pair is sent after five failures.
							PwdActivity.this.setResult(500, intent);
							PwdActivity.this.finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					}).create();
				dialog.show();
			}
		});
        pwdHeadshow = (ImageView)findViewById(R.id.pwd_headshow);
        String sIcon = sp.getString("SelfIcon", "");
        // With no icon URL, the avatar keeps its layout default and no load thread starts.
        if(sIcon == null || sIcon.equals(""))
        {
        	return;
        }
        
        final String fIcon = sIcon;
        // getBitmap can hit the disk and the network, so it runs off the main thread.
        Thread thread = new Thread(new Runnable() {            
            public void run() {
                Bitmap bmp = getBitmap(fIcon,true);
                // The bitmap, which may be null, travels as msg.obj. what is 0.
                Message msg = bHandler.obtainMessage(0, bmp);
                bHandler.sendMessage(msg);
            }
        });
        thread.start();
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread where
	 * views may be changed.
	 */
	final Handler bHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Bitmap bmp = (Bitmap) msg.obj;
			Bitmap bitmap = Constants.getRoundedCornerBitmap(bmp);
			pwdHeadshow.setImageBitmap(bitmap);
		}
	};
	private void error(int time){
		// For example, the first failure shows 4 chances left. At the fifth, the 500 result is set
		// and the screen finishes.
		String message = "密码错误，您还有" + (5-time) + "次机会";
		String notice = "5次错误，将退出登陆";
		pwdError.setVisibility(View.VISIBLE);
		pwdError.setText(message);
		pwdNotice.setText(notice);
		if(time==5){
			Intent intent = new Intent();
			intent.putExtra("IsPwdError", true);
			PwdActivity.this.setResult(500, intent);
			PwdActivity.this.finish();	
		}
	}
	@Override
	public void onPause(){
		super.onPause();
		// Finishing on pause means the lock screen never waits in the background. It has to be
		// started again to show.
		finish();
	}
	@Override
	public void onStop(){
		super.onStop();
	}
	private Bitmap getBitmap(String url,boolean userSampleSize){
    	// The storage state is checked on each call. Without mounted external storage, a
    	// memory-cache miss returns null.
    	sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	    Bitmap result = this.memoryCache.getBitmapFromCache(url);  
	    Log.e("","pwd cache result:"+result);
        if (result == null) {  	    	
      	   //文件缓存中获取  	
      	   if(!sdCardExist){
      		   return null;	   
      	   }else{
      		 // A file-cache hit is also copied into the memory cache. After a download, the file
      		 // cache is read again and that result is cached in memory.
      		 result = fileCache.getImage(url,userSampleSize);
             Log.e("","file result:"+result);         
        	  if (result == null) {  		  
      		   //从网络获取  
              	String path = fileCache.downloadBitmap(url);
              	if (path != "") {  
                     result = fileCache.getImage(url,userSampleSize);
                     memoryCache.addBitmapToCache(url, result);  
                 } 
              }else{
           	   memoryCache.addBitmapToCache(url, result);
              }
      	   }    
        }
      return result;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is consumed. It sends the task behind instead of closing the
		// lock, so the screen cannot be dismissed with back.
		boolean consumed = false;  
        if ((keyCode == KeyEvent.KEYCODE_BACK)  
                && event.getRepeatCount() == 0) {  
        	 moveTaskToBack(true); 
        	 consumed = true;  
        }else if(keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0){
        	 moveTaskToBack(true);  
        }
        return consumed;  
	}
}
