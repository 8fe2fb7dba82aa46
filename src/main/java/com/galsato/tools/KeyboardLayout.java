package com.galsato.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A screen's root layout that tells its listener when the soft keyboard shows or hides: the
 * window resizes it (adjustResize), so a lower height at the same width is the keyboard shown
 * and a taller one the keyboard hidden.
 */
public class KeyboardLayout extends RelativeLayout {

	/** The first size the layout gets, or a new width (the screen turned). */
	public static final int KEYBOARD_STATE_INIT = -1;
	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	private onKybdsChangeListener mListener;

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener == null) {
			return;
		}
		if (oldh == 0 || w != oldw) {
			mListener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
		} else if (h < oldh) {
			mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
		} else if (h > oldh) {
			mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
		}
	}

	public interface onKybdsChangeListener {
		public void onKeyBoardStateChange(int state);
	}
}
