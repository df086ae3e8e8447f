// Stand-in for the Alibaba mobile analytics SDK (not served by any registry): gives the one MANService.
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService sService = new MANService();

    public static MANService getService() {
        return sService;
    }
}
