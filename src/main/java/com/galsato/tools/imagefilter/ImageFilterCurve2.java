package com.galsato.tools.imagefilter;

import android.graphics.Bitmap;

/**
 * Runs the native IFCurve2 pass on the bitmap in place. A null input returns null.
 */
public class ImageFilterCurve2 extends ImageFilter {

    public String getFilterName() { return ""; }

    public ImageFilterCurve2() { }

    // Warning: ImageFilter will process image itself and no copy will be made.
    public Bitmap createImage(Bitmap srcImage) {
        if(srcImage == null) { return null; }

        ImageFilterNative.IFCurve2(srcImage);

        return srcImage;
    }

    public Bitmap getExampleImage() { return null; }
}
