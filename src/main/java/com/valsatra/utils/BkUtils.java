/*
 * Stateless static helpers: stored preference values, system and app version strings, phone number
 * checks, date strings for today and yesterday, relative publish times, share links and blocking
 * image loads. No state is kept between calls, and each date helper builds a fresh
 * SimpleDateFormat.
 */
package com.valsatra.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具
 */
public class BkUtils {

    /**
     * 推送注册成功后保存的设备id，未注册成功时为空串
     */
    public static String getAliDeviceId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ALI_DEVICE_ID", "");
    }

    /**
     * 系统版本，如 "9"
     */
    public static String getAndroidOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 当前应用的 versionName
     */
    public static String getAppVersionName(Context context) {
        try {
            // Returns an empty string instead of throwing when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 是否为11位的大陆手机号
     */
    public static boolean isPhoneNumber(String phone) {
        // The pattern needs a leading 1, a second digit from 3 to 9 and nine more digits, eleven
        // in all. For example, "13800000000" passes, while "12800000000" or a ten-digit string
        // fails. Null returns false.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 今天的日期，如 "05/21"
     */
    public static String getCurrentDateMMDD() {
        // The date is formatted in the device's default time zone.
        return new SimpleDateFormat("MM/dd", Locale.CHINESE).format(new Date());
    }

    /**
     * 昨天的日期，如 "05/20"
     */
    public static String getYesterdayMMDD() {
        Calendar calendar = Calendar.getInstance();
        // Calendar rolls back across month and year, so on the first of March this gives the last
        // day of February.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat("MM/dd", Locale.CHINESE).format(calendar.getTime());
    }

    /**
     * 发布时间距今多久：刚刚 / N分钟前 / N小时前 / N天前
     *
     * @param ordertime yyyy-MM-dd HH:mm:ss，无法解析时原样返回
     */
    public static String getDiffOfCurrentData(String ordertime) {
        if (TextUtils.isEmpty(ordertime)) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).parse(ordertime);
            // Integer division truncates. 59 seconds gives 0 minutes and so "刚刚", 150 minutes
            // gives 2 hours, and 1500 minutes gives 1 day. A time in the future gives a negative
            // count, which also falls into the first branch.
            long minutes = (System.currentTimeMillis() - date.getTime()) / DateUtils.MINUTE_IN_MILLIS;
            if (minutes < 1) {
                return "刚刚";
            } else if (minutes < 60) {
                return minutes + "分钟前";
            } else if (minutes < 24 * 60) {
                return minutes / 60 + "小时前";
            } else {
                return minutes / (24 * 60) + "天前";
            }
        } catch (ParseException e) {
            return ordertime;
        }
    }

    /**
     * 素材的分享链接
     */
    public static String getShareUrl(Context context, String materialId) {
        // Built from the current server base URL, which ends with "/". The path is appended
        // directly, with the material id as the id query value.
        return RetrofitHelper.getServerUrl() + "material/share.shtml?id=" + materialId;
    }

    /**
     * 同步加载网络图片，须在子线程调用；失败返回 null
     */
    public static Bitmap getImgBitmapByGlide(Context context, String url) {
        try {
            // get() blocks until the load finishes. SIZE_ORIGINAL asks for the image's own
            // dimensions. Any exception, including an interruption, is caught.
            return Glide.with(context).load(url).asBitmap()
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
