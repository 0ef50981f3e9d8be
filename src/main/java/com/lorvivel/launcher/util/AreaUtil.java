package com.lorvivel.launcher.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The weather areas that are served with the forecast_f type; every other area takes forecast_v.
 */
public class AreaUtil {
	private static final Set<String> FORECAST_F_AREAS = new HashSet<String>(Arrays.asList(
			"101010100", "101010200", "101010300", "101010400", "101010500", "101010600",
			"101010700", "101010800", "101010900", "101011000", "101011100", "101011200",
			"101011300", "101011400", "101011500", "101011600", "101011700"));

	/**
	 * Exact string match; null or an id with extra spaces gives false.
	 */
	public static boolean isContains(String areaId) {
		return FORECAST_F_AREAS.contains(areaId);
	}
}
