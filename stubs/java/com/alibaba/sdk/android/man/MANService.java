// Stand-in for the Alibaba mobile analytics SDK: holds the analytics object.
package com.alibaba.sdk.android.man;

public class MANService {
    private final MANAnalytics mAnalytics = new MANAnalytics();

    public MANAnalytics getMANAnalytics() {
        return mAnalytics;
    }
}
