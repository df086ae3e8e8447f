// Stand-in for the ShareSDK sign-in and share service: the name of the WeChat moments platform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
