// Stand-in for the Alibaba mobile analytics SDK: the calls report nothing anywhere.
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {

    public void init(Application application, Context context) {
    }

    public void turnOffCrashHandler() {
    }

    public void turnOffAutoPageTrack() {
    }

    public void setAppVersion(String version) {
    }

    public void updateUserAccount(String userNick, String userId) {
    }

    public void userRegister(String userNick) {
    }
}
