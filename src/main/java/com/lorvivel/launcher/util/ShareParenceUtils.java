/*
 * A single shared instance reads and writes four SharedPreferences files. "location" holds the
 * weather location name and id. "launcher_download_Id" maps any key to a download id, and
 * "launcher_packageName_Id" maps package names to download ids. "launcher_packageName_json" maps
 * package names to a JSON string. Writes use commit, which finishes the disk write before
 * returning. Reads fall back to "" or -1 when nothing is stored.
 */
package com.lorvivel.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;

//eg：下载状态相关  根据packagename 存贮  下载ID，软件信息的json
public class ShareParenceUtils {
    private static ShareParenceUtils instance;

    private ShareParenceUtils() {
    }


    public static ShareParenceUtils getInstance() {
        if (instance == null) {
            instance = new ShareParenceUtils();
        }
        return instance;
    }

    //eg：天气信息相关
    public void saveLocationName(Context context, String locationName) {
        // A null context makes the save a silent no-op; the same holds for every other setter.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(
                    "location", Context.MODE_PRIVATE);
            sp.edit().putString("location_name", locationName).commit();
        }
    }

    /**
     * Removes the saved location name from the "location" file.
     */
    public void removeLocationName(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(
                    "location", Context.MODE_PRIVATE);
            sp.edit().remove("location_name").commit();
        }
    }

    public String getLocationName(Context context) {
        // Unlike getLocationId, there is no null check here, so a null context throws
        // NullPointerException.
        SharedPreferences sp = context.getSharedPreferences(
                "location", Context.MODE_PRIVATE);
        // Returns "" both when no name was ever saved and after removeLocationName.
        String result = sp.getString("location_name", "");
        return result;
    }

    public void saveLocationId(Context context, String areaId) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(
                    "location", Context.MODE_PRIVATE);
            // Lives in the same "location" file as the name, but under its own key, so saving one
            // leaves the other untouched.
            sp.edit().putString("location_id", areaId).commit();
        }
    }

    public String getLocationId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(
                "location", Context.MODE_PRIVATE);
        return sp.getString("location_id", "");
    }

    /**
     * 保存下载ID
     */
    public void saveDownloadId(Context context, String key, long downId) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(
                    "launcher_download_Id", Context.MODE_PRIVATE);
            // This file is separate from "launcher_packageName_Id", so an id saved here is not
            // visible to getIdByPackageName even under the same key.
            sp.edit().putLong(key, downId).commit();
        }
    }

    /**
     * 根据key 获取 含有下载ID
     */
    public long getDownloadId(Context context, String key) {
        // -1 means no id, both for a null context and for a key never saved.
        long l = -1;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(
                    "launcher_download_Id", Context.MODE_PRIVATE);
            l = sp.getLong(key, -1);
        }
        return l;
    }

    /**
     * 根据包名保存下载ID
     */
    public void saveIdByPackageName(Context context, String packageName, long downId) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(
                    "launcher_packageName_Id", Context.MODE_PRIVATE);
            // The package name itself is the key, so saving again for the same package overwrites
            // the earlier id.
            sp.edit().putLong(packageName, downId).commit();
        }
    }

    /**
     * 根据包名获取相对应的下载的ID
     */
    public long getIdByPackageName(Context context, String packageName) {
        long l = -1;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(
                    "launcher_packageName_Id", Context.MODE_PRIVATE);
            l = sp.getLong(packageName, -1);
        }
        return l;
    }

    /**
     * 根据包名保存对应的下载JSONstring字符串
     */
    public void saveJSONByPackageName(Context context, String packageName, String value) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(
                    "launcher_packageName_json", Context.MODE_PRIVATE);
            // One JSON string per package; a later save replaces the earlier one.
            sp.edit().putString(packageName, value).commit();
        }
    }

    /**
     * 获取对应包名的下载字符串
     */
    public String getJSONByPackageName(Context context, String packageName) {
        if (context == null) {
            // "" covers both a null context and a package with no saved JSON.
            return "";
        } else {
            SharedPreferences sp = context.getSharedPreferences(
                    "launcher_packageName_json", Context.MODE_PRIVATE);
            return sp.getString(packageName, "");
        }
    }
}
