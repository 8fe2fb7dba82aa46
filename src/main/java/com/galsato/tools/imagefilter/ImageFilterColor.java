/*
 * Runs the native IFColor pass, then lightens the result with a drawable stretched across the
 * whole bitmap at alpha 204, about 80%.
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

public class ImageFilterColor extends ImageFilter {

    public String getFilterName() { return ""; }

    public ImageFilterColor() { }

    // Warning: ImageFilter will process image itself and no copy will be made.
    public Bitmap createImage(Bitmap srcImage) {
        if(srcImage == null) { return null; }

        // The canvas wraps srcImage itself, so it sees the native changes; Canvas requires a
        // mutable bitmap.
        Canvas canvas = new Canvas(srcImage);
        ImageFilterNative.IFColor(srcImage);

        Bitmap maskImage = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_colorful);
        // Returning null here drops the reference even though IFColor has already altered
        // srcImage.
        if(maskImage == null) { return null; }
        Rect srcRect = new Rect(0,0,maskImage.getWidth(),maskImage.getHeight());
        Rect dstRect = new Rect(0,0,srcImage.getWidth(),srcImage.getHeight());
        Paint paint = new Paint();
        paint.setAlpha(204);
        // LIGHTEN keeps the lighter of mask and image in each channel, so the mask can only
        // brighten pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        canvas.drawBitmap(maskImage, srcRect, dstRect, paint);
        maskImage.recycle();
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return srcImage;
    }

    public Bitmap getExampleImage() { return null; }
}
