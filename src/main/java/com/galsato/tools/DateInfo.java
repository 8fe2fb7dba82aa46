package com.galsato.tools;

/**
 * A calendar date, solar or lunar. Months are 1-based.
 */
public class DateInfo {
	public int year;
	public int month;
	public int day;
}
