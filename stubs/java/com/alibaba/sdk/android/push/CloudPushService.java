// Stand-in for the Alibaba cloud push SDK: register answers onSuccess at once; the device id is made
// once for this install and kept in the stand-in's own preferences.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {
    private final Context mContext;

    public CloudPushService(Context context) {
        mContext = context.getApplicationContext();
    }

    public void register(Context context, CommonCallback callback) {
        callback.onSuccess("success");
    }

    public String getDeviceId() {
        SharedPreferences sp = mContext.getSharedPreferences("cloud_push_standin", Context.MODE_PRIVATE);
        String deviceId = sp.getString("DEVICE_ID", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("DEVICE_ID", deviceId).commit();
        }
        return deviceId;
    }
}
