package com.galsato.tools.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galsato.sweetheart.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items turned by a drag, used for the date pickers. It shows five items, the current
 * one in the middle over the wheel_val band; a drag moves one item for each item height, and on
 * release the wheel settles on the item nearest the middle.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int itemHeight;
	/** How far the items are dragged from their place, in pixels (down is positive). */
	private int scrollingOffset;
	private float lastTouchedY;
	private Paint itemsPaint;
	private Drawable centerDrawable;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		itemHeight = (int) (36 * density);
		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setTextSize(18 * density);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		setBackgroundResource(R.drawable.wheel_bg);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		if (currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Turns the wheel to the item (kept within the adapter's items); the listeners hear of a change. */
	public void setCurrentItem(int index) {
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int center = getHeight() / 2;
		centerDrawable.setBounds(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2);
		centerDrawable.draw(canvas);
		if (adapter == null) {
			return;
		}
		float textMiddle = (itemsPaint.ascent() + itemsPaint.descent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			itemsPaint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
			float y = center + i * itemHeight + scrollingOffset - textMiddle;
			canvas.drawText(adapter.getItem(index), getWidth() / 2, y, itemsPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchedY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollingOffset += (int) (event.getY() - lastTouchedY);
			lastTouchedY = event.getY();
			turn(scrollingOffset / itemHeight);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (Math.abs(scrollingOffset) > itemHeight / 2) {
				turn(scrollingOffset > 0 ? 1 : -1);
			}
			scrollingOffset = 0;
			break;
		}
		invalidate();
		return true;
	}

	/** Moves the items down by the given count (up when negative), as far as the wheel has items. */
	private void turn(int items) {
		int target = Math.max(0, Math.min(currentItem - items, adapter.getItemsCount() - 1));
		scrollingOffset -= (currentItem - target) * itemHeight;
		setCurrentItem(target);
		if (target == 0 && scrollingOffset > 0 || target == adapter.getItemsCount() - 1 && scrollingOffset < 0) {
			scrollingOffset = 0;
		}
	}
}
