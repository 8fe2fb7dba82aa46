/*
 * Shows a full-screen picture viewer for the image paths passed in the "pic" extra, and a tap on
 * the image closes it. A touch handler gives pinch zoom. While two fingers are down it turns each
 * change in their distance into a short ScaleAnimation on the touched view, and it carries the
 * reached scale forward in currentScale. The selection listener resets that zoom state and writes
 * the "n/size" counter, so the zoom fields are shared between the listener and onTouch.
 */
package com.galsato.sweetheart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsato.tools.GalleryAdapter;

public class MemorizeImageEditActivity extends BaseActivity implements OnTouchListener{

	private ImageView gallery;

	private float startX;
	private float startY;
	
	private TextView numTv;
	
	private Context context;
	
	private int startPage;
	
	private int size;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fullscreen flag is set before the layout is inflated, so the content is laid out
		// without a status bar.
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// requestWindowFeature must run before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_edit);

		context = this;
		
		Intent intent = this.getIntent();
		startPage = intent.getIntExtra("page", 0);
		String pic = intent.getStringExtra("pic");
		// split takes a regex, so the bar is escaped to act as a literal separator. For example,
		// "a.jpg|b.jpg" gives two entries and size 2. A missing "pic" extra makes pic null, and
		// the split then fails.
		final String []picArr = pic.split("\\|");
		
		size = picArr.length;
		
		gallery = (ImageView) findViewById(R.id.ie_gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		
		
		gallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MemorizeImageEditActivity.this.finish();
			}
			
		});
		
		// Screen width and height are kept in static fields, so any class can read the last
		// measured values.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		exitImageActivity();
	}

	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// Zoom state is reset so a newly selected picture starts at scale 1 with no pinch in
			// progress.
			currentScale = 1.0f;
			isScale = false;
			beforeLenght = 0.0f;
			afterLenght = 0.0f;
			
			// position is zero-based, so the first of three items shows "1/3".
			String num = new StringBuilder(String.valueOf(position+1)).append("/").append(size).toString();
			numTv.setText(num);
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}


	
	public void exitImageActivity() {
	}

	public void saveImageActivity(GalleryAdapter adapter) {

	}
	
	public static int screenWidth;
	public static int screenHeight;
	
	/**
	 * Pinch state: the distance between the two fingers at the last applied step, the current
	 * distance, whether a pinch is active, and the scale the view has reached.
	 */
	float beforeLenght = 0.0f;
	float afterLenght = 0.0f;
	boolean isScale = false;
	float currentScale = 1.0f;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Masking off the pointer-index bits lets a second finger's ACTION_POINTER_DOWN match
		// whichever index it has.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
				
			case MotionEvent.ACTION_POINTER_DOWN:
				beforeLenght = spacing(event);
				// A finger gap of 5 px or less is not treated as a pinch, which keeps
				// near-coincident touches from starting a zoom.
				if (beforeLenght > 5) {
					isScale = true;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				isScale = false;
				Log.e("", "startX:" + startX + ":" + event.getX() + "Y:" + startY + ":" + event.getY());
				
				break;
			case MotionEvent.ACTION_MOVE:
				if (isScale) {
					afterLenght = spacing(event);
					
					if (afterLenght < 5) return false;
					
					float gapLenght = afterLenght - beforeLenght;
					if (gapLenght == 0) {
						
						return false;
					}
					// Gaps of 5 px or less are not applied, and beforeLenght is left unchanged.
					// Small moves therefore add up until together they pass the threshold.
					if (Math.abs(gapLenght) > 5f) {

						// Each 854 px of change in finger distance adds 1.0 to the scale. For
						// example, spreading the fingers from 100 to 185.4 px gives a gap of 85.4,
						// a rate of 0.1, and an animation from 1.0 to 1.1.
						float scaleRate = gapLenght / 854;
					
						Animation myAnimation_Scale = new ScaleAnimation(currentScale, currentScale + scaleRate, currentScale, currentScale + scaleRate, 
								Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						myAnimation_Scale.setDuration(100); 
						// fillAfter keeps the end scale on screen, since a view animation does not
						// change the view's own size.
						myAnimation_Scale.setFillAfter(true);
						myAnimation_Scale.setFillEnabled(true);
						v.startAnimation(myAnimation_Scale);
						
						currentScale = currentScale + scaleRate;
					
						// The base moves to the new distance only after a step has been applied,
						// so the next step is measured from here.
						beforeLenght = afterLenght;
					}
					
					return true;
				}
				
				break;
		}
		
		return false;
	}
	
	/**  
     * 触碰两点间距离  
     */    
    private float spacing(MotionEvent event) {      
       // Reads pointer indexes 0 and 1, so it needs at least two pointers in the event.
       float x = event.getX(0) - event.getX(1);      
       float y = event.getY(0) - event.getY(1);   
       return (float) Math.sqrt(x * x + y * y);      
    }

}
