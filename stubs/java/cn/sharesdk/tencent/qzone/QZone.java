// Stand-in for the ShareSDK sign-in and share service: the name of the QQ zone platform.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
