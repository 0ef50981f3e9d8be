package com.lorvivel.cloud.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Device and app facts sent with every request, the request sign and the weather key.
 */
public class UtilImpl {
	private static final String TAG = "UtilImpl";

	/**
	 * The app secret the sign is made with; a placeholder, like the weather keys in
	 * MediaCloudManagerImpl.
	 */
	public static String getSecret() {
		return "YOUR_APP_SECRET";
	}

	/**
	 * The common fields as "k1=v1&k2=v2", for GET requests.
	 */
	public static String getGeneralParam(Context ctx) {
		// LinkedHashMap keeps insertion order, so the fields come out in genParams' order.
		Map<String, String> params = new LinkedHashMap<String, String>();
		genParams(ctx, params);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			// Keys and values are appended as they are, with no encoding.
			sb.append(e.getKey()).append("=").append(e.getValue());
		}
		return sb.toString();
	}

	/**
	 * Puts the common fields into params, replacing values already there under the same keys.
	 */
	public static void genParams(Context ctx, Map<String, String> params) {
		params.put("packageName", getPackageName(ctx));
		params.put("versionName", getVersionName(ctx));
		params.put("versionCode", Integer.toString(getVersionCode(ctx)));
		params.put("sdkVersion", getSdkVersion(ctx));
		params.put("deviceId1", getDeviceId1(ctx));
		params.put("deviceId2", getDeviceId2(ctx));
		// Milliseconds since the epoch, read anew on each call.
		params.put("timestamp", getCurrentTime());
		params.put("os", getOsVersion());
		params.put("rom", getRomVersion());
		params.put("model", getModel());
	}

	/**
	 * md5 of packageName, deviceId1, deviceId2 and the secret: fields genParams sends too, so the
	 * server can check the sign against the form.
	 */
	public static String genSign(Context ctx, String secret) {
		// Plain concatenation with no separators; a missing Android id or MAC adds "" for that
		// part.
		return toMd5(getPackageName(ctx) + getDeviceId1(ctx) + getDeviceId2(ctx) + secret);
	}

	/**
	 * HMAC-SHA1 of data with key, Base64, URL-encoded: the weather service's key parameter.
	 */
	public static String standardURLEncoder(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			byte[] raw = mac.doFinal(data.getBytes("UTF-8"));
			// NO_WRAP keeps newlines out. URL-encoding then escapes the '+', '/' and '=' of
			// Base64.
			return URLEncoder.encode(Base64.encodeToString(raw, Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			LogHelper.d(TAG, "standardURLEncoder: " + e);
			// Any failure returns "" instead of throwing.
			return "";
		}
	}

	public static String toMd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff makes the byte unsigned, so each yields two lowercase hex digits; the
				// 16-byte MD5 gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogHelper.d(TAG, "toMd5: " + e);
			return "";
		}
	}

	public static String getPackageName(Context ctx) {
		return ctx.getPackageName();
	}

	public static String getVersionName(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		// A missing package or versionName gives "", so the field is never null.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getSdkVersion(Context ctx) {
		return SdkVersion.SDK_VERSION;
	}

	/**
	 * The device's Android id, "" when it has none.
	 */
	public static String getDeviceId1(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * The Wi-Fi MAC address, "" when it can't be read.
	 */
	public static String getDeviceId2(Context ctx) {
		WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	public static String getCurrentTime() {
		return Long.toString(System.currentTimeMillis());
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getRomVersion() {
		return Build.DISPLAY;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static boolean isWifiNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
