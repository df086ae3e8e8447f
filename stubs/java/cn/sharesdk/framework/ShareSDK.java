// Stand-in for the ShareSDK sign-in and share service (not served by any registry): one Platform per
// NAME, kept for the process, so a test can read what was shared.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> sPlatforms = new HashMap<>();

    public static void initSDK(Context context) {
    }

    public static void initSDK(Context context, String appKey) {
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            sPlatforms.put(name, platform);
        }
        return platform;
    }
}
