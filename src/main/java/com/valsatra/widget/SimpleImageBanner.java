/*
 * Shows a horizontal pager of images, one page per BannerItem, each loaded by Glide from its
 * picture URL into a center-cropped ImageView. After startScroll, a Handler loop advances one page
 * every SCROLL_DELAY milliseconds and wraps to the first page. The loop is removed when the view
 * leaves the window and started again when it returns, because isScrolling stays set.
 */
package com.valsatra.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valsatra.entity.BannerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：每页一张图片，startScroll 后自动翻页
 */
public class SimpleImageBanner extends ViewPager {

    // 自动翻页间隔
    private static final long SCROLL_DELAY = 3000;

    private List<BannerItem> mList = new ArrayList<>();
    /**
     * Created without a Looper argument, so it uses the thread that builds the view and every flip
     * runs there.
     */
    private Handler mHandler = new Handler();
    private boolean isScrolling;

    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // With zero or one item there is nothing to flip, but the task still reposts itself,
            // so flipping begins once setSource supplies more items. For 3 items on page 2, (2 +
            // 1) % 3 = 0 goes back to page 0.
            if (mList.size() > 1) {
                // 最后一页之后回到第一页
                setCurrentItem((getCurrentItem() + 1) % mList.size());
            }
            mHandler.postDelayed(this, SCROLL_DELAY);
        }
    };

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleImageBanner setSource(List<BannerItem> list) {
        // Copies the list, so later changes to the caller's list do not reach the adapter; setting
        // a new adapter rebuilds the pages from the copy.
        mList = new ArrayList<>(list);
        setAdapter(new BannerAdapter());
        return this;
    }

    public void startScroll() {
        isScrolling = true;
        // 重复调用时只保留一个循环
        mHandler.removeCallbacks(scrollTask);
        mHandler.postDelayed(scrollTask, SCROLL_DELAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isScrolling) {
            // Reattaching after onDetachedFromWindow resumes the loop, which waits a full delay
            // before the first flip.
            startScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the pending task is removed; isScrolling stays true, so the loop comes back on the
        // next attach.
        mHandler.removeCallbacks(scrollTask);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's object is its ImageView itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(mList.get(position).pic_url).into(imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
