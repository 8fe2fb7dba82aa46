/*
 * Maps bracketed emoticon tokens of the form "[/name]" to drawable resource ids, and answers
 * lookups with 0 when a token has no image. Each instance builds its own map in the constructor.
 * ExpressionUtil creates one for each regex match and treats the 0 result as "skip this match".
 */
package com.galsato.util;

import com.galsato.sweetheart.R;

import java.util.HashMap;
import java.util.Map;

public class Emotion {

	/**
	 * Keys are the exact token text, brackets included. Values are R.drawable ids. The map is
	 * public and mutable, so callers can add or overwrite entries on one instance without
	 * affecting other instances.
	 */
	public Map<String, Integer> drawableIds = new HashMap<String, Integer>();

	/**
	 * Makes 90 puts that pair the tokens with drawables e100 through e189 in order. Every new
	 * Emotion repeats this whole fill.
	 */
	public Emotion() {
		// Lookup is an exact, case-sensitive HashMap match. "[/微笑]" resolves to e100, but the same
		// text with an extra space or missing slash finds nothing.
		drawableIds.put("[/微笑]", R.drawable.e100);
		drawableIds.put("[/撇嘴]", R.drawable.e101);
		drawableIds.put("[/色]", R.drawable.e102);
		drawableIds.put("[/发呆]", R.drawable.e103);
		drawableIds.put("[/得意]", R.drawable.e104);
		drawableIds.put("[/流泪]", R.drawable.e105);
		drawableIds.put("[/害羞]", R.drawable.e106);
		drawableIds.put("[/闭嘴]", R.drawable.e107);
		drawableIds.put("[/睡]", R.drawable.e108);
		drawableIds.put("[/大哭]", R.drawable.e109);
		drawableIds.put("[/尴尬]", R.drawable.e110);
		drawableIds.put("[/发怒]", R.drawable.e111);
		drawableIds.put("[/调皮]", R.drawable.e112);
		drawableIds.put("[/呲牙]", R.drawable.e113);
		drawableIds.put("[/惊讶]", R.drawable.e114);
		drawableIds.put("[/难过]", R.drawable.e115);
		drawableIds.put("[/酷]", R.drawable.e116);
		drawableIds.put("[/冷汗]", R.drawable.e117);
		drawableIds.put("[/抓狂]", R.drawable.e118);
		drawableIds.put("[/吐]", R.drawable.e119);
		drawableIds.put("[/偷笑]", R.drawable.e120);
		drawableIds.put("[/可爱]", R.drawable.e121);
		drawableIds.put("[/白眼]", R.drawable.e122);
		drawableIds.put("[/傲慢]", R.drawable.e123);
		drawableIds.put("[/饥饿]", R.drawable.e124);
		drawableIds.put("[/困]", R.drawable.e125);
		drawableIds.put("[/惊恐]", R.drawable.e126);
		drawableIds.put("[/流汗]", R.drawable.e127);
		drawableIds.put("[/憨笑]", R.drawable.e128);
		drawableIds.put("[/大兵]", R.drawable.e129);
		drawableIds.put("[/奋斗]", R.drawable.e130);
		drawableIds.put("[/咒骂]", R.drawable.e131);
		drawableIds.put("[/疑问]", R.drawable.e132);
		drawableIds.put("[/嘘]", R.drawable.e133);
		drawableIds.put("[/晕]", R.drawable.e134);
		drawableIds.put("[/折磨]", R.drawable.e135);
		drawableIds.put("[/衰]", R.drawable.e136);
		drawableIds.put("[/骷髅]", R.drawable.e137);
		drawableIds.put("[/敲打]", R.drawable.e138);
		drawableIds.put("[/再见]", R.drawable.e139);
		drawableIds.put("[/擦汗]", R.drawable.e140);
		drawableIds.put("[/抠鼻]", R.drawable.e141);
		drawableIds.put("[/鼓掌]", R.drawable.e142);
		drawableIds.put("[/糗大了]", R.drawable.e143);
		drawableIds.put("[/坏笑]", R.drawable.e144);
		drawableIds.put("[/左哼哼]", R.drawable.e145);
		drawableIds.put("[/右哼哼]", R.drawable.e146);
		drawableIds.put("[/哈欠]", R.drawable.e147);
		drawableIds.put("[/鄙视]", R.drawable.e148);
		drawableIds.put("[/委屈]", R.drawable.e149);
		drawableIds.put("[/快哭了]", R.drawable.e150);
		drawableIds.put("[/阴险]", R.drawable.e151);
		drawableIds.put("[/亲亲]", R.drawable.e152);
		drawableIds.put("[/吓]", R.drawable.e153);
		drawableIds.put("[/可怜]", R.drawable.e154);
		drawableIds.put("[/菜刀]", R.drawable.e155);
		drawableIds.put("[/西瓜]", R.drawable.e156);
		drawableIds.put("[/啤酒]", R.drawable.e157);
		drawableIds.put("[/篮球]", R.drawable.e158);
		drawableIds.put("[/乒乓]", R.drawable.e159);
		drawableIds.put("[/咖啡]", R.drawable.e160);
		drawableIds.put("[/饭]", R.drawable.e161);
		drawableIds.put("[/猪头]", R.drawable.e162);
		drawableIds.put("[/玫瑰]", R.drawable.e163);
		drawableIds.put("[/凋谢]", R.drawable.e164);
		drawableIds.put("[/示爱]", R.drawable.e165);
		drawableIds.put("[/爱心]", R.drawable.e166);
		drawableIds.put("[/心碎]", R.drawable.e167);
		drawableIds.put("[/蛋糕]", R.drawable.e168);
		drawableIds.put("[/闪电]", R.drawable.e169);
		drawableIds.put("[/炸弹]", R.drawable.e170);
		drawableIds.put("[/刀]", R.drawable.e171);
		drawableIds.put("[/足球]", R.drawable.e172);
		drawableIds.put("[/瓢虫]", R.drawable.e173);
		drawableIds.put("[/便便]", R.drawable.e174);
		drawableIds.put("[/月亮]", R.drawable.e175);
		drawableIds.put("[/太阳]", R.drawable.e176);
		drawableIds.put("[/礼物]", R.drawable.e177);
		drawableIds.put("[/拥抱]", R.drawable.e178);
		drawableIds.put("[/强]", R.drawable.e179);
		drawableIds.put("[/弱]", R.drawable.e180);
		drawableIds.put("[/握手]", R.drawable.e181);
		drawableIds.put("[/胜利]", R.drawable.e182);
		drawableIds.put("[/抱拳]", R.drawable.e183);
		drawableIds.put("[/勾引]", R.drawable.e184);
		drawableIds.put("[/拳头]", R.drawable.e185);
		drawableIds.put("[/差劲]", R.drawable.e186);
		drawableIds.put("[/爱你]", R.drawable.e187);
		// The two Latin tokens are stored in upper case. Because ExpressionUtil matches its
		// pattern case-insensitively, a match such as "[/ok]" can reach getImgId, fail this exact
		// lookup, and return 0.
		drawableIds.put("[/NO]", R.drawable.e188);
		drawableIds.put("[/OK]", R.drawable.e189);
	}

	/**
	 * Returns the drawable id for a token, or 0 when the key is absent or mapped to null. The null
	 * check comes before unboxing the Integer, so a null value can never throw here. For example,
	 * "[/OK]" returns the id of e189, while "[/ok]" or "hello" returns 0.
	 */
	public int getImgId(String str) {
		if (drawableIds.containsKey(str)
				&& (drawableIds.get(str)) != null) {
			return drawableIds.get(str);
		} else {
			return 0;
		}
	}
}
