package com.galsato.util;

/**
 * The emoji offered in the chat: drawable ids and their codes, in the same order, for the four
 * pages and for the whole set.
 */
public class Expressions {

	public static int[] expressionImages;
	public static String[] expressionImageNames;
	public static int[] expressionImages1;
	public static String[] expressionImageNames1;
	public static int[] expressionImages2;
	public static String[] expressionImageNames2;
	public static int[] expressionImages3;
	public static String[] expressionImageNames3;
	public static int[] expressionImagesAll;
	public static String[] expressionNamesAll;
}
