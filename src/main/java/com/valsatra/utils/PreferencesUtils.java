/*
 * Reads user identity values from the default SharedPreferences. Every string getter returns an
 * empty string for a missing key, and isUserLogin defaults to false. getUserId picks between the
 * login id and the temporary id based on that flag, so callers do not need to check which kind of
 * user is active.
 */
package com.valsatra.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 读取默认 SharedPreferences 中的用户信息（由登录、注册、登出和创建临时用户写入）
 */
public class PreferencesUtils {

    /**
     * 用户是否已登录
     */
    public static boolean isUserLogin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("USER_IS_LOGIN", false);
    }

    /**
     * 登录用户的id
     */
    public static String getLoginUserId(Context context) {
        return getString(context, "USER_ID");
    }

    /**
     * 临时用户的id
     */
    public static String getTempUserId(Context context) {
        return getString(context, "TEMP_USER_ID");
    }

    /**
     * 已登录时为登录用户的id，否则为临时用户的id
     */
    public static String getUserId(Context context) {
        // Example: when the flag is false, the stored temporary id is returned even if a login id
        // is also stored.
        return isUserLogin(context) ? getLoginUserId(context) : getTempUserId(context);
    }

    public static String getUserName(Context context) {
        return getString(context, "USER_NAME");
    }

    public static String getUserAvatar(Context context) {
        return getString(context, "USER_AVATAR");
    }

    private static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
