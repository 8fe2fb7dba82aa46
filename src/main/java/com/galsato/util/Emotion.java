package com.galsato.util;

import com.galsato.sweetheart.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps emoticon codes written as [/name] to drawable ids, e100 through e189 in table order.
 */
public class Emotion {

	/**
	 * Public and mutable. Every construction refills all 90 entries, so creating one instance per
	 * lookup repeats the whole fill.
	 */
	public Map<String, Integer> map2 = new HashMap<String, Integer>();

	/**
	 * Keys must match the text exactly, brackets and slash included. Lookup is case-sensitive even
	 * where the search pattern is not, so "[/ok]" finds nothing.
	 */
	public Emotion() {
		map2.put("[/微笑]", R.drawable.e100);
		map2.put("[/撇嘴]", R.drawable.e101);
		map2.put("[/色]", R.drawable.e102);
		map2.put("[/发呆]", R.drawable.e103);
		map2.put("[/得意]", R.drawable.e104);
		map2.put("[/流泪]", R.drawable.e105);
		map2.put("[/害羞]", R.drawable.e106);
		map2.put("[/闭嘴]", R.drawable.e107);
		map2.put("[/睡]", R.drawable.e108);
		map2.put("[/大哭]", R.drawable.e109);
		map2.put("[/尴尬]", R.drawable.e110);
		map2.put("[/发怒]", R.drawable.e111);
		map2.put("[/调皮]", R.drawable.e112);
		map2.put("[/呲牙]", R.drawable.e113);
		map2.put("[/惊讶]", R.drawable.e114);
		map2.put("[/难过]", R.drawable.e115);
		map2.put("[/酷]", R.drawable.e116);
		map2.put("[/冷汗]", R.drawable.e117);
		map2.put("[/抓狂]", R.drawable.e118);
		map2.put("[/吐]", R.drawable.e119);
		map2.put("[/偷笑]", R.drawable.e120);
		map2.put("[/可爱]", R.drawable.e121);
		map2.put("[/白眼]", R.drawable.e122);
		map2.put("[/傲慢]", R.drawable.e123);
		map2.put("[/饥饿]", R.drawable.e124);
		map2.put("[/困]", R.drawable.e125);
		map2.put("[/惊恐]", R.drawable.e126);
		map2.put("[/流汗]", R.drawable.e127);
		map2.put("[/憨笑]", R.drawable.e128);
		map2.put("[/大兵]", R.drawable.e129);
		map2.put("[/奋斗]", R.drawable.e130);
		map2.put("[/咒骂]", R.drawable.e131);
		map2.put("[/疑问]", R.drawable.e132);
		map2.put("[/嘘]", R.drawable.e133);
		map2.put("[/晕]", R.drawable.e134);
		map2.put("[/折磨]", R.drawable.e135);
		map2.put("[/衰]", R.drawable.e136);
		map2.put("[/骷髅]", R.drawable.e137);
		map2.put("[/敲打]", R.drawable.e138);
		map2.put("[/再见]", R.drawable.e139);
		map2.put("[/擦汗]", R.drawable.e140);
		map2.put("[/抠鼻]", R.drawable.e141);
		map2.put("[/鼓掌]", R.drawable.e142);
		map2.put("[/糗大了]", R.drawable.e143);
		map2.put("[/坏笑]", R.drawable.e144);
		map2.put("[/左哼哼]", R.drawable.e145);
		map2.put("[/右哼哼]", R.drawable.e146);
		map2.put("[/哈欠]", R.drawable.e147);
		map2.put("[/鄙视]", R.drawable.e148);
		map2.put("[/委屈]", R.drawable.e149);
		map2.put("[/快哭了]", R.drawable.e150);
		map2.put("[/阴险]", R.drawable.e151);
		map2.put("[/亲亲]", R.drawable.e152);
		map2.put("[/吓]", R.drawable.e153);
		map2.put("[/可怜]", R.drawable.e154);
		map2.put("[/菜刀]", R.drawable.e155);
		map2.put("[/西瓜]", R.drawable.e156);
		map2.put("[/啤酒]", R.drawable.e157);
		map2.put("[/篮球]", R.drawable.e158);
		map2.put("[/乒乓]", R.drawable.e159);
		map2.put("[/咖啡]", R.drawable.e160);
		map2.put("[/饭]", R.drawable.e161);
		map2.put("[/猪头]", R.drawable.e162);
		map2.put("[/玫瑰]", R.drawable.e163);
		map2.put("[/凋谢]", R.drawable.e164);
		map2.put("[/示爱]", R.drawable.e165);
		map2.put("[/爱心]", R.drawable.e166);
		map2.put("[/心碎]", R.drawable.e167);
		map2.put("[/蛋糕]", R.drawable.e168);
		map2.put("[/闪电]", R.drawable.e169);
		map2.put("[/炸弹]", R.drawable.e170);
		map2.put("[/刀]", R.drawable.e171);
		map2.put("[/足球]", R.drawable.e172);
		map2.put("[/瓢虫]", R.drawable.e173);
		map2.put("[/便便]", R.drawable.e174);
		map2.put("[/月亮]", R.drawable.e175);
		map2.put("[/太阳]", R.drawable.e176);
		map2.put("[/礼物]", R.drawable.e177);
		map2.put("[/拥抱]", R.drawable.e178);
		map2.put("[/强]", R.drawable.e179);
		map2.put("[/弱]", R.drawable.e180);
		map2.put("[/握手]", R.drawable.e181);
		map2.put("[/胜利]", R.drawable.e182);
		map2.put("[/抱拳]", R.drawable.e183);
		map2.put("[/勾引]", R.drawable.e184);
		map2.put("[/拳头]", R.drawable.e185);
		map2.put("[/差劲]", R.drawable.e186);
		map2.put("[/爱你]", R.drawable.e187);
		map2.put("[/NO]", R.drawable.e188);
		map2.put("[/OK]", R.drawable.e189);
	}

	/**
	 * Returns 0 for an unknown or null key. 0 is never a valid resource id, so callers can treat
	 * it as "no emoticon".
	 */
	public int getImgId(String str) {
		if (map2.containsKey(str)
				&& (map2.get(str)) != null) {
			return map2.get(str);
		} else {
			return 0;
		}
	}
}
