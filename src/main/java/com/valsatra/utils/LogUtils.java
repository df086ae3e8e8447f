/*
 * Thin wrappers over android.util.Log. printLog always logs at info level under this class's fixed
 * tag.
 */
package com.valsatra.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void printLog(String msg) {
        Log.i(TAG, msg);
    }
}
