/*
 * Runs the native IFFilm pass, then draws two drawables stretched over the whole bitmap. The first
 * is drawn opaquely with a null paint; the second uses SCREEN, so its black areas leave the image
 * unchanged. Each decode catches OutOfMemoryError, and the method returns null if either fails.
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

public final class ImageFilterFilm extends ImageFilter {

	public String getFilterName() { return ""; }
	
	public ImageFilterFilm () { }
	
	// Warning: ImageFilter will process image itself and no copy will be made.
	public Bitmap createImage(Bitmap srcImage) {
		if(srcImage == null) { return null; }
		ImageFilterNative.IFFilm(srcImage);

		// Add Filter Layer
		Canvas canvas = new Canvas(srcImage);
		Resources res = m_context.getResources();
		
		Bitmap maskImage = null;
    	try {
    		maskImage = BitmapFactory.decodeResource(res, R.drawable.filter_jiaopian_bg);
    	} catch(OutOfMemoryError e) {
    		maskImage = null;
    	}
		if(maskImage == null) { return null; }
		// srcRect is taken from the first drawable and reused for the second draw, so the second
		// is sampled over the first one's width and height.
		Rect srcRect = new Rect(0,0,maskImage.getWidth(),maskImage.getHeight());
		Rect dstRect = new Rect(0,0,srcImage.getWidth(),srcImage.getHeight());
		canvas.drawBitmap(maskImage, srcRect, dstRect, null);
		// Recycling before the next decode keeps only one drawable in memory at a time.
		maskImage.recycle();
		
    	maskImage = null;
    	try {
    		maskImage = BitmapFactory.decodeResource(res, R.drawable.filter_jiaopian_black);
    	} catch(OutOfMemoryError e) {
    		maskImage = null;
    	}
    	if(maskImage == null) { return null; }
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		canvas.drawBitmap(maskImage, srcRect, dstRect, paint);
		maskImage.recycle();
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
	    return srcImage;
	}

	public Bitmap getExampleImage() { return null; }
}
