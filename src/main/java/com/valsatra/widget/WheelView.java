/*
 * Vertical scroll picker that lays out one fixed-height TextView per item inside a LinearLayout,
 * padded with OFF_SET blank rows above and below, and measures itself to exactly five rows so the
 * middle row is the selection. Every scroll change recolors the rows. After the finger lifts, a 50
 * ms polling task waits until the scroll offset stops changing, then snaps to the nearest item and
 * reports it. Reported indexes count the padding: index = real position + OFF_SET.
 */
package com.valsatra.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下各补两行空白，所以第一项的下标是 2；停止滚动后对齐到最近的一行并回调 onSelected
 */
public class WheelView extends ScrollView {

    // 两端补的空白行数
    private static final int OFF_SET = 2;
    private static final int ITEM_HEIGHT_DP = 40;

    /**
     * A class with an empty method rather than an interface, so callers override only onSelected.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private LinearLayout views;
    private List<String> items = new ArrayList<>();
    /**
     * Row height in pixels, 40 dp times the display density; at density 2 that is 80 px.
     */
    private int itemHeight;
    /**
     * Last scroll offset seen by the polling task; reset to the current offset on each ACTION_UP.
     */
    private int initialY;
    private OnWheelViewListener onWheelViewListener;

    // 每 50ms 检查一次，位置不再变化即为停止滚动
    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int newY = getScrollY();
            // Two equal readings 50 ms apart end the loop, while a running fling keeps it
            // reposting.
            if (initialY != newY) {
                initialY = newY;
                postDelayed(scrollerTask, 50);
            } else {
                onScrollStopped();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < OFF_SET; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < OFF_SET; i++) {
            items.add("");
        }
        // Old rows are dropped, so calling setItems again rebuilds the wheel instead of appending
        // to it.
        views.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setText(item);
            views.addView(tv);
        }
        // 新数据从第一项开始
        scrollTo(0, 0);
        // Offset 0 highlights child OFF_SET, the first real item; scrollTo to an unchanged
        // position fires no onScrollChanged, so the colors are set here directly.
        refreshItemColor(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 固定显示 5 行，中间一行为选中项
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (OFF_SET * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemColor(t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Taking the offset at release and dropping any pending check restarts stop detection
            // for this gesture; the event still reaches ScrollView, so flings work.
            initialY = getScrollY();
            removeCallbacks(scrollerTask);
            postDelayed(scrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 对齐到最近的一行，并回调选中项
     */
    private void onScrollStopped() {
        // count is the number of real items; an empty list returns before any snap or callback.
        int count = items.size() - OFF_SET * 2;
        if (count <= 0) {
            return;
        }
        // With itemHeight 80, scrollY 130 gives 1.625, rounded to 2, clamped into 0..count-1,
        // snapped to offset 160 and reported as index 4, the third real item.
        int position = Math.round(getScrollY() / (float) itemHeight);
        position = Math.max(0, Math.min(position, count - 1));
        smoothScrollTo(0, position * itemHeight);
        if (onWheelViewListener != null) {
            onWheelViewListener.onSelected(position + OFF_SET, items.get(position + OFF_SET));
        }
    }

    /**
     * 选中行显示深色，其余行浅色
     */
    private void refreshItemColor(int scrollY) {
        // The highlighted child is the middle one of the five visible rows, that is, the rounded
        // offset in rows plus OFF_SET; at offset 0 it is child 2.
        int selected = Math.round(scrollY / (float) itemHeight) + OFF_SET;
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            tv.setTextColor(i == selected ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        }
    }
}
