/*
 * Maps an integer filter code to one of the ImageFilter subclasses and runs it on a bitmap.
 * doFilter creates a new filter object on each call and gives it the Context stored by setContext.
 * It passes the filter's output through copyBitmap and returns that, recording in isLastSuccess
 * whether an exception or OutOfMemoryError was caught. The code values 0 to 10 line up with the
 * positions in FILTER_NAMES, so a list built from that array yields positions that are valid
 * filter codes. setContext must come before doFilter for the filters that load drawable resources.
 */
package com.galsato.tools.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;

public class FilterFunctionV35 {
    public final static int FILTER_NONE = 0;
    public final static int FILTER_LOMO = 1;
    public final static int FILTER_BEAUTY = 2;
    public final static int FILTER_NEWSUNSHINE = 3;
    public final static int FILTER_TILT_SHIFT = 4;
    public final static int FILTER_FALL = 5;
    public final static int FILTER_CURVE2 = 6;
    public final static int FILTER_BW = 7;
    public final static int FILTER_FILM = 8;
    public final static int FILTER_OLD_TV = 9;
    public final static int FILTER_DREAM = 10;

    public final static String FILTER_NAME_NONE = "原图";
    public final static String FILTER_NAME_LOMO = "传统LOMO";
    public final static String FILTER_NAME_BEAUTY = "美白";
    public final static String FILTER_NAME_NEWSUNSHINE = "一米阳光";
    public final static String FILTER_NAME_TILT_SHIFT = "移轴";
    public final static String FILTER_NAME_FALL = "绚丽秋日";
    public final static String FILTER_NAME_CURVE = "湖光掠影";
    public final static String FILTER_NAME_BW = "时尚黑白";
    public final static String FILTER_NAME_FILM = "胶片";
    public final static String FILTER_NAME_OLD_TV = "老电视";
    public final static String FILTER_NAME_DREAM = "彩色的梦";

    private Context m_context = null;
    /**
     * Order matches the FILTER_ constants: index 0 is the name for FILTER_NONE and index 10 the
     * one for FILTER_DREAM, so a position in FilterPopupWindow's list can be used directly as a
     * filterType.
     */
    public static String[] FILTER_NAMES = {FILTER_NAME_NONE, FILTER_NAME_LOMO, FILTER_NAME_BEAUTY,
            FILTER_NAME_NEWSUNSHINE, FILTER_NAME_TILT_SHIFT, FILTER_NAME_FALL,
            FILTER_NAME_CURVE, FILTER_NAME_BW, FILTER_NAME_FILM,
            FILTER_NAME_OLD_TV, FILTER_NAME_DREAM};

    /**
     * Set to true at the start of each doFilter call and cleared only by its catch blocks; a
     * filter that returns null, for example when a drawable fails to decode, still leaves it true.
     */
    public boolean isLastSuccess = true;

    public void setContext(Context context) {
        m_context = context;
    }

    public Bitmap copyBitmap(Bitmap source, Bitmap destination) {
        return source;
    }

    /**
     * Synchronized so calls on one instance run one at a time. FILTER_NONE and any code outside 1
     * to 10 match no case, so the input comes back unchanged. Filters alter the input bitmap in
     * place, so after a caught failure the returned bitmap may already be partly processed.
     */
    public synchronized Bitmap doFilter(Bitmap bitmap, int filterType) {
        try {
            ImageFilter filter;
            isLastSuccess = true;
            switch (filterType) {
                case FILTER_LOMO: {
                    filter = new ImageFilterLomo();
                    filter.setContext(m_context);
                    bitmap = copyBitmap(filter.createImage(bitmap), bitmap);
                    break;
                }
                case FILTER_BEAUTY: {
                    filter = new ImageFilterBeautify();
                    filter.setContext(m_context);
                    bitmap = copyBitmap(filter.createImage(bitmap), bitmap);
                    break;
                }
                case FILTER_NEWSUNSHINE: {
                    filter = new ImageFilterNewSunShine();
                    filter.setContext(m_context);
                    bitmap = copyBitmap(filter.createImage(bitmap), bitmap);
                    break;
                }
                case FILTER_TILT_SHIFT: {
                    filter = new ImageFilterTiltShift();
                    filter.setContext(m_context);
                    bitmap = copyBitmap(filter.createImage(bitmap), bitmap);
                    break;
                }
                case FILTER_FALL: {
                    filter = new ImageFilterFall();
                    filter.setContext(m_context);
                    bitmap = copyBitmap(filter.createImage(bitmap), bitmap);
                    break;
                }
                case FILTER_CURVE2: {
                    filter = new ImageFilterCurve2();
                    filter.setContext(m_context);
                    bitmap = copyBitmap(filter.createImage(bitmap), bitmap);
                    break;
                }
                case FILTER_BW: {
                    filter = new ImageFilterBW();
                    filter.setContext(m_context);
                    bitmap = copyBitmap(filter.createImage(bitmap), bitmap);
                    break;
                }
                case FILTER_FILM: {
                    filter = new ImageFilterFilm();
                    filter.setContext(m_context);
                    bitmap = copyBitmap(filter.createImage(bitmap), bitmap);
                    break;
                }
                case FILTER_OLD_TV: {
                    filter = new ImageFilterOldTV();
                    filter.setContext(m_context);
                    bitmap = copyBitmap(filter.createImage(bitmap), bitmap);
                    break;
                }
                case FILTER_DREAM: {
                    filter = new ImageFilterColor();
                    filter.setContext(m_context);
                    bitmap = copyBitmap(filter.createImage(bitmap), bitmap);
                    break;
                }
            }
        } catch (Exception e) {
            // Among other failures, this catches the NullPointerException thrown when a
            // resource-loading filter runs with no Context set.
            isLastSuccess = false;
        } catch (OutOfMemoryError e) {
            isLastSuccess = false;
        }
        return bitmap;
    }
}
