/*
 * Compares LunarTool and SolarTool with ICU4J's ChineseCalendar in GMT for every day and every
 * regular month from 1902 through 2049. The first test walks each solar day and compares
 * LunarTool's yyyyMMdd lunar date, and whether oneDay's text shows the leap mark, with ICU's. The
 * second converts days 1, 15 and the last of each regular lunar month to solar and checks the
 * month's length. The third pins the exact text for leap months, month names and day names.
 */
package com.galsato.tools;

import static org.junit.Assert.assertEquals;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ChineseCalendar;
import com.ibm.icu.util.TimeZone;

import host.DeviceRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** LunarTool's and SolarTool's table against ICU4J's ChineseCalendar, over the years the wheels offer. */
@RunWith(DeviceRunner.class)
public class LunarCalendarTest {
	/**
	 * Stepping by a fixed day works because both calendars are in UTC, where no day is longer or
	 * shorter.
	 */
	private static final long DAY = 86400000L;

	@Test
	public void everySolarDayHasTheOraclesLunarDate() {
		long first = utc(1902, 1, 1), last = utc(2049, 12, 31);
		ChineseCalendar lunar = new ChineseCalendar(TimeZone.GMT_ZONE);
		java.util.Calendar solar = new java.util.GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		int leapDays = 0;
		for (long t = first; t <= last; t += DAY) {
			lunar.setTimeInMillis(t);
			solar.setTimeInMillis(t);
			int y = solar.get(java.util.Calendar.YEAR), m = solar.get(java.util.Calendar.MONTH) + 1,
					d = solar.get(java.util.Calendar.DAY_OF_MONTH);
			// ICU's extended year, month and day as yyyyMMdd: year 2024, month 1, day 1 gives
			// "20240101".
			String expected = String.format("%d%02d%02d", lunar.get(Calendar.EXTENDED_YEAR),
					lunar.get(Calendar.MONTH) + 1, lunar.get(Calendar.DAY_OF_MONTH));
			boolean leap = lunar.get(Calendar.IS_LEAP_MONTH) == 1;
			assertEquals(y + "-" + m + "-" + d, expected, LunarTool.numericDay(y, m, d));
			assertEquals(y + "-" + m + "-" + d, leap, LunarTool.oneDay(y, m, d).contains("闰"));
			if (leap)
				leapDays++;
		}
		// Requires that leap months were actually met, so a leap flag that is never set can't
		// pass.
		assertEquals(true, leapDays > 1000);
	}

	@Test
	public void everyRegularLunarMonthHasTheOraclesLengthAndSolarDates() {
		ChineseCalendar lunar = new ChineseCalendar(TimeZone.GMT_ZONE);
		for (int y = 1902; y <= 2049; y++) {
			for (int m = 1; m <= 12; m++) {
				lunar.clear();
				lunar.set(Calendar.EXTENDED_YEAR, y);
				lunar.set(Calendar.MONTH, m - 1);
				// 0 picks the regular month, not the leap month of the same number.
				lunar.set(Calendar.IS_LEAP_MONTH, 0);
				lunar.set(Calendar.DAY_OF_MONTH, 1);
				long start = lunar.getTimeInMillis();
				// The length of that lunar month, as ICU reckons it.
				int days = lunar.getActualMaximum(Calendar.DAY_OF_MONTH);
				assertEquals(y + "/" + m, days, LunarTool.monthDays(y, m));
				for (int d : new int[] { 1, 15, days }) {
					DateInfo info = new DateInfo();
					info.year = y;
					info.month = m;
					info.day = d;
					DateInfo s = SolarTool.toSolar(info);
					// Day d lies d-1 days after the month's first day: day 15 is start + 14 * DAY.
					assertEquals(y + "/" + m + "/" + d, start + (d - 1) * DAY, utc(s.year, s.month, s.day));
				}
			}
		}
	}

	@Test
	public void theTextNamesLeapMonthsAndTheDaysAsTheWheelDoes() {
		assertEquals("2024年正月初一", LunarTool.oneDay(2024, 2, 10));
		assertEquals("2023年闰二月初一", LunarTool.oneDay(2023, 3, 22));
		assertEquals("2023年二月三十", LunarTool.oneDay(2023, 3, 21));
		assertEquals("2020年闰四月初十", LunarTool.oneDay(2020, 6, 1));
		// Solar 2024-01-01 is still in lunar year 2023, so the text gives the lunar year, not the
		// solar one.
		assertEquals("2023年冬月二十", LunarTool.oneDay(2024, 1, 1));
		assertEquals("2024年腊月廿一", LunarTool.oneDay(2025, 1, 20));
		assertEquals("2025年六月十一", LunarTool.oneDay(2025, 7, 5));
	}

	private static long utc(int y, int m, int d) {
		java.util.Calendar c = new java.util.GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		// clear() zeroes the time fields, so the result is midnight UTC of that date.
		c.clear();
		c.set(y, m - 1, d);
		return c.getTimeInMillis();
	}
}
