// Stand-in for the ShareSDK sign-in and share service: the name of the Weibo platform.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
