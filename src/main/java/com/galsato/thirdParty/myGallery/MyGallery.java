/*
 * Horizontal strip of filter thumbnails, sized so displayNum items fill the view width. init must
 * be called before the first layout, because it stores the item list, click listener and default
 * index and creates the scroll handler. onLayout rebuilds all items when the width changes.
 * selectItem enlarges one item, shows its overlay icon and scrolls it toward the left edge in
 * steps. selectNext and selectPrev move the selection within bounds and return the resulting
 * index.
 */
package com.galsato.thirdParty.myGallery;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galsato.sweetheart.R;

import java.util.ArrayList;
import java.util.List;

public class MyGallery extends HorizontalScrollView {

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ImageView> selectedViews = new ArrayList<ImageView>();
	private Context mContext;
	private LayoutInflater mInflater;
	private OnClickListener itemClickListener;
	private int mWidth;
	private int itemWidth;
	private Handler handler;
	/**
	 * -1 means nothing is selected yet.
	 */
	private int selectedItemIndex = -1;
	private int displayNum = 5;
	private int defaultIndex = 0;
	private int inoutTime = 200;// in or out scale animation time
	private float scale = 1.1f;
	private List<FilterInfo>  typeList;
	/**
	 * Added to every scroll target computed by the handler.
	 */
	private int adjust = -5;// scroll offset

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	/**
	 * Only this constructor sets mContext; the XML constructors rely on init to set it.
	 */
	public MyGallery(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Rebuilding only on a width change keeps each item at a fifth of the width; a 1080 px
		// strip gives 216 px items.
		if (mWidth != getWidth()) {
			mWidth = getWidth();
			itemWidth = mWidth / displayNum;
			initImages(itemClickListener);
		}
	}

	public void init(Context context, List<FilterInfo> typeList, OnClickListener clickListener, final int defaultIndex) {
		this.typeList = typeList;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.defaultIndex = defaultIndex;
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		// Stored so initImages, which runs at layout time, can attach it to every item.
		itemClickListener = clickListener;//pre init for adding later
	
		// scrolls step by step towards arg1, starting from arg2
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1 is the target x and arg2 the position reached so far; each message moves a
				// tenth of the remaining gap and reposts after 1 ms. From 0 to 500 the steps are
				// 50, 45 and so on; once the gap is under 10, each is 0, the view jumps to the
				// target and no message follows.
				if (msg.arg1 > msg.arg2) {
					int each = (msg.arg1 - msg.arg2) / 10;
					if (msg.arg2 + each < msg.arg1 && each > 0) {
						scrollTo(msg.arg2 + each + adjust, 0);
					} else {
						scrollTo(msg.arg1 + adjust, 0);
					}
					Message message = new Message();
					message.arg1 = msg.arg1;
					if ( each != 0) {
						message.arg2 = msg.arg2 + each;
						sendMessageDelayed(message, 1);
					}
				} else {
					// Mirror case for scrolling left; equal arg1 and arg2 also land here, jump
					// straight to the target and stop.
					int each = (msg.arg2 - msg.arg1) / 10;
					if (msg.arg2 - each > msg.arg1 && each > 0) {
						scrollTo(msg.arg2 - each + adjust, 0);
					} else {
						scrollTo(msg.arg1 + adjust, 0);
					}
					Message message = new Message();
					message.arg1 = msg.arg1;
					if ( each != 0) {
						message.arg2 = msg.arg2 - each;
						sendMessageDelayed(message, 1);
					}
				}
			}
		};
	}

	private void initImages(OnClickListener clickListener) {
		this.removeAllViews();
		imageViews.clear();
		selectedViews.clear();
		LinearLayout ll = new LinearLayout(mContext);
		ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		for (int i = 0; i < typeList.size(); i++) {
			FilterInfo filterInfo = typeList.get(i);
			FrameLayout llitem = (FrameLayout) mInflater.inflate(R.layout.mygallery_item, null);
			llitem.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT));
			ImageView image = (ImageView) llitem.findViewById(R.id.image);
			image.setImageResource(filterInfo.filterID);
			// The tag carries the item index, so the shared click listener can tell which item was
			// tapped.
			image.setTag(Integer.valueOf(i));
			image.setOnClickListener(clickListener);
			ImageView selectedImage = (ImageView) llitem.findViewById(R.id.filterselected);
			selectedImage.setImageResource(R.drawable.cameraselected);
			selectedImage.setVisibility(View.INVISIBLE);

			ll.addView(llitem);
			imageViews.add(image);
			selectedViews.add(selectedImage);
		}
		addView(ll);
		// A rebuild after a width change selects again the item that was selected before it.
		int index = selectedItemIndex == -1 ? defaultIndex : selectedItemIndex;
		// Reset so selectItem treats the index as new and reapplies the animation and overlay to
		// the fresh views.
		selectedItemIndex = -1;
		selectItem(index);
	}

	/**
	 * Valid only after the first layout has built the items, and only for an index inside the
	 * list.
	 */
	public ImageView getItemView(int postion) {
		return imageViews.get(postion);
	}

	/**
	 * Does nothing for the current selection. Otherwise the old item shrinks back and hides its
	 * overlay, the new one enlarges and shows it, and a scroll to position * itemWidth starts:
	 * position 3 with 216 px items targets 648, scrolled to 643 after adjust.
	 */
	public void selectItem(Integer position) {
		if (position != selectedItemIndex) {
			if (selectedItemIndex != -1) {
				imageViews.get(selectedItemIndex).startAnimation(scaleIn(inoutTime));
				selectedViews.get(selectedItemIndex).setVisibility(View.INVISIBLE);
			}
			imageViews.get(position).startAnimation(scaleOut(inoutTime));
			selectedViews.get(position).setVisibility(View.VISIBLE);
			selectedItemIndex = position;
			Message msg = new Message();
			msg.arg1 = position * itemWidth;
			msg.arg2 = this.getScrollX();
			handler.sendMessage(msg);
		}
	}

	/**
	 * At the last item the index is returned unchanged.
	 */
	public int selectNext() {
		if (selectedItemIndex + 1 < imageViews.size()) {
			selectItem(selectedItemIndex + 1);
		
		}
		return selectedItemIndex;
	}

	public int selectPrev() {
		if (selectedItemIndex > 0) {
			selectItem(selectedItemIndex - 1);
		}
	
		return selectedItemIndex;
	}

	/**
	 * Fill-after keeps the selected item at 1.1 times its size after the animation ends.
	 */
	private Animation scaleOut(long time) {
		Animation animation = new ScaleAnimation(1.0f, scale, 1.0f, scale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f
				);
		animation.setDuration(time);
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Without fill-after the item returns to normal size once the shrink finishes.
	 */
	private Animation scaleIn(long time) {
		Animation animation = new ScaleAnimation(scale, 1.0f, scale, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f
				);
		animation.setDuration(time);
		return animation;
	}
}
