package com.galsato.tools;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Solar (Gregorian) date to lunar date, by a table of the lunar years 1900-2050 (the wheels offer
 * 1902-2049). Lunar day 1900-01-01 is solar 1900-01-31.
 */
public class LunarTool {

	static final int FIRST_YEAR = 1900;

	/**
	 * One entry a lunar year from 1900: bits 0-3 the leap month (0 none), bit 16 the leap month
	 * has 30 days, bit (16 - m) month m has 30 days (else 29). Computed with ICU4J's
	 * ChineseCalendar.
	 */
	private static final int[] lunarInfo = {
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
		0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
		0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
		0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
		0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
		0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
		0x14b63 };

	static final String[] MONTHS = { "正月", "二月", "三月", "四月", "五月", "六月", "七月",
			"八月", "九月", "十月", "冬月", "腊月" };
	private static final String[] TENS = { "初", "十", "廿", "三" };
	private static final String[] DIGITS = { "一", "二", "三", "四", "五", "六", "七", "八",
			"九", "十" };

	/** The leap month of a lunar year, 0 if it has none. */
	static int leapMonth(int year) {
		return lunarInfo[year - FIRST_YEAR] & 0xf;
	}

	/** Days of the lunar year's month (not the leap month). */
	static int monthDays(int year, int month) {
		return (lunarInfo[year - FIRST_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	static int leapDays(int year) {
		if (leapMonth(year) == 0) {
			return 0;
		}
		return (lunarInfo[year - FIRST_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	static int yearDays(int year) {
		int days = leapDays(year);
		for (int m = 1; m <= 12; m++) {
			days += monthDays(year, m);
		}
		return days;
	}

	/** Days from solar 1900-01-31 (lunar 1900-01-01) to the solar date. */
	static int dayNumber(int year, int month, int day) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day);
		return (int) (c.getTimeInMillis() / 86400000L) + 25537;
	}

	/** The lunar date of a solar day: { year, month, day, 1 if in the leap month else 0 }. */
	static int[] toLunar(int year, int month, int day) {
		int offset = dayNumber(year, month, day);
		int y = FIRST_YEAR;
		while (offset >= yearDays(y)) {
			offset -= yearDays(y);
			y++;
		}
		int leap = leapMonth(y);
		for (int m = 1; m <= 12; m++) {
			if (offset < monthDays(y, m)) {
				return new int[] { y, m, offset + 1, 0 };
			}
			offset -= monthDays(y, m);
			if (m == leap) {
				if (offset < leapDays(y)) {
					return new int[] { y, m, offset + 1, 1 };
				}
				offset -= leapDays(y);
			}
		}
		throw new IllegalStateException();
	}

	/** The lunar wheel's text of its year, month and day items together, e.g. "2024年正月初一". */
	static String text(int year, int month, boolean leap, int day) {
		return yearText(year) + (leap ? "闰" : "") + MONTHS[month - 1] + dayText(day);
	}

	static String yearText(int year) {
		return year + "年";
	}

	/** 初一 ... 初十, 十一 ... 二十, 廿一 ... 三十. */
	static String dayText(int day) {
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		return TENS[(day - 1) / 10] + DIGITS[(day - 1) % 10];
	}

	/**
	 * The lunar date of a solar day, as display text.
	 */
	public static String oneDay(int year, int month, int day) {
		int[] l = toLunar(year, month, day);
		return text(l[0], l[1], l[3] == 1, l[2]);
	}

	/**
	 * The lunar date of a solar day as digits, yyyyMMdd.
	 */
	public static String numericDay(int year, int month, int day) {
		int[] l = toLunar(year, month, day);
		return String.format("%d%02d%02d", l[0], l[1], l[2]);
	}
}
