// Stand-in for the Alibaba cloud push SDK: init makes the push service for this application.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService sService;

    public static void init(Context context) {
        sService = new CloudPushService(context);
    }

    public static CloudPushService getCloudPushService() {
        return sService;
    }
}
