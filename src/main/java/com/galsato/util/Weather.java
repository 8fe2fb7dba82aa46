/*
 * Builds a lookup from weather condition text to a drawable id. It has 22 entries.
 */
package com.galsato.util;

import com.galsato.sweetheart.R;

import java.util.HashMap;
import java.util.Map;

public class Weather {

	/**
	 * Returns a fresh HashMap on each call, so callers may modify it without affecting other
	 * callers.
	 */
	public static Map<String, Integer> getWeatherMap() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("小雨", R.drawable.xiaoyu);
		map.put("中雨", R.drawable.zhongyu);
		map.put("大雨", R.drawable.dayu);
		map.put("特大暴雨", R.drawable.tedabaoyu);
		// Keys are matched as whole strings, not substrings. "大暴雨" and "暴雨" are separate entries,
		// and an unlisted condition makes get return null.
		map.put("大暴雨", R.drawable.dabaoyu);
		map.put("暴雨", R.drawable.baoyu);
		map.put("阵雨", R.drawable.zhenyu);
		map.put("雷阵雨伴有冰雹", R.drawable.thundehail);
		map.put("雷阵雨", R.drawable.leizhenyu);
		map.put("阵雪", R.drawable.zhenxue);
		map.put("小雪", R.drawable.xiaoxue);
		map.put("中雪", R.drawable.zhongxue);
		map.put("大雪", R.drawable.daxue);
		map.put("暴雪", R.drawable.baoxue);
		map.put("雨夹雪", R.drawable.yujiaxue);
		map.put("冻雨", R.drawable.dongyu);
		map.put("沙尘暴", R.drawable.shachenbao);
		map.put("强沙尘暴", R.drawable.qiangshachenbao);
		map.put("多云", R.drawable.duoyun);
		map.put("阴", R.drawable.yintian);
		map.put("晴", R.drawable.sunny);
		map.put("冰雹", R.drawable.bingbao);

		return map;
	}
}
