/*
 * Two static lookup tables turn numeric weather condition codes, held as strings, into display
 * names: one in Chinese, one in English. Both maps are filled once by the static initializer when
 * the class is first loaded, and nothing else writes to them here. They share the same key set:
 * codes 0 through 31, then 53 and 99. A code outside that set gives null from get, so callers need
 * their own fallback. Only the references are final, so code elsewhere could still add or replace
 * entries.
 */
package com.lorvivel.launcher.util;

import java.util.HashMap;

/**
 * Keys are Strings, so a lookup must pass "7", not the int 7; a boxed Integer never equals a
 * String key and returns null.
 */
public class CloudWeatcherUtil {
	public static final HashMap<String, String> mWeatheNames_CN;
	public static final HashMap<String, String> mWeatheNames_EN;

	static {

		// Both maps must exist before any put below; the static block runs once, so they are never
		// rebuilt.
		mWeatheNames_CN = new HashMap<String, String>();
		mWeatheNames_EN = new HashMap<String, String>();

		// Codes 0 to 31 are consecutive; each later code maps to a combined or stronger condition
		// of the earlier ones.
		mWeatheNames_CN.put("0", "晴");
		mWeatheNames_CN.put("1", "多云");
		mWeatheNames_CN.put("2", "阴");
		mWeatheNames_CN.put("3", "阵雨");
		mWeatheNames_CN.put("4", "雷阵雨");
		mWeatheNames_CN.put("5", "雷阵雨伴有冰雹");
		mWeatheNames_CN.put("6", "雨夹雪");
		mWeatheNames_CN.put("7", "小雨");
		mWeatheNames_CN.put("8", "中雨");
		mWeatheNames_CN.put("9", "大雨");
		mWeatheNames_CN.put("10", "暴雨");
		mWeatheNames_CN.put("11", "大暴雨");
		mWeatheNames_CN.put("12", "特大暴雨 ");
		mWeatheNames_CN.put("13", "阵雪");
		mWeatheNames_CN.put("14", "小雪");
		mWeatheNames_CN.put("15", "中雪");
		mWeatheNames_CN.put("16", "大雪");
		mWeatheNames_CN.put("17", "暴雪");
		mWeatheNames_CN.put("18", "雾");
		mWeatheNames_CN.put("19", "冻雨");
		mWeatheNames_CN.put("20", "沙尘暴");
		mWeatheNames_CN.put("21", "小到中雨");
		mWeatheNames_CN.put("22", "中到大雨");
		mWeatheNames_CN.put("23", "大到暴雨");
		mWeatheNames_CN.put("24", "暴雨到大暴雨");
		mWeatheNames_CN.put("25", "大暴雨到特大暴雨");
		mWeatheNames_CN.put("26", "小到中雪");
		mWeatheNames_CN.put("27", "中到大雪");
		mWeatheNames_CN.put("28", "大到暴雪");
		mWeatheNames_CN.put("29", "浮尘");
		mWeatheNames_CN.put("30", "扬沙");
		mWeatheNames_CN.put("31", "强沙尘暴");
        // Codes 32 to 52 have no entry, so get returns null for them.
        mWeatheNames_CN.put("53", "霾");
        mWeatheNames_CN.put("99", "无");
        
        // Mirrors the Chinese entries key for key; a new code must be added to both maps, or one
        // language lookup returns null.
        mWeatheNames_EN.put("0", "Sunny");
        mWeatheNames_EN.put("1", "Cloudy");
        mWeatheNames_EN.put("2", "Overcast");
        mWeatheNames_EN.put("3", "Shower");
        mWeatheNames_EN.put("4", "Thundershower");
        mWeatheNames_EN.put("5", "Thundershower with hail");
        mWeatheNames_EN.put("6", "Sleet");
        mWeatheNames_EN.put("7", "Light rain");
        mWeatheNames_EN.put("8", "Moderate rain");
        mWeatheNames_EN.put("9", "Heavy rain");
        mWeatheNames_EN.put("10", "Storm");
        mWeatheNames_EN.put("11", "Heavy storm");
        mWeatheNames_EN.put("12", "Severe storm");
        mWeatheNames_EN.put("13", "Snow flurry");
        mWeatheNames_EN.put("14", "Light snow");
        mWeatheNames_EN.put("15", "Moderate snow");
        mWeatheNames_EN.put("16", "Heavy snow");
        mWeatheNames_EN.put("17", "Snowstorm");
        mWeatheNames_EN.put("18", "Foggy");
        mWeatheNames_EN.put("19", "Ice rain");
        mWeatheNames_EN.put("20", "Duststorm");
        mWeatheNames_EN.put("21", "Light to moderate rain");
        mWeatheNames_EN.put("22", "Moderate to heavy rain");
        mWeatheNames_EN.put("23", "Heavy rain to storm");
        mWeatheNames_EN.put("24", "Storm to heavy storm");
        mWeatheNames_EN.put("25", "Heavy to severe storm");
        mWeatheNames_EN.put("26", "Light to moderate snow");
        mWeatheNames_EN.put("27", "Moderate to heavy snow");
        mWeatheNames_EN.put("28", "Heavy snow to snowstorm");
        mWeatheNames_EN.put("29", "Dust");
        mWeatheNames_EN.put("30", "Sand");
        mWeatheNames_EN.put("31", "Sandstorm");
        mWeatheNames_EN.put("53", "Haze");
        mWeatheNames_EN.put("99", "Unknown");
        
	}
}
