package com.galsato.tools;

/**
 * Solar (Gregorian) date to lunar date.
 */
public class LunarTool {

	/**
	 * The lunar date of a solar day, as display text.
	 */
	public static String oneDay(int year, int month, int day) {
		throw new UnsupportedOperationException("Anniversaries tab: list, create, love day, edit and delete, solar and lunar");
	}

	/**
	 * The lunar date of a solar day as digits, yyyyMMdd.
	 */
	public static String numericDay(int year, int month, int day) {
		throw new UnsupportedOperationException("Anniversaries tab: list, create, love day, edit and delete, solar and lunar");
	}
}
