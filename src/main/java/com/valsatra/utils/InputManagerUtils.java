/*
 * Clears the input method manager's references to views that belong to finished or destroyed
 * activities, by reading and nulling its hidden mServedView and mNextServedView fields through
 * reflection. fixFocusedViewLeak runs one pass at once and registers lifecycle callbacks that
 * repeat the pass for each activity destroyed later. Fields that are missing or inaccessible on a
 * system version are skipped without error.
 */
package com.valsatra.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * 输入法持有已销毁 Activity 的焦点 View 会造成内存泄露，这里在 Activity 销毁时清掉
 */
public class InputManagerUtils {

    // 已注册回调的 Application，每个只注册一次
    private static Application sApplication;

    /**
     * 先清一次（调用方的 Activity 已销毁），并在之后每个 Activity 销毁时再清
     */
    public static void fixFocusedViewLeak(Application application) {
        final InputMethodManager imm = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Null means there is no particular activity, so only views whose activity reports
        // finishing or destroyed are cleared.
        clearFocusedView(imm, null);
        if (sApplication == application) {
            return;
        }
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                // imm was captured when the callbacks were registered and is reused for every
                // later activity.
                clearFocusedView(imm, activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * 输入法持有的 View 属于已销毁（或正在销毁）的 Activity 时置空
     */
    private static void clearFocusedView(InputMethodManager imm, Activity destroyed) {
        // Each name is tried on its own, so a missing first field does not stop the second.
        for (String name : new String[]{"mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object view = field.get(imm);
                // Views whose context is not itself an Activity, such as one wrapped in a
                // ContextWrapper, are left alone.
                if (view instanceof View && ((View) view).getContext() instanceof Activity) {
                    Activity owner = (Activity) ((View) view).getContext();
                    // Comparing with destroyed matches the activity being torn down even if its
                    // own flags do not report it yet.
                    if (owner == destroyed || owner.isFinishing() || owner.isDestroyed()) {
                        field.set(imm, null);
                    }
                }
            } catch (Exception e) {
                // 该系统版本没有这个字段
            }
        }
    }
}
