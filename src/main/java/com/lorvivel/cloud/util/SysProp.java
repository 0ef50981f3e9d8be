package com.lorvivel.cloud.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Configuration values shared by the launcher and this library, kept in Settings.System.
 */
public class SysProp {
	public static String getConfig(Context ctx, String name, String def) {
		String value = Settings.System.getString(ctx.getContentResolver(), name);
		// A setting never written reads as null and falls back to def.
		return value == null ? def : value;
	}
}
