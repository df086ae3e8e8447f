// Stand-in for the ShareSDK sign-in and share service: no third-party app is called. showUser signs in
// with this platform's stand-in account, share keeps the params (getLastShareParams); both answer the
// listener's onComplete on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Only onComplete is ever called, with a fixed account and an empty result map, whereas a real
 * ShareSDK sign-in or share can also end in onError or onCancel.
 */
public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String mName;
    private PlatformActionListener mListener;
    private PlatformDb mDb;
    private ShareParams mLastShareParams;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public boolean isAuthValid() {
        return mDb != null;
    }

    public void removeAccount(boolean removeCookie) {
        mDb = null;
    }

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    /**
     * 以本平台的替身账号登录
     */
    public void showUser(String account) {
        // The account argument is ignored, so every call signs in with the same fixed identity for
        // this platform.
        mDb = new PlatformDb(mName.toLowerCase() + "_standin_user", "standin-token", mName + "用户", "");
        complete(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        mLastShareParams = params;
        complete(ACTION_SHARE);
    }

    /**
     * 最后一次分享的参数（测试读取）
     */
    public ShareParams getLastShareParams() {
        return mLastShareParams;
    }

    private void complete(final int action) {
        final PlatformActionListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The map is always empty here, whereas ShareSDK fills it with the user's
                    // profile fields after showUser.
                    listener.onComplete(Platform.this, action, new HashMap<String, Object>());
                }
            }
        });
    }

    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String text;
        private String imageUrl;
        private String url;
        private String site;
        private String siteUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSite() {
            return site;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public String getSiteUrl() {
            return siteUrl;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}
