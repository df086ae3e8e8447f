/*
 * Builds ShareSDK ShareParams for each supported platform and sends them through share, which
 * looks the platform up by name, attaches the listener when one is given and starts sharing. Each
 * platform has an overload that derives title, text, image and link from a MaterialBean, and
 * another that takes those values directly. The material overloads get the link from
 * BkUtils.getShareUrl.
 */
package com.valsatra.utils;

import android.content.Context;

import com.valsatra.bean.MaterialBean;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 分享到QQ、QQ空间、微信、朋友圈、微博。视频分享用素材的名称、分享链接、描述和图片
 */
public class ShareUtils {

    public static void doQqShare(Context context, MaterialBean material, PlatformActionListener listener) {
        // The share link becomes titleUrl, the address the shared title points to.
        doQqShare(material.materialname, BkUtils.getShareUrl(context, material.id)
                , material.materialdescription, material.imgurl, listener);
    }

    public static void doQqShare(String title, String titleUrl, String text, String imageUrl, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(titleUrl);
        sp.setText(text);
        sp.setImageUrl(imageUrl);
        share(QQ.NAME, sp, listener);
    }

    public static void doQzoneShare(Context context, MaterialBean material, PlatformActionListener listener) {
        String url = BkUtils.getShareUrl(context, material.id);
        // The share link is used as both titleUrl and siteUrl, and the site name is empty.
        doQzoneShare(material.materialname, url, "", url, material.materialdescription, material.imgurl, listener);
    }

    public static void doQzoneShare(String title, String titleUrl, String site, String siteUrl, String text
            , String imageUrl, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(titleUrl);
        sp.setSite(site);
        sp.setSiteUrl(siteUrl);
        sp.setText(text);
        sp.setImageUrl(imageUrl);
        share(QZone.NAME, sp, listener);
    }

    /**
     * @param isMoments true 分享到朋友圈，false 分享给微信好友
     */
    public static void doWeixinShare(Context context, MaterialBean material, boolean isMoments, PlatformActionListener listener) {
        // The field-level overload takes text before imageUrl and takes the link near the end, so
        // the argument order differs from the QQ overload.
        doWeixinShare(material.materialname, material.materialdescription, material.imgurl
                , BkUtils.getShareUrl(context, material.id), isMoments, listener);
    }

    public static void doWeixinShare(String title, String text, String imageUrl, String url, boolean isMoments
            , PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(text);
        sp.setImageUrl(imageUrl);
        sp.setUrl(url);
        // isMoments only chooses the platform name. The parameters are identical for both.
        share(isMoments ? WechatMoments.NAME : Wechat.NAME, sp, listener);
    }

    public static void doWeiboShare(Context context, MaterialBean material, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(material.materialname);
        // 微博没有链接字段，链接放在正文后面
        sp.setText(material.materialdescription + " " + BkUtils.getShareUrl(context, material.id));
        sp.setImageUrl(material.imgurl);
        share(SinaWeibo.NAME, sp, listener);
    }

    public static void doWeiboShare(String text, String url, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        // The plain-text overload sets no title or image, only the text and the link joined by a
        // space.
        sp.setText(text + " " + url);
        share(SinaWeibo.NAME, sp, listener);
    }

    private static void share(String platformName, Platform.ShareParams sp, PlatformActionListener listener) {
        Platform platform = ShareSDK.getPlatform(platformName);
        if (listener != null) {
            platform.setPlatformActionListener(listener);
        }
        platform.share(sp);
    }
}
