/*
 * Passes debug messages to android.util.Log.d with the tag unchanged.
 */
package com.lorvivel.cloud.util;

import android.util.Log;

public class LogHelper {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
