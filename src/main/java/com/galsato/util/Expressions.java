/*
 * Maps emoji positions to drawables and text codes through parallel arrays. Index i of an images
 * array and of its names array describe the same emoji, so the two must always change together.
 * The four pages are joined once, when the class loads, into the *All arrays, where item k of page
 * p sits at 24 * p + k. The joined arrays are copies, so a later change to a page array does not
 * reach them.
 */
package com.galsato.util;

import com.galsato.sweetheart.R;

/**
 * The emoji offered in the chat: drawable ids and their codes, in the same order, the codes of
 * Emotion in table order (e100 to e189). The chat's emoji pager shows them in four pages of 24,
 * 24, 24 and 18; the *All arrays hold the whole set.
 */
public class Expressions {

	/**
	 * Page one holds drawables e100 to e123, paired position by position with
	 * expressionImageNames.
	 */
	public static int[] expressionImages = {
			R.drawable.e100, R.drawable.e101, R.drawable.e102, R.drawable.e103, R.drawable.e104, R.drawable.e105,
			R.drawable.e106, R.drawable.e107, R.drawable.e108, R.drawable.e109, R.drawable.e110, R.drawable.e111,
			R.drawable.e112, R.drawable.e113, R.drawable.e114, R.drawable.e115, R.drawable.e116, R.drawable.e117,
			R.drawable.e118, R.drawable.e119, R.drawable.e120, R.drawable.e121, R.drawable.e122, R.drawable.e123 };

	/**
	 * These are the codes as they appear in chat text. The code at position i stands for drawable
	 * i of expressionImages.
	 */
	public static String[] expressionImageNames = {
			"[/微笑]", "[/撇嘴]", "[/色]", "[/发呆]", "[/得意]", "[/流泪]", "[/害羞]", "[/闭嘴]",
			"[/睡]", "[/大哭]", "[/尴尬]", "[/发怒]", "[/调皮]", "[/呲牙]", "[/惊讶]", "[/难过]",
			"[/酷]", "[/冷汗]", "[/抓狂]", "[/吐]", "[/偷笑]", "[/可爱]", "[/白眼]", "[/傲慢]" };

	/**
	 * Page two, e124 to e147, paired with expressionImageNames1.
	 */
	public static int[] expressionImages1 = {
			R.drawable.e124, R.drawable.e125, R.drawable.e126, R.drawable.e127, R.drawable.e128, R.drawable.e129,
			R.drawable.e130, R.drawable.e131, R.drawable.e132, R.drawable.e133, R.drawable.e134, R.drawable.e135,
			R.drawable.e136, R.drawable.e137, R.drawable.e138, R.drawable.e139, R.drawable.e140, R.drawable.e141,
			R.drawable.e142, R.drawable.e143, R.drawable.e144, R.drawable.e145, R.drawable.e146, R.drawable.e147 };

	public static String[] expressionImageNames1 = {
			"[/饥饿]", "[/困]", "[/惊恐]", "[/流汗]", "[/憨笑]", "[/大兵]", "[/奋斗]", "[/咒骂]",
			"[/疑问]", "[/嘘]", "[/晕]", "[/折磨]", "[/衰]", "[/骷髅]", "[/敲打]", "[/再见]",
			"[/擦汗]", "[/抠鼻]", "[/鼓掌]", "[/糗大了]", "[/坏笑]", "[/左哼哼]", "[/右哼哼]", "[/哈欠]" };

	/**
	 * Page three, e148 to e171, paired with expressionImageNames2.
	 */
	public static int[] expressionImages2 = {
			R.drawable.e148, R.drawable.e149, R.drawable.e150, R.drawable.e151, R.drawable.e152, R.drawable.e153,
			R.drawable.e154, R.drawable.e155, R.drawable.e156, R.drawable.e157, R.drawable.e158, R.drawable.e159,
			R.drawable.e160, R.drawable.e161, R.drawable.e162, R.drawable.e163, R.drawable.e164, R.drawable.e165,
			R.drawable.e166, R.drawable.e167, R.drawable.e168, R.drawable.e169, R.drawable.e170, R.drawable.e171 };

	public static String[] expressionImageNames2 = {
			"[/鄙视]", "[/委屈]", "[/快哭了]", "[/阴险]", "[/亲亲]", "[/吓]", "[/可怜]", "[/菜刀]",
			"[/西瓜]", "[/啤酒]", "[/篮球]", "[/乒乓]", "[/咖啡]", "[/饭]", "[/猪头]", "[/玫瑰]",
			"[/凋谢]", "[/示爱]", "[/爱心]", "[/心碎]", "[/蛋糕]", "[/闪电]", "[/炸弹]", "[/刀]" };

	/**
	 * The last page is shorter, with 18 entries (e172 to e189), for 90 in total.
	 */
	public static int[] expressionImages3 = {
			R.drawable.e172, R.drawable.e173, R.drawable.e174, R.drawable.e175, R.drawable.e176, R.drawable.e177,
			R.drawable.e178, R.drawable.e179, R.drawable.e180, R.drawable.e181, R.drawable.e182, R.drawable.e183,
			R.drawable.e184, R.drawable.e185, R.drawable.e186, R.drawable.e187, R.drawable.e188, R.drawable.e189 };

	public static String[] expressionImageNames3 = {
			"[/足球]", "[/瓢虫]", "[/便便]", "[/月亮]", "[/太阳]", "[/礼物]", "[/拥抱]", "[/强]",
			"[/弱]", "[/握手]", "[/胜利]", "[/抱拳]", "[/勾引]", "[/拳头]", "[/差劲]", "[/爱你]",
			"[/NO]", "[/OK]" };

	/**
	 * Static fields are set up top to bottom, so these lines must stay below the page arrays;
	 * placed above them, join would be handed null arrays.
	 */
	public static int[] expressionImagesAll = join(expressionImages, expressionImages1, expressionImages2, expressionImages3);
	public static String[] expressionNamesAll = join(expressionImageNames, expressionImageNames1, expressionImageNames2, expressionImageNames3);

	/**
	 * Works in two passes. The first sums the page lengths (24 + 24 + 24 + 18 = 90), and the
	 * second copies each page at the running offset.
	 */
	private static int[] join(int[]... pages) {
		int i = 0;
		for (int[] page : pages) {
			i += page.length;
		}
		int[] all = new int[i];
		i = 0;
		for (int[] page : pages) {
			System.arraycopy(page, 0, all, i, page.length);
			i += page.length;
		}
		return all;
	}

	/**
	 * Same two passes as the int version, for the code strings.
	 */
	private static String[] join(String[]... pages) {
		int i = 0;
		for (String[] page : pages) {
			i += page.length;
		}
		String[] all = new String[i];
		i = 0;
		for (String[] page : pages) {
			System.arraycopy(page, 0, all, i, page.length);
			i += page.length;
		}
		return all;
	}
}
