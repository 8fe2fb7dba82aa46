package com.galsato.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;

import com.galsato.sweetheart.R;

/**
 * The love records list, whose header image stretches when the list is pulled down: pulled at its
 * top, the image grows (up to zoomRatio times its height) instead of the list scrolling, and it
 * springs back to its height when the finger lifts.
 */
public class ParallaxScollListView extends ListView {

	private ImageView mImageView;
	/** The image's own height, known from setViewsBounds; -1 before. */
	private int mImageViewHeight = -1;
	private int mDrawableMaxHeight = -1;
	private int mDefaultImageViewHeight;

	public ParallaxScollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDefaultImageViewHeight = context.getResources().getDimensionPixelSize(R.dimen.header_default_height);
	}

	public void setParallaxImageView(ImageView imageView) {
		mImageView = imageView;
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	/**
	 * Takes the image's laid-out height as its rest height (the default header height before it
	 * is laid out) and lets it stretch to zoomRatio times that.
	 */
	public void setViewsBounds(double zoomRatio) {
		if (mImageView == null) {
			return;
		}
		if (mImageViewHeight == -1) {
			mImageViewHeight = mImageView.getHeight();
			if (mImageViewHeight <= 0) {
				mImageViewHeight = mDefaultImageViewHeight;
			}
		}
		mDrawableMaxHeight = (int) (mImageViewHeight * zoomRatio);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		if (mImageView != null && mImageViewHeight > 0 && isTouchEvent) {
			int height = mImageView.getHeight();
			if (deltaY < 0 && height < mDrawableMaxHeight) {
				setImageHeight(Math.min(height - deltaY / 2, mDrawableMaxHeight));
				return true;
			}
			if (deltaY > 0 && height > mImageViewHeight) {
				setImageHeight(Math.max(height - deltaY, mImageViewHeight));
				return true;
			}
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Scrolling up while the image is stretched shrinks it first.
		if (mImageView == null || mImageViewHeight <= 0) {
			return;
		}
		View header = (View) mImageView.getParent();
		if (header.getTop() < 0 && mImageView.getHeight() > mImageViewHeight) {
			setImageHeight(Math.max(mImageView.getHeight() + header.getTop(), mImageViewHeight));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mImageView != null && mImageViewHeight > 0 && mImageView.getHeight() > mImageViewHeight) {
			mImageView.startAnimation(new ResetAnimation(mImageView.getHeight(), mImageViewHeight));
		}
		return super.onTouchEvent(ev);
	}

	private void setImageHeight(int height) {
		mImageView.getLayoutParams().height = height;
		mImageView.requestLayout();
	}

	/** Brings the image from its stretched height back to its rest height. */
	private class ResetAnimation extends Animation {
		private final int fromHeight;
		private final int toHeight;

		ResetAnimation(int fromHeight, int toHeight) {
			this.fromHeight = fromHeight;
			this.toHeight = toHeight;
			setDuration(300);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			setImageHeight((int) (fromHeight + (toHeight - fromHeight) * interpolatedTime));
		}
	}
}
