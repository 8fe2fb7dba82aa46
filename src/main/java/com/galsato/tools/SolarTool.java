package com.galsato.tools;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Lunar date to solar (Gregorian) date, by LunarTool's table.
 */
public class SolarTool {

	/** The solar date of a lunar date of a regular (not leap) month. */
	public static DateInfo toSolar(DateInfo lunar) {
		int offset = 0;
		for (int y = LunarTool.FIRST_YEAR; y < lunar.year; y++) {
			offset += LunarTool.yearDays(y);
		}
		int leap = LunarTool.leapMonth(lunar.year);
		for (int m = 1; m < lunar.month; m++) {
			offset += LunarTool.monthDays(lunar.year, m);
			if (m == leap) {
				offset += LunarTool.leapDays(lunar.year);
			}
		}
		offset += lunar.day - 1;

		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(1900, Calendar.JANUARY, 31);
		c.add(Calendar.DAY_OF_MONTH, offset);
		DateInfo solar = new DateInfo();
		solar.year = c.get(Calendar.YEAR);
		solar.month = c.get(Calendar.MONTH) + 1;
		solar.day = c.get(Calendar.DAY_OF_MONTH);
		return solar;
	}
}
