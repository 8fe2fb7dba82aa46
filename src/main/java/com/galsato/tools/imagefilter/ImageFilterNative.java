/*
 * Declares static JNI entry points into the imagefilter native library, which is loaded once when
 * the class initialises. Each one takes a bitmap and returns nothing, so callers rely on the
 * bitmap being changed directly.
 */
package com.galsato.tools.imagefilter;

import android.graphics.Bitmap;

public class ImageFilterNative {
	
	static {
	    // A load failure is thrown as an Error, not an Exception, so FilterFunctionV35.doFilter's
	    // catches do not cover it.
	    System.loadLibrary("imagefilter");
	}
	
	public ImageFilterNative() { }
	public static native void IFBW(Bitmap srcImage);
	public static native void Beauty(Bitmap srcImage, float skinSmoothRatio, float skinSmoothDelta);
	public static native void IFColor(Bitmap srcImage);
	
	public static native void IFCurve2(Bitmap srcImage);
	
	public static native void IFFall1(Bitmap srcImage);
	public static native void IFFall2(Bitmap srcImage);
	public static native void IFCrayon1(Bitmap srcImage);
	public static native void IFCrayon2(Bitmap srcImage);
	public static native void IFOldTV(Bitmap srcImage);
	public static native void IFNewSunShine(Bitmap srcImage);
	public static native void IFLomo(Bitmap srcImage);
	public static native void IFSumiao(Bitmap srcImage);
	public static native void IFTiltShift(Bitmap srcImage);
	public static native void IFFishEye(Bitmap srcImage);
	public static native void IFPostcard(Bitmap srcImage);
	
	public static native void IFHDR(Bitmap srcImage);
	
	public static native void IFFilm(Bitmap srcImage);

}
