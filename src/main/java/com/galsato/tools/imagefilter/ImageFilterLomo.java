/*
 * Runs the native IFLomo pass, then draws one corner drawable twice over the whole bitmap: first
 * normally at alpha 76, then with SCREEN at alpha 102.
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

public final class ImageFilterLomo extends ImageFilter {

	public String getFilterName() { return ""; }
	
	public ImageFilterLomo() { }
	
	// Warning: ImageFilter will process image itself and no copy will be made.
	public Bitmap createImage(Bitmap srcImage) {
		if(srcImage == null) { return null; }
		ImageFilterNative.IFLomo(srcImage);
		
		// Add Mask Layer
		Canvas canvas = new Canvas(srcImage);
		Bitmap cornerImage = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_corner_mask);
		// A null decode returns null after IFLomo has already changed srcImage.
		if(cornerImage == null) { return null; }
		Rect srcRect = new Rect(0,0,cornerImage.getWidth(),cornerImage.getHeight());
		Rect dstRect = new Rect(0,0,srcImage.getWidth(),srcImage.getHeight());
		Paint paint = new Paint();
		paint.setAlpha(76);
		// This first draw uses the Paint's default SRC_OVER mode; the xfermode is set only
		// afterwards, so the order of these calls decides which draw is screened.
		canvas.drawBitmap(cornerImage, srcRect, dstRect, paint);
		paint.setAlpha(102);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		canvas.drawBitmap(cornerImage, srcRect, dstRect, paint);
		cornerImage.recycle();
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
        return srcImage;
	}

	public Bitmap getExampleImage() { return null; }
}
