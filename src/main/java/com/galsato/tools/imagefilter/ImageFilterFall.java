/*
 * Tints the bitmap with two color fills and runs the first native pass. It then lightens the image
 * with a stretched drawable at alpha 102 and runs the second native pass, all in place.
 */
package com.galsato.tools.imagefilter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.galsato.sweetheart.R;

public class ImageFilterFall extends ImageFilter{

	public String getFilterName() { return ""; }
	
	public ImageFilterFall() { }
	
	// Warning: ImageFilter will process image itself and no copy will be made.
	public Bitmap createImage(Bitmap srcImage) {
		if(srcImage == null) { return null; }
		
		// Add Color Layer
		Canvas canvas = new Canvas(srcImage);
		// The first fill lightens only the channels where its color is lighter; the second uses
		// the default SRC_OVER mode and blends its color over every pixel at alpha 0x33, 51 of
		// 255.
		canvas.drawColor(0x664E2E56, PorterDuff.Mode.LIGHTEN);
		canvas.drawColor(0x33553068);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        
        // IFFall1 runs after the tint, so it works on the tinted pixels.
        ImageFilterNative.IFFall1(srcImage);
		
		// Add Mask Layer
		Bitmap maskImage = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_fall);
		if(maskImage == null) { return null; }
		Rect srcRect = new Rect(0,0,maskImage.getWidth(),maskImage.getHeight());
		Rect dstRect = new Rect(0,0,srcImage.getWidth(),srcImage.getHeight());
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		paint.setAlpha(102);
		canvas.drawBitmap(maskImage, srcRect, dstRect, paint);
		maskImage.recycle();
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
	    
	    ImageFilterNative.IFFall2(srcImage);
		return srcImage;
	}

	public Bitmap getExampleImage() { return null; }
}
