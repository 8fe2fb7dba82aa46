/*
 * Drives LocusPassWordView with made-up MotionEvents and reads back what its completion listener
 * gets and what it draws. draw and colourAt share one geometry: the nine points sit on a 3x3 grid
 * inside the centred square of side min(width, height). Point n is in column n%3 and row n/3, at
 * the middle of its cell. shown() puts the view in a plain Activity, idles so it is laid out, then
 * stores each completed password in completed.
 */
package com.galsato.tools.locuspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import host.Device;
import host.DeviceRunner;

/** The pattern view: the points the finger joins, in order, on lifting; an error shown, then cleared. */
@RunWith(DeviceRunner.class)
public class LocusPassWordViewTest {

	/** A finger that touches the points (0-8, row by row) in turn and lifts. */
	public static void draw(LocusPassWordView view, int... points) {
		float side = Math.min(view.getWidth(), view.getHeight());
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// For a 300x600 view, side is 300 and the square starts 150 down. Point 5 (column 2,
			// row 1) lands at x 250, y 300.
			float x = (view.getWidth() - side) / 2 + side / 3 * (points[i] % 3 + 0.5f);
			float y = (view.getHeight() - side) / 2 + side / 3 * (points[i] / 3 + 0.5f);
			// The first point goes down and the rest move, all at one time stamp; the finger lifts
			// on the last point.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == points.length - 1)
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	/**
	 * A one-element array, so the listener lambda can write into it.
	 */
	private final String[] completed = new String[1];

	private LocusPassWordView shown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LocusPassWordView view = new LocusPassWordView(activity, null);
		activity.setContentView(view);
		// The idle lets layout give the view its size, which draw and colourAt need.
		Device.idle(100);
		view.setOnCompleteListener(password -> completed[0] = password);
		return view;
	}

	@Test
	public void theLiftedFingerGivesTheJoinedPointsInOrder() {
		LocusPassWordView view = shown();
		draw(view, 6, 4, 2, 5, 8);
		assertEquals("64258", completed[0]);
		completed[0] = null;
		long t = SystemClock.uptimeMillis();
		// A touch at (1,1), in the corner, far from every point.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		assertNull("a lift that joined no point completes nothing", completed[0]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anErrorShowsThePathInItsColourThenClears() {
		LocusPassWordView view = shown();
		// This listener replaces the recording one and marks each completed pattern as an error.
		view.setOnCompleteListener(password -> view.markError());
		draw(view, 0, 1, 2);
		// Point 3 was not joined, so it shows the plain colour; point 0 was joined and shows the
		// error colour.
		int grey = colourAt(view, 3), red = colourAt(view, 0);
		assertEquals(0xFFE53935, red);
		assertEquals(0xFFBDBDBD, grey);
		// After 1000 ms point 0 is back to the plain colour.
		Device.idle(1000);
		assertEquals(grey, colourAt(view, 0));
	}

	private static int colourAt(LocusPassWordView view, int point) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Renders the view into a bitmap, which needs the NATIVE graphics mode, and samples the
		// pixel at the point's centre.
		view.draw(new Canvas(bitmap));
		float side = Math.min(view.getWidth(), view.getHeight());
		return bitmap.getPixel((int) ((view.getWidth() - side) / 2 + side / 3 * (point % 3 + 0.5f)),
				(int) ((view.getHeight() - side) / 2 + side / 3 * (point / 3 + 0.5f)));
	}
}
