package com.galsato.tools.imagefilter;

import android.graphics.Bitmap;

/**
 * Applies the native IFBW pass to the bitmap in place. A null input returns null without calling
 * native code.
 */
public class ImageFilterBW extends ImageFilter {

    public String getFilterName() { return ""; }

    public ImageFilterBW() { }

    // Warning: ImageFilter will process image itself and no copy will be made.
    public Bitmap createImage(Bitmap srcImage) {
        if(srcImage == null) { return null; }
        ImageFilterNative.IFBW(srcImage);
        return srcImage;
    }

    public Bitmap getExampleImage() { return null; }
}
