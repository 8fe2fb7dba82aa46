/*
 * Shows a bottom sheet of buttons by adding a view it builds itself to the activity's decor view,
 * not to a fragment container, and removes that view in onDestroyView. Builder copies its settings
 * into a new sheet and calls show, which adds the fragment by transaction. dismiss removes it the
 * same way, and mDismissed keeps each of the two from running twice in a row. Clicks map back from
 * view ids to a button index for the listener, and onDismiss reports whether the sheet closed by
 * cancel.
 */
package com.galsato.thirdParty.actionsheet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galsato.sweetheart.R;

/**
 * A sheet of buttons that rises from the bottom of the activity's window over a dimmed
 * background: an optional title row (not clickable), the other buttons, then the cancel button.
 * Its look comes from the theme's ActionSheet attributes (callers set ActionSheetStyleIOS7 first).
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	/**
	 * Other buttons take ids from 101 upward, one past this per index, so the cancel id and
	 * BG_VIEW_ID never collide with them.
	 */
	private static final int CANCEL_BUTTON_ID = 100;
	private static final int BG_VIEW_ID = 10;

	private String mCancelButtonTitle;
	/**
	 * Only tested against null: any non-null value adds a title row, whose text comes from
	 * mTitleButtonTitle.
	 */
	private String mHasTitle;
	private String mTitleButtonTitle;
	private String[] mOtherButtonTitles;
	private boolean mCancelableOnTouchOutside;
	private ActionSheetListener mListener;
	/**
	 * Starts true so the first show goes ahead; show sets it false and dismiss sets it back.
	 */
	private boolean mDismissed = true;
	/**
	 * Stays true unless an other button is clicked, and is read by onDestroyView when the sheet
	 * goes.
	 */
	private boolean isCancel = true;
	private View mView;
	private ViewGroup mGroup;

	public void show(FragmentManager manager, String tag) {
		if (!mDismissed) {
			return;
		}
		mDismissed = false;
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commit();
	}

	public void dismiss() {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(this);
		ft.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = createView();
		mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
		mGroup.addView(mView);
		// The default Fragment view is null, so the fragment adds nothing to any container; the
		// sheet exists only in the decor view it was added to above.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		mGroup.removeView(mView);
		if (mListener != null) {
			// onDismiss runs after the sheet view is gone, with isCancel as onClick last set it.
			mListener.onDismiss(this, isCancel);
		}
		super.onDestroyView();
	}

	private View createView() {
		Context context = getActivity();
		// Values come from the style that the theme's actionSheetStyle attribute points at; each
		// read below falls back to a default when its attribute is missing.
		TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet,
				R.attr.actionSheetStyle, 0);
		float density = context.getResources().getDisplayMetrics().density;
		// Defaults scale with density: at density 2, the padding and the cancel margin are 20 px,
		// the text is 32 px and the title 26 px.
		int padding = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPadding, (int) (10 * density));
		int spacing = a.getDimensionPixelSize(R.styleable.ActionSheet_otherButtonSpacing, 0);
		int cancelTop = a.getDimensionPixelSize(R.styleable.ActionSheet_cancelButtonMarginTop, (int) (10 * density));
		float textSize = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetTextSize, (int) (16 * density));
		float titleSize = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetTitleSize, (int) (13 * density));
		int otherColor = a.getColor(R.styleable.ActionSheet_otherButtonTextColor, Color.BLACK);

		FrameLayout parent = new FrameLayout(context);
		parent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		View bg = new View(context);
		bg.setBackgroundColor(0x66000000);
		bg.setId(BG_VIEW_ID);
		bg.setOnClickListener(this);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(padding, padding, padding, padding);
		panel.setBackgroundDrawable(drawable(a, R.styleable.ActionSheet_actionSheetBackground));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Bottom gravity with wrap-content height keeps the panel at the foot of the window, over
		// the dimmed layer added first.
		lp.gravity = Gravity.BOTTOM;
		parent.addView(bg);
		parent.addView(panel, lp);

		if (mHasTitle != null) {
			Button title = button(context, mTitleButtonTitle, titleSize,
					a.getColor(R.styleable.ActionSheet_titleButtonTextColor, Color.GRAY));
			title.setBackgroundDrawable(drawable(a, R.styleable.ActionSheet_titleButtonBackground));
			// The title row has no id or listener and takes no clicks, so it never reaches
			// onClick.
			title.setClickable(false);
			panel.addView(title);
		}
		int n = mOtherButtonTitles == null ? 0 : mOtherButtonTitles.length;
		for (int i = 0; i < n; i++) {
			Button bt = button(context, mOtherButtonTitles[i], textSize, otherColor);
			bt.setId(CANCEL_BUTTON_ID + i + 1);
			bt.setOnClickListener(this);
			int background;
			// Backgrounds follow position: with no title, a lone button gets the single shape and
			// three buttons get top, middle and bottom. With a title, the first button already
			// sits below it, so it gets middle, or bottom when it is also the last.
			if (n == 1 && mHasTitle == null) {
				background = R.styleable.ActionSheet_otherButtonSingleBackground;
			} else if (i == 0 && mHasTitle == null) {
				background = R.styleable.ActionSheet_otherButtonTopBackground;
			} else if (i == n - 1) {
				background = R.styleable.ActionSheet_otherButtonBottomBackground;
			} else {
				background = R.styleable.ActionSheet_otherButtonMiddleBackground;
			}
			bt.setBackgroundDrawable(drawable(a, background));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i > 0) {
				params.topMargin = spacing;
			}
			panel.addView(bt, params);
		}
		if (mCancelButtonTitle != null) {
			Button cancel = button(context, mCancelButtonTitle, textSize,
					a.getColor(R.styleable.ActionSheet_cancelButtonTextColor, Color.BLACK));
			cancel.setId(CANCEL_BUTTON_ID);
			cancel.setOnClickListener(this);
			cancel.setBackgroundDrawable(drawable(a, R.styleable.ActionSheet_cancelButtonBackground));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = cancelTop;
			panel.addView(cancel, params);
		}
		// Recycled only after the last attribute read, since a TypedArray must not be used once
		// recycled.
		a.recycle();
		return parent;
	}

	private static Button button(Context context, String text, float size, int color) {
		Button bt = new Button(context);
		bt.setText(text);
		// Sizes are already in pixels from getDimensionPixelSize, so the px unit keeps density
		// from being applied twice.
		bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		bt.setTextColor(color);
		return bt;
	}

	private static Drawable drawable(TypedArray a, int index) {
		Drawable d = a.getDrawable(index);
		// A missing theme drawable becomes plain white, so every row still gets a background.
		return d != null ? d : new ColorDrawable(Color.WHITE);
	}

	@Override
	public void onClick(View v) {
		// With touch-outside off, a click on the dimmed layer is ignored and the sheet stays.
		if (v.getId() == BG_VIEW_ID && !mCancelableOnTouchOutside) {
			return;
		}
		dismiss();
		// dismiss only commits the removal, which runs later, so setting isCancel after it still
		// reaches onDestroyView. For example, the button with id 102 reports index 1.
		if (v.getId() != CANCEL_BUTTON_ID && v.getId() != BG_VIEW_ID) {
			if (mListener != null) {
				mListener.onOtherButtonClick(this, v.getId() - CANCEL_BUTTON_ID - 1);
			}
			isCancel = false;
		}
	}

	public static Builder createBuilder(Context context,
			FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	public static class Builder {

		private Context mContext;
		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String mHasTitle;
		private String mTitleButtonTitle;
		private String[] mOtherButtonTitles;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setHasTitle(String hasTitle) {
			mHasTitle = hasTitle;
			return this;
		}

		public Builder setTitleButtonTitle(String title) {
			mTitleButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public ActionSheet show() {
			ActionSheet sheet = new ActionSheet();
			sheet.mCancelButtonTitle = mCancelButtonTitle;
			sheet.mHasTitle = mHasTitle;
			sheet.mTitleButtonTitle = mTitleButtonTitle;
			sheet.mOtherButtonTitles = mOtherButtonTitles;
			sheet.mCancelableOnTouchOutside = mCancelableOnTouchOutside;
			sheet.mListener = mListener;
			// Each call builds a fresh sheet, all under the tag actionSheet; the guard in show
			// works per instance only.
			sheet.show(mFragmentManager, "actionSheet");
			return sheet;
		}
	}

	public static interface ActionSheetListener {

		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}
}
