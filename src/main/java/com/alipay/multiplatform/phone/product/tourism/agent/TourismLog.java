/*
 * The project's log: each level writes to android.util.Log under the caller's tag.
 */
package com.alipay.multiplatform.phone.product.tourism.agent;

import android.util.Log;

/**
 * 导游日志
 */
public class TourismLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
