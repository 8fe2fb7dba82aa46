package com.galsato.util;

import android.util.Log;

/**
 * DebugUtil
 */
public class DebugUtil {

    /**
     * Level codes for log() only; they differ from the priority values of android.util.Log.
     */
    public static final int ERROR  = 0;
    public static final int WARNING= 1;
	public static final int INFO   = 2;
	public static final int DEBUG  = 3;
	public static final int ASSERT = 4 ;
	public static final int VERBOSE = 5;

    /**
     * Compile-time constant; setting it to false turns every log call into a no-op.
     */
    private final static boolean isOpenLog = true;
	/**
     * Writes a log line at the given level; ASSERT is not logged.
     *
     * @param type
     *            one of {@link #ERROR}, {@link #WARNING}, {@link #INFO}, {@link #DEBUG}, {@link #ASSERT},
     *            {@link #VERBOSE}
     * @param tag
     * @param log
     */
    public static void log(int type, String tag, String log) {
        if (isOpenLog == false) {
            return;
        }
        // Any type outside these constants is dropped silently, the same way ASSERT is.
        switch (type) {
        case ERROR:
            Log.e(tag, log);
            break;
        case WARNING:
            Log.w(tag, log);
            break;
        case INFO:
            Log.i(tag, log);
            break;
        case DEBUG:
            Log.d(tag, log);
            break;
        case VERBOSE:
            Log.v(tag, log);
            break;
        default:
            break;
        }
    }
}
