// Stand-in for GSYVideoPlayer (not served by any registry): keeps the one player that is playing.
package com.shuyu.gsyvideoplayer;

public class GSYVideoManager {
    private static final GSYVideoManager sInstance = new GSYVideoManager();

    private GSYVideoPlayer mListener;

    public static GSYVideoManager instance() {
        return sInstance;
    }

    /**
     * 正在播放的播放器，没有则为null
     */
    public GSYVideoPlayer listener() {
        return mListener;
    }

    void setListener(GSYVideoPlayer listener) {
        mListener = listener;
    }

    public static void onPause() {
        if (sInstance.mListener != null) {
            sInstance.mListener.pause();
        }
    }

    public static void onResume() {
        if (sInstance.mListener != null) {
            sInstance.mListener.resume();
        }
    }
}
