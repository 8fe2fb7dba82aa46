package com.galsato.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galsato.sweetheart.R;

/**
 * The chat's scroll view: message rows under a pull-to-refresh header that loads older history.
 * Its one child is a vertical LinearLayout: child 0 is the header (R.layout.mylistview_head, kept
 * above the top by a negative padding), the message rows follow. Pulled down from the top by more
 * than the header's height and let go, it shows the header and calls onRefresh; onRefreshComplete
 * hides it again.
 */
public class ElasticScrollView extends ScrollView {

	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	/** The finger moves this many pixels for each pixel the header comes down. */
	private static final int RATIO = 3;

	public boolean isLoaded;
	private OnRefreshListener refreshListener;
	private LinearLayout innerLayout;
	private View headView;
	private int headContentHeight;
	private int state = DONE;
	private boolean isRecorded;
	private int startY;

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		innerLayout = new LinearLayout(context);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		headView = LayoutInflater.from(context).inflate(R.layout.mylistview_head, innerLayout, false);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		innerLayout.addView(headView);
		addView(innerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** The height of the content: header and rows. */
	public int getScrollHeight() {
		return innerLayout.getMeasuredHeight();
	}

	/** The first message row, or null while there is none. */
	public View getFirstChild() {
		return innerLayout.getChildCount() > 1 ? innerLayout.getChildAt(1) : null;
	}

	/** Hides the header after a refresh; does nothing more when none is running. */
	public void onRefreshComplete() {
		state = DONE;
		headView.setPadding(0, -headContentHeight, 0, 0);
	}

	/** Adds a row: position -1 appends it, 1 puts it first, under the header. */
	public void addChild(View child, int position) {
		if (position == -1) {
			innerLayout.addView(child);
		} else {
			innerLayout.addView(child, position);
		}
	}

	public void scrollToPosition(int x, int y) {
		scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getScrollY() == 0) {
					isRecorded = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecorded && getScrollY() == 0) {
					isRecorded = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecorded) {
					int pulled = (tempY - startY) / RATIO;
					if (pulled > 0 && getScrollY() == 0) {
						state = pulled >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						headView.setPadding(0, pulled - headContentHeight, 0, 0);
						return true;
					} else if (state != DONE) {
						onRefreshComplete();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					headView.setPadding(0, 0, 0, 0);
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					onRefreshComplete();
				}
				isRecorded = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
