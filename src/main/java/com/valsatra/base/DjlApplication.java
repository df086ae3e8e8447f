/*
 * Starts process-wide services once, when the application is created, in this order: mobile
 * analytics, the cloud push channel, Xiaomi and Huawei push registration, and LeakCanary leak
 * detection. Push registration finishes asynchronously through a callback. On success the push
 * device id is saved in default shared preferences under ALI_DEVICE_ID, where other code can read
 * it.
 */
package com.valsatra.base;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.valsatra.utils.BkUtils;
import com.valsatra.utils.LogUtils;
import com.squareup.leakcanary.LeakCanary;

public class DjlApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initAliCloud();
        initCloudChannel(this);
        registerXiaoMiHuaWei();
        initLeakCanary();
    }

    /**
     * Initialises analytics before changing its options, then turns off crash capture and
     * automatic page tracking, and reports the installed version name as the app version.
     */
    private void initAliCloud() {
        MANService manService = MANServiceProvider.getService();
        manService.getMANAnalytics().init(this, getApplicationContext());
        manService.getMANAnalytics().turnOffCrashHandler();
        manService.getMANAnalytics().turnOffAutoPageTrack();
        manService.getMANAnalytics().setAppVersion(BkUtils.getAppVersionName(this));
    }

    private void initCloudChannel(final Context applicationContext) {
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // register is asynchronous, so getDeviceId is read only inside onSuccess; on failure
        // nothing is stored, and any id saved by an earlier run stays.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("DjlApplication", "init cloudchannel success");
                final String ALI_DEVICE_ID = pushService.getDeviceId();
                LogUtils.printLog("ALI_DEVICE_ID " + ALI_DEVICE_ID);
                // commit writes synchronously on the callback's thread, and the key string must
                // match the one used wherever the id is read back.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("ALI_DEVICE_ID", ALI_DEVICE_ID).commit();
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("DjlApplication",
                        "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    private void registerXiaoMiHuaWei() {
        // 注册小米推送服务
        MiPushRegister.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");

        // 注册华为推送
        HuaWeiRegister.register(this);
    }

    /**
     * Skips installation in LeakCanary's own analyzer process, which also creates this Application
     * and so runs the push and analytics setup above as well.
     */
    private void initLeakCanary() {
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanary.install(this);
        }
    }

}
