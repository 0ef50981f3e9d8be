/*
 * Two static helpers over Android services: one reports whether the active network is connected,
 * the other asks the package manager for a package's launch intent.
 */
package com.lorvivel.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LunchUtil {
	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and a missing active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The package's launch intent, or null when it isn't installed.
	 */
	public static Intent getLaunchActivity(String packageName, Context ctx) {
		return ctx.getPackageManager().getLaunchIntentForPackage(packageName);
	}
}
