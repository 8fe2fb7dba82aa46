package com.galsato.tools;

/**
 * Lunar date to solar (Gregorian) date.
 */
public class SolarTool {

	public static DateInfo toSolar(DateInfo lunar) {
		throw new UnsupportedOperationException("Anniversaries tab: list, create, love day, edit and delete, solar and lunar");
	}
}
