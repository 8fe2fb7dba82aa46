/*
 * Full-screen photo pager with two-finger zoom on the selected page and a helper that writes a
 * bitmap to external storage. onCreate builds an ImageViewerAdapter from the launching intent and
 * records the screen size in static fields. onTouch and GalleryChangeListener share four fields:
 * the spacing between fingers at the last step, the latest spacing, whether a pinch is active, and
 * the current scale. The listener resets all four when the page changes, so zoom does not carry
 * over. saveBitmap works alone and returns the folder path only when the JPEG was written.
 */
package com.galsato.sweetheart;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.galsato.tools.ImageViewerAdapter;
import com.galsato.tools.MyGallery;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class ImageViewerActivity extends BaseActivity implements OnTouchListener {

    private MyGallery gallery;
    private Context context;
    private float startX;
    private float startY;
    /**
     * Finger spacing at the last applied zoom step; it is the baseline for the next move.
     */
    float beforeLenght = 0.0f; 
    float afterLenght = 0.0f; 
    boolean isScale = false;
    /**
     * Cumulative zoom factor; it multiplies the 480 by 854 base page size.
     */
    float currentScale = 1.0f;

    private class GalleryChangeListener implements android.widget.AdapterView.OnItemSelectedListener 
    {
        public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) 
        {
            currentScale = 1.0f;
            isScale = false;
            beforeLenght = 0.0f; 
            afterLenght = 0.0f;
        }
        public void onNothingSelected(AdapterView<?> adapterview) {}
    }

    public static int screenWidth;
    public static int screenHeight;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Full-screen flags go on the window before the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.imageviewer);
        context = this; 
        
        gallery = (MyGallery)findViewById(R.id.gallery);
        gallery.setVerticalFadingEdgeEnabled(false); 
        gallery.setHorizontalFadingEdgeEnabled(false); 
        
        ImageViewerAdapter adp = new ImageViewerAdapter(this, getIntent());
        gallery.setAdapter(adp);
        
        View header = (View)findViewById(R.id.image_viewer_top);
        gallery.header = header;
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    header.setVisibility(View.INVISIBLE);
		} else {
		    int orientation = this.getResources().getConfiguration().orientation;
		}
        // Static, so other classes can read the size of the last created viewer.
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        saveImageActivity(adp);
        
		header.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onResume() {
		super.onResume();
		
		StatService.onResume(this);
	}
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	public void exitImageActivity() {
		finish();
	}

	public void saveImageActivity(ImageViewerAdapter adp) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Masking strips the pointer index bits, so a second finger arrives as ACTION_POINTER_DOWN
		// whichever pointer it is.
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{ 
			case MotionEvent.ACTION_UP: 
				break;
			case MotionEvent.ACTION_DOWN: 
				break;
			case MotionEvent.ACTION_POINTER_UP:
				isScale = false;
				Log.e("", "startX:" + startX+":"+event.getX()+"Y:"+startY+":"+event.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN: 
				beforeLenght = spacing(event);
				// A pinch starts only when the fingers are more than 5 px apart, which keeps
				// spacing from near-zero distances.
				if (beforeLenght > 5f) 
				{ 
					isScale = true; 
				}
				break; 
			case MotionEvent.ACTION_MOVE: 
				if (isScale) 
				{
					afterLenght = spacing(event);
					// Spacing under 5 px is treated as unusable, and the event is left unconsumed.
					if (afterLenght < 5) return false;
					float gapLenght = afterLenght - beforeLenght; 
					if (gapLenght == 0) {
						break; 
					}
					// Changes of 5 px or less leave beforeLenght alone, so small moves add up
					// until they pass the threshold.
					if (Math.abs(gapLenght) > 5f) 
					{
						
						// Spread is converted to scale against 854, e.g. fingers moving from 200
						// to 285 px apart give 85/854 ≈ 0.0995, taking scale 1.0 to about 1.0995.
						float scaleRate = gapLenght/854;

						
						Animation myAnimation_Scale = new ScaleAnimation(currentScale, currentScale+scaleRate,currentScale, currentScale+scaleRate,
		                                Animation.RELATIVE_TO_SELF, 0.5f, 
		                                Animation.RELATIVE_TO_SELF, 0.5f);
						myAnimation_Scale.setDuration(100);
						myAnimation_Scale.setFillAfter(true);
						myAnimation_Scale.setFillEnabled(true);
						
						currentScale = currentScale + scaleRate;
						// Continuing the example, the page becomes 527 by 938 px, since the casts
						// drop the fractions of 527.8 and 939.0.
						gallery.getSelectedView().setLayoutParams(new Gallery.LayoutParams((int)(480*currentScale), (int)(854*currentScale)));
						// Moving the baseline makes each step measure only the change since the
						// last applied step.
						beforeLenght = afterLenght; 
					} 
					return true;
				} 
				break; 
		}
		return false;
	}
	
	/** 
	 * get distance between two finger ,do pythagoras just simple
	 */ 
	private float spacing(MotionEvent event) { 
		// Reads pointers 0 and 1, so it must only be called on events that carry two fingers, as
		// ACTION_POINTER_DOWN and pinch moves do.
		float x = event.getX(0) - event.getX(1); 
		float y = event.getY(0) - event.getY(1); 
		return (float) Math.sqrt(x * x + y * y); 
	} 
	
	public String saveBitmap(Bitmap bitmap, String sFileName) throws IOException {
		String s = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(  
		          android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在 
		String sdCardDir = "";
		if(!sdCardExist)
		{ 
			Toast.makeText(this, "没有发现SD卡保存失败", Toast.LENGTH_SHORT).show();
		} 
		else{
			sdCardDir = Environment.getExternalStorageDirectory() + "";// 获取跟目录
			File myDir = new File("/" + sdCardDir + "/qlimg");
			myDir.mkdirs();

			// sFileName must be non-null; an empty name becomes Image-0.jpg to Image-9999.jpg, so
			// random names can collide.
			if (sFileName.length() == 0) {
				Random generator = new Random();
				int n = 10000;
				n = generator.nextInt(n);
				sFileName = "Image-"+n+".jpg";
			}
			
			File file = new File(myDir, sFileName);
			
			// Deleting first means an existing file with this name is always replaced.
			if (file.exists()) file.delete();
						
			Log.e("devy","url filepath:"+file.getPath()+" dirpath:"+myDir.getPath());

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
	
				// Quality 100, unlike the 90 used by the filter screen, and s is set only when
				// compress reports success.
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					out.flush();
					out.close();
					Toast.makeText(this, "保存图片成功", Toast.LENGTH_SHORT).show();
					s = myDir.getPath();
				} 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing again after the success path has no effect on FileOutputStream; this
				// close can throw, which is why the method declares IOException.
				if (out != null) out.close();
			}
		}

		return s;
	}
}
