/*
 * Builds the date picker from the date_wheel layout. The year and month wheels get fixed lists,
 * and the day wheel is rebuilt by updateDays whenever the year or month turns. Wheel positions map
 * to values by offset: year index + START_YEAR, and month or day index + 1. The confirm button
 * reads them back the same way. The starting positions are set before the change listeners are
 * attached, so only the explicit updateDays call sizes the day wheel at first.
 * setOnSelectedListener must be called before confirm is pressed.
 */
package com.galsato.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.galsato.sweetheart.R;
import com.galsato.tools.wheel.OnWheelChangedListener;
import com.galsato.tools.wheel.WheelAdapter;
import com.galsato.tools.wheel.WheelView;

import java.util.Calendar;

/**
 * Popup with year, month and day wheels; type 0 picks a solar date, 1 a lunar date (the regular
 * months of the lunar years; leap months are not offered). It opens on today. On confirm the
 * listener gets, for type 0, date "yyyy-MM-dd" and sdate "yyyyMMdd"; for type 1, date the lunar
 * text of the three wheels (as LunarTool.oneDay writes it) and sdate the lunar "yyyyMMdd".
 */
public class WheelPopupWindow extends PopupWindow {
	/** The years the wheels offer. */
	private static final int START_YEAR = 1902;
	/**
	 * Both ends are inclusive, so the year wheel has 2049 - 1902 + 1 = 148 entries and index 0 is
	 * 1902.
	 */
	private static final int END_YEAR = 2049;

	private Activity context;
	private int type;
	private OnSelectedListener mOnSelectedListener;
	private View view;
	private WheelView wheelYear, wheelMonth, wheelDay;

	public WheelPopupWindow(Activity context, int type) {
		super(context);
		this.context = context;
		this.type = type;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.date_wheel, null);
		wheelYear = (WheelView) view.findViewById(R.id.wheel_year);
		wheelMonth = (WheelView) view.findViewById(R.id.wheel_month);
		wheelDay = (WheelView) view.findViewById(R.id.wheel_day);

		String[] years = new String[END_YEAR - START_YEAR + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = LunarTool.yearText(START_YEAR + i);
		}
		String[] months = new String[12];
		for (int i = 0; i < 12; i++) {
			// Both types give exactly twelve entries, so month index i always means month i + 1.
			months[i] = type == 0 ? (i + 1) + "月" : LunarTool.MONTHS[i];
		}
		wheelYear.setAdapter(new ArrayWheelAdapter(years));
		wheelMonth.setAdapter(new ArrayWheelAdapter(months));

		// 默认今天
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH) + 1;
		int day = today.get(Calendar.DAY_OF_MONTH);
		// For a lunar picker, today's solar date is converted first, so all three wheels open on
		// today's lunar year, month and day.
		if (type == 1) {
			int[] lunar = LunarTool.toLunar(year, month, day);
			year = lunar[0];
			month = lunar[1];
			day = lunar[2];
		}
		// setCurrentItem clamps its index, so a today outside 1902-2049 lands on the nearest end
		// of the year wheel instead of failing.
		wheelYear.setCurrentItem(year - START_YEAR);
		wheelMonth.setCurrentItem(month - 1);
		// The day wheel needs an adapter before setCurrentItem can clamp against it, so updateDays
		// must run before the day is set.
		updateDays();
		wheelDay.setCurrentItem(day - 1);

		// Only year and month get this listener. When a rebuilt day list is shorter,
		// WheelView.setAdapter pulls the day back to the new last day. Example: day 31 in month 3,
		// turned to month 4, becomes 30.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wheelYear.addChangingListener(listener);
		wheelMonth.addChangingListener(listener);

		view.findViewById(R.id.wheel_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(R.id.wheel_comfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wheels keep their positions after dismiss, so reading them afterwards is
				// fine.
				dismiss();
				int year = START_YEAR + wheelYear.getCurrentItem();
				int month = wheelMonth.getCurrentItem() + 1;
				int day = wheelDay.getCurrentItem() + 1;
				// The same numeric form is used for both types: a four-digit year, then the month
				// and day padded to two digits (3 and 5 become 0305). For type 1 these are lunar
				// numbers.
				String sdate = String.format("%d%02d%02d", year, month, day);
				String date;
				if (WheelPopupWindow.this.type == 0) {
					date = String.format("%d-%02d-%02d", year, month, day);
				} else {
					// The leap flag is false because the month wheel only ever offers regular
					// months.
					date = LunarTool.text(year, month, false, day);
				}
				mOnSelectedListener.onComfirmSelect(date, sdate);
			}
		});

		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** The day wheel offers the days of the chosen month: 28-31 solar, 29 or 30 lunar. */
	private void updateDays() {
		int year = START_YEAR + wheelYear.getCurrentItem();
		int month = wheelMonth.getCurrentItem() + 1;
		int count;
		// Calendar knows leap years, so month 2 gives 29 or 28 days. month - 1 converts to
		// Calendar's zero-based months.
		if (type == 0) {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(year, month - 1, 1);
			count = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		} else {
			count = LunarTool.monthDays(year, month);
		}
		String[] days = new String[count];
		for (int i = 0; i < count; i++) {
			// Solar days are labelled 1日, 2日 and so on, and lunar days take LunarTool.dayText's
			// names.
			days[i] = type == 0 ? (i + 1) + "日" : LunarTool.dayText(i + 1);
		}
		wheelDay.setAdapter(new ArrayWheelAdapter(days));
	}

	public void setOnSelectedListener(OnSelectedListener listener) {
		mOnSelectedListener = listener;
	}

	public interface OnSelectedListener {
		public void onComfirmSelect(String date, String sdate);
	}

	private static class ArrayWheelAdapter implements WheelAdapter {
		private String[] items;

		ArrayWheelAdapter(String[] items) {
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		public String getItem(int index) {
			return items[index];
		}

		@Override
		public int getMaximumLength() {
			int max = 0;
			for (String item : items) {
				max = Math.max(max, item.length());
			}
			return max;
		}
	}
}
