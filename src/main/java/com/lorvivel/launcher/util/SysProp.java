package com.lorvivel.launcher.util;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

/**
 * getConfig/setConfig keep values in Settings.System, the store the cloud library reads;
 * get/set are system properties.
 */
public class SysProp {
	/**
	 * Reads through the cloud library, so a value only round-trips with setConfig while both use
	 * Settings.System.
	 */
	public static String getConfig(Context ctx, String name, String def) {
		return com.lorvivel.cloud.util.SysProp.getConfig(ctx, name, def);
	}

	public static void setConfig(Context ctx, String name, String value) {
		// Writing Settings.System needs the WRITE_SETTINGS permission.
		Settings.System.putString(ctx.getContentResolver(), name, value);
	}

	public static String get(String key, String def) {
		// def comes back when the property is unset or empty.
		return SystemProperties.get(key, def);
	}

	public static void set(String key, String value) {
		SystemProperties.set(key, value);
	}
}
