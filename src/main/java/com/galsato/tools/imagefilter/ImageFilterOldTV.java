/*
 * Runs the native IFOldTV pass and fills the bitmap with a translucent color. It then draws two
 * drawables opaquely over the whole bitmap, the second on top of the first.
 */
package com.galsato.tools.imagefilter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.galsato.sweetheart.R;

public class ImageFilterOldTV extends ImageFilter {

    public String getFilterName() { return ""; }

    public ImageFilterOldTV() { }

    // Warning: ImageFilter will process image itself and no copy will be made.
    public Bitmap createImage(Bitmap srcImage) {
        if(srcImage == null) { return null; }

        ImageFilterNative.IFOldTV(srcImage);

        // Add Filter Layer
        Canvas canvas = new Canvas(srcImage);
        // drawColor defaults to SRC_OVER, so this blends at alpha 0x3F, 63 of 255, about 25%.
        canvas.drawColor(0x3FAB9C80);

        Resources res = m_context.getResources();
        // Unlike the second decode, this one is not wrapped, so an OutOfMemoryError propagates to
        // the caller, where FilterFunctionV35.doFilter catches it.
        Bitmap maskImage = BitmapFactory.decodeResource(res, R.drawable.filter_tv_overlay);
        if(maskImage == null) { return null; }
        Rect srcRect = new Rect(0,0,maskImage.getWidth(),maskImage.getHeight());
        Rect dstRect = new Rect(0,0,srcImage.getWidth(),srcImage.getHeight());
        canvas.drawBitmap(maskImage, srcRect, dstRect, null);
        maskImage.recycle();

        try {
            maskImage = BitmapFactory.decodeResource(res, R.drawable.filter_oldtv_mask);
        } catch (Throwable t) {
            maskImage = null;
        }
        if(maskImage == null) { return null; }
        // Recomputed for the second drawable's own size; dstRect is reused because the target
        // bounds are unchanged.
        srcRect = new Rect(0,0,maskImage.getWidth(),maskImage.getHeight());
        canvas.drawBitmap(maskImage, srcRect, dstRect, null);
        maskImage.recycle();

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return srcImage;
    }

    public Bitmap getExampleImage() { return null; }
}
