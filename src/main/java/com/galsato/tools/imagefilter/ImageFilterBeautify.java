/*
 * Applies the native beauty pass in place, with a fixed smoothing ratio of 0.2 and a delta scaled
 * from the image's shorter side.
 */
package com.galsato.tools.imagefilter;

import android.graphics.Bitmap;

public class ImageFilterBeautify extends ImageFilter {

    public String getFilterName() { return ""; }

    public ImageFilterBeautify() { }

    // Warning: ImageFilter will process image itself and no copy will be made.
    public Bitmap createImage(Bitmap srcImage) {
        if(srcImage == null) { return null; }

        int shortSide = srcImage.getWidth() > srcImage.getHeight() ? srcImage.getHeight() : srcImage.getWidth();
        shortSide = shortSide / 50;
        // For a 1080x1920 image: 1080/50 = 21 by integer division, then 21/100*41 = 8.61; a short
        // side under 50 gives 0.
        float skinSmoothDelta = shortSide / 100.0f * 41.0f;
        float skinSmoothRatio = 0.2f;
        ImageFilterNative.Beauty(srcImage, skinSmoothRatio, skinSmoothDelta);
        return srcImage;
    }
}
