package com.galsato.tools.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Base for filters that rewrite the given bitmap in place. The default createImage returns its
 * input unchanged. Subclasses that load drawables need setContext first.
 */
public abstract class ImageFilter {
    protected Context m_context = null;

    public ImageFilter() {}

    public void setContext(Context context) { m_context = context; }

    // Warning: ImageFilter will process image itself and no copy will be made.
    public Bitmap createImage(Bitmap srcImage) { return srcImage; }

    public Bitmap getExampleImage() { return null; }

    public String getFilterName() { return "unknown"; }
}
