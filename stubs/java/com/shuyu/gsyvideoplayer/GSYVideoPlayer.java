// Stand-in for GSYVideoPlayer (not served by any registry): no video is drawn. The start button plays
// the url with android.media.MediaPlayer and reports onPrepared / onError / onAutoCompletion to the
// subclass; full screen moves this view into the activity's content until backFromWindowFull.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Unlike the library, which draws the video frames, this view shows only its thumbnail and buttons
 * while MediaPlayer plays the url. startPlay first releases whatever player GSYVideoManager holds,
 * so at most one plays at a time.
 */
public class GSYVideoPlayer extends FrameLayout {
    private static GSYVideoPlayer sFullPlayer;

    private FrameLayout mThumbContainer;
    private TextView mTitleTextView;
    private ImageView mBackButton;
    private ImageView mStartButton;
    private ImageView mFullscreenButton;

    private String mUrl;
    private MediaPlayer mMediaPlayer;
    private boolean mPausedByManager;

    private boolean mMoving;
    private ViewGroup mSmallParent;
    private int mSmallIndex;
    private ViewGroup.LayoutParams mSmallParams;

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbContainer = new FrameLayout(context);
        addView(mThumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitleTextView = new TextView(context);
        addView(mTitleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
        addView(mBackButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        mStartButton = new ImageView(context);
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay();
            }
        });
        addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mFullscreenButton = new ImageView(context);
        mFullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        addView(mFullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void setThumbImageView(View view) {
        mThumbContainer.removeAllViews();
        mThumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only the url is kept, and cacheWithPlay, cachePath and objects are ignored, so nothing is
     * cached; the library can cache the stream while it plays.
     */
    public void setUp(String url, boolean cacheWithPlay, File cachePath, Object... objects) {
        mUrl = url;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getStartButton() {
        return mStartButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    // 以下设置在替身中不起作用
    public void setRotateViewAuto(boolean rotateViewAuto) {
    }

    public void setLockLand(boolean lockLand) {
    }

    public void setPlayTag(String playTag) {
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    public void setNeedLockFull(boolean needLockFull) {
    }

    public void setPlayPosition(int playPosition) {
    }

    private void startPlay() {
        releaseAllVideos();
        GSYVideoManager.instance().setListener(this);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                GSYVideoPlayer.this.onPrepared();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release();
                onAutoCompletion();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                GSYVideoPlayer.this.onError(what, extra);
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(mUrl);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            release();
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    protected void onPrepared() {
    }

    protected void onError(int what, int extra) {
    }

    protected void onAutoCompletion() {
    }

    void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mPausedByManager = true;
        }
    }

    void resume() {
        if (mMediaPlayer != null && mPausedByManager) {
            mMediaPlayer.start();
        }
        mPausedByManager = false;
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPausedByManager = false;
        if (GSYVideoManager.instance().listener() == this) {
            GSYVideoManager.instance().setListener(null);
        }
    }

    public static void releaseAllVideos() {
        GSYVideoPlayer player = GSYVideoManager.instance().listener();
        if (player != null) {
            player.release();
        }
    }

    /**
     * 把本控件移到Activity的内容区铺满，再点一次则退出全屏
     */
    public void startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (sFullPlayer == this) {
            backFromWindowFull(context);
            return;
        }
        // actionBar and statusBar are ignored here, whereas the library hides the action bar and
        // status bar as these flags ask.
        ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        mSmallParent = (ViewGroup) getParent();
        mSmallIndex = mSmallParent.indexOfChild(this);
        mSmallParams = getLayoutParams();
        mMoving = true;
        mSmallParent.removeView(this);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMoving = false;
        sFullPlayer = this;
    }

    /**
     * 退出全屏时返回true，没有全屏的播放器返回false
     */
    public static boolean backFromWindowFull(Context context) {
        GSYVideoPlayer player = sFullPlayer;
        if (player == null || !(context instanceof Activity)
                || player.getParent() != ((Activity) context).findViewById(android.R.id.content)) {
            return false;
        }
        sFullPlayer = null;
        player.mMoving = true;
        ((ViewGroup) player.getParent()).removeView(player);
        player.mSmallParent.addView(player, player.mSmallIndex, player.mSmallParams);
        player.mMoving = false;
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 离开窗口（不是全屏移动）时停止播放，不留下引用
        if (!mMoving) {
            if (sFullPlayer == this) {
                sFullPlayer = null;
            }
            if (GSYVideoManager.instance().listener() == this) {
                release();
            }
        }
    }
}
