/*
 * Converts density-independent pixels to pixels using the display density.
 */
package com.valsatra.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest integer. For example, 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5, where a plain cast would give 4.
        return (int) (dpValue * scale + 0.5f);
    }
}
