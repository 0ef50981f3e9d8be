/*
 * Offers static helpers for two device identifiers and MD5 hashing, each delegating to UtilImpl.
 */
package com.lorvivel.cloud.util;

import android.content.Context;

public class Util {
    public static String getDeviceId1(Context ctx) {
        return UtilImpl.getDeviceId1(ctx);
    }

    public static String getDeviceId2(Context ctx) {
        return UtilImpl.getDeviceId2(ctx);
    }

    public static String toMd5(String str){
        return UtilImpl.toMd5(str);
    }
}
