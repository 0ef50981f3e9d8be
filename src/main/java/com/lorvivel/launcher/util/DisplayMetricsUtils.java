/*
 * A lazily created shared instance scales sizes laid out for a 1920x1080 screen to the real
 * screen. active must be called first: it stores the context and caches the screen width and
 * height. Before that, the scaling methods return 0 and dip2px and px2dp throw
 * NullPointerException on the null context.
 */
package com.lorvivel.launcher.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayMetricsUtils {

    private static DisplayMetricsUtils instance;
    private int w_screen;
    private int h_screen;
    Context context;
    private final int WIDTH = 1920;
    private final int HEIGHT = 1080;

    DisplayMetricsUtils() {
    }

    public static DisplayMetricsUtils getInstance() {
        if (instance == null) {
            instance = new DisplayMetricsUtils();
        }
        return instance;
    }


    public void active(Context ctx) {
        context = ctx;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.w_screen = dm.widthPixels;
        this.h_screen = dm.heightPixels;
    }

    /**
     * Integer math, truncated: on a 1280-wide screen, 300 becomes 1280*300/1920 = 200.
     */
    public int getMetricWidth(int width) {

        return w_screen * width / WIDTH;
    }

    public int getMetricHeight(int height) {
        return h_screen * height / HEIGHT;
    }

    public int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with density, adds 0.5, then scales by width over 1920 before
        // truncating: dp 10, density 1.5, width 1280 gives 15.5*1280/1920 ≈ 10.3, so 10.
        return (int) ((dpValue * scale + 0.5f) * w_screen / WIDTH);
    }

    public int px2dp(float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((pxValue / scale + 0.5f) * w_screen / WIDTH);
    }

}
