package com.galsato.tools.imagefilter;

import android.graphics.Bitmap;

/**
 * Runs the native IFTiltShift pass on the bitmap in place. A null input returns null.
 */
public class ImageFilterTiltShift extends ImageFilter {

    public String getFilterName() { return ""; }

    public ImageFilterTiltShift() { }

    // Warning: ImageFilter will process image itself and no copy will be made.
    public Bitmap createImage(Bitmap srcImage) {
        if(srcImage == null) { return null; }
        ImageFilterNative.IFTiltShift(srcImage);
        return srcImage;
    }

    public Bitmap getExampleImage() { return null; }
}
