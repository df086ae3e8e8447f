/*
 * Extends the GSYVideoPlayer view with a share icon pinned to its top end corner and forwards
 * three playback events (prepared, error and auto completion) to one optional listener. Each
 * override lets the parent class handle the event first and only then notifies the listener.
 */
package com.valsatra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;

/**
 * 列表里的视频播放器：多一个分享按钮，并把准备好、出错、播放完成回调给外部
 */
public class JJPlayer extends GSYVideoPlayer {
    private ImageView mShareButton;
    /**
     * Single listener slot; null means no callbacks, and each setter call replaces the previous
     * listener.
     */
    private OnPlayStateChangeListener onPlayStateChangeListener;

    public interface OnPlayStateChangeListener {
        void onPrepared();

        void onError();

        void onComplete();
    }

    public JJPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShareButton = new ImageView(context);
        mShareButton.setImageResource(android.R.drawable.ic_menu_share);
        // Added after the player's own children, with gravity putting it in the top end corner;
        // callers reach it through getShareButton to attach a click handler.
        addView(mShareButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public ImageView getShareButton() {
        return mShareButton;
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener onPlayStateChangeListener) {
        this.onPlayStateChangeListener = onPlayStateChangeListener;
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        if (onPlayStateChangeListener != null) {
            onPlayStateChangeListener.onPrepared();
        }
    }

    @Override
    protected void onError(int what, int extra) {
        // The what and extra codes stop here, so the listener only learns that an error happened,
        // not which one.
        super.onError(what, extra);
        if (onPlayStateChangeListener != null) {
            onPlayStateChangeListener.onError();
        }
    }

    @Override
    protected void onAutoCompletion() {
        super.onAutoCompletion();
        if (onPlayStateChangeListener != null) {
            onPlayStateChangeListener.onComplete();
        }
    }
}
