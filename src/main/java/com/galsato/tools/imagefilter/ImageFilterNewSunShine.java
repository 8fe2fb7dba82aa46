/*
 * Runs the native IFNewSunShine pass, then layers three drawables stretched over the whole bitmap:
 * the first lightening at alpha 35, the second screened at alpha 90, the third blended normally at
 * alpha 85. One Paint carries all three draws, with its alpha and mode reset before each.
 */
package com.galsato.tools.imagefilter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.galsato.sweetheart.R;

public final class ImageFilterNewSunShine extends ImageFilter{
	
	public String getFilterName() { return ""; }
	
	public ImageFilterNewSunShine() { }
	
	// Warning: ImageFilter will process image itself and no copy will be made.
	public Bitmap createImage(Bitmap srcImage) {
		if(srcImage == null) { return null; }

		ImageFilterNative.IFNewSunShine(srcImage);

		// Add Filter Layer
		Canvas canvas = new Canvas(srcImage);
		Resources res = m_context.getResources();
		
		Bitmap maskImage = null;
    	try {
    		maskImage = BitmapFactory.decodeResource(res, R.drawable.filter_sunshine1);
    	} catch(OutOfMemoryError e) {
    		maskImage = null;
    	}
		// Each of the three decodes catches OutOfMemoryError and returns null on failure, after
		// the native pass and any earlier layers have already changed srcImage.
		if(maskImage == null) { return null; }
		Rect srcRect = new Rect(0,0,maskImage.getWidth(),maskImage.getHeight());
		Rect dstRect = new Rect(0,0,srcImage.getWidth(),srcImage.getHeight());
		Paint paint = new Paint();
		paint.setAlpha(35);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		canvas.drawBitmap(maskImage, srcRect, dstRect, paint);
		// Recycled before the next decode so that only one drawable is held at a time.
		maskImage.recycle();
		
    	maskImage = null;
    	try {
    		maskImage = BitmapFactory.decodeResource(res, R.drawable.filter_sunshine2);
    	} catch(OutOfMemoryError e) {
    		maskImage = null;
    	}
    	if(maskImage == null) { return null; }
		paint.setAlpha(90);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		// srcRect still holds the first drawable's size, so this draw and the third one sample
		// over those bounds.
		canvas.drawBitmap(maskImage, srcRect, dstRect, paint);
		maskImage.recycle();
		
    	maskImage = null;
    	try {
    		maskImage = BitmapFactory.decodeResource(res, R.drawable.filter_sunshine3);
    	} catch(OutOfMemoryError e) {
    		maskImage = null;
    	}
		if(maskImage == null) { return null; }
		paint.setAlpha(85);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		canvas.drawBitmap(maskImage, srcRect, dstRect, paint);
		maskImage.recycle();
		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return srcImage;
	}

	public Bitmap getExampleImage() { return null; }
}
