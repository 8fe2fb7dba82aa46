/*
 * Tracks and draws the unlock pattern. onTouchEvent adds points to the ordered selected list, and
 * onDraw paints the segments between them, a trailing segment to the finger while drawing, and
 * every point's state. All geometry is worked out from the view's current size on each call, so
 * nothing is cached at layout. isError is shared by touch, drawing and the delayed clear.
 * markError sets it, and clearPassword on the next touch or the delayed runnable resets it.
 */
package com.galsato.tools.locuspass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galsato.sweetheart.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture lock: a 3x3 grid of points (0-8, row by row) in the middle square of the view. The
 * finger joins points; when it lifts, the listener gets the joined points' numbers in their order
 * (e.g. "0125"). markError shows the last path as wrong and clears it a moment later (or when the
 * finger draws again).
 */
public class LocusPassWordView extends View {

	/**
	 * Milliseconds that the wrong path stays visible before it is cleared.
	 */
	private static final int ERROR_SHOW_TIME = 800;

	private OnCompleteListener mCompleteListener;
	private final List<Integer> selected = new ArrayList<Integer>();
	private boolean isError = false;
	private float fingerX, fingerY;
	private boolean isDrawing = false;
	private final Drawable roundOriginal, roundClick, roundError, line, lineError;
	private final int padding;

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		roundOriginal = context.getResources().getDrawable(R.drawable.locus_round_original);
		roundClick = context.getResources().getDrawable(R.drawable.locus_round_click);
		roundError = context.getResources().getDrawable(R.drawable.locus_round_click_error);
		line = context.getResources().getDrawable(R.drawable.locus_line);
		lineError = context.getResources().getDrawable(R.drawable.locus_line_error);
		padding = context.getResources().getDimensionPixelSize(R.dimen.locus_padding);
	}

	public void setOnCompleteListener(OnCompleteListener mCompleteListener) {
		this.mCompleteListener = mCompleteListener;
	}

	public void markError() {
		isError = true;
		invalidate();
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// If the finger has touched again in the meantime, ACTION_DOWN has already reset
				// isError, so this runnable leaves the new path alone.
				if (isError) {
					clearPassword();
				}
			}
		}, ERROR_SHOW_TIME);
	}

	private void clearPassword() {
		selected.clear();
		isError = false;
		invalidate();
	}

	/**
	 * A cell is a third of the shorter side, so the grid is a centred square. A 900x1200 view gets
	 * 300 px cells and a top margin of (1200 - 900) / 2 = 150.
	 */
	private float cell() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int point) {
		// The column is point % 3 and the row is point / 3, so point 5 is in row 1, column 2.
		return (getWidth() - 3 * cell()) / 2 + cell() * (point % 3 + 0.5f);
	}

	private float centerY(int point) {
		return (getHeight() - 3 * cell()) / 2 + cell() * (point / 3 + 0.5f);
	}

	private float radius() {
		// The touch test and the drawn rounds share this radius: half a cell minus the
		// locus_padding dimension.
		return cell() / 2 - padding;
	}

	/** The point under (x, y), or -1. */
	private int pointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i), dy = y - centerY(i);
			// Compares squared distances, so no square root is needed.
			if (dx * dx + dy * dy <= radius() * radius()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN falls through into ACTION_MOVE, so the point under the first touch is
			// taken too. Starting a touch also wipes any path or error still on screen.
			clearPassword();
			isDrawing = true;
		case MotionEvent.ACTION_MOVE:
			int point = pointAt(fingerX, fingerY);
			// Each point joins only once, so no digit repeats and a password has at most nine
			// digits.
			if (isDrawing && point >= 0 && !selected.contains(point)) {
				selected.add(point);
			}
			break;
		case MotionEvent.ACTION_UP:
			isDrawing = false;
			// A touch that crossed no point reports nothing.
			if (!selected.isEmpty()) {
				StringBuilder password = new StringBuilder();
				for (int i : selected) {
					password.append(i);
				}
				if (mCompleteListener != null) {
					mCompleteListener.onComplete(password.toString());
				}
				// The listener runs first. If it called markError the path stays for the error
				// display; otherwise the path is cleared at once.
				if (!isError) {
					clearPassword();
				}
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable path = isError ? lineError : line;
		// Each point draws a segment to the next one. The last point draws to the finger only
		// while the touch is still down.
		for (int i = 0; i < selected.size(); i++) {
			int from = selected.get(i);
			if (i + 1 < selected.size()) {
				drawLine(canvas, path, centerX(from), centerY(from), centerX(selected.get(i + 1)), centerY(selected.get(i + 1)));
			} else if (isDrawing) {
				drawLine(canvas, path, centerX(from), centerY(from), fingerX, fingerY);
			}
		}
		int r = (int) radius();
		for (int i = 0; i < 9; i++) {
			// Unselected points show the plain round, and selected ones show the error round or
			// the clicked round.
			Drawable round = !selected.contains(i) ? roundOriginal : isError ? roundError : roundClick;
			round.setBounds((int) centerX(i) - r, (int) centerY(i) - r, (int) centerX(i) + r, (int) centerY(i) + r);
			round.draw(canvas);
		}
	}

	private static void drawLine(Canvas canvas, Drawable d, float x1, float y1, float x2, float y2) {
		// The horizontal line image is stretched from the origin to the segment's length and then
		// rotated by the segment's angle, so one image serves every direction. Its height is at
		// least 2 px.
		int half = Math.max(1, d.getIntrinsicHeight() / 2);
		canvas.save();
		canvas.translate(x1, y1);
		canvas.rotate((float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1)));
		d.setBounds(0, -half, (int) Math.hypot(x2 - x1, y2 - y1), half);
		d.draw(canvas);
		canvas.restore();
	}

	public interface OnCompleteListener {
		public void onComplete(String password);
	}
}
