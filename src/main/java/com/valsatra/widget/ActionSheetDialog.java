/*
 * Builds a dialog anchored to the bottom of the screen, with a vertical list of text options above
 * a fixed cancel row, through a fluent API. builder() must be called first because it creates the
 * dialog and the options container. setCancelable, setCanceledOnTouchOutside, addSheetItem and
 * show all use them. Each option passes its zero-based position to its listener and then dismisses
 * the dialog, while the cancel row only dismisses.
 */
package com.valsatra.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsatra.R;

/**
 * 底部弹出的操作菜单：若干选项加一个取消，点击选项回调 onClick(which) 并关闭
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        Gray("#8F8F8F");

        /**
         * Hex color string, parsed by Color.parseColor each time an item is added.
         */
        private String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private Context context;
    private Dialog dialog;
    private LinearLayout sheetLayout;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Options go into this inner container so that they stay above the cancel row added after
        // it. Its child count therefore always equals the number of options.
        sheetLayout = new LinearLayout(context);
        sheetLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(sheetLayout);
        // 取消
        TextView cancel = createItem(context.getString(R.string.cancel), Color.BLACK);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the dialog field, which is assigned a few lines below. The click can only
                // happen after the dialog is shown.
                dialog.dismiss();
            }
        });
        layout.addView(cancel);

        dialog = new Dialog(context);
        // Must come before setContentView, because window features have to be requested before
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // 贴底部，宽度铺满
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Makes the window span the screen width, with its height fitting the rows.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * which 为选项的顺序，从 0 开始
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Captured before the view is added, so the first option gets 0, the second 1, and so on.
        // The cancel row sits outside sheetLayout and is never counted.
        final int which = sheetLayout.getChildCount();
        TextView item = createItem(strItem, Color.parseColor(color.color));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(which);
                }
                // The listener runs before the dialog is dismissed, and a null listener still
                // closes the dialog.
                dialog.dismiss();
            }
        });
        sheetLayout.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView createItem(String text, int textColor) {
        // Converts 48dp to pixels by truncation. For example, density 3 gives 144 px and density
        // 1.33 gives 63 px.
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        tv.setGravity(Gravity.CENTER);
        // The size is in sp, the default unit for setTextSize.
        tv.setTextSize(18);
        tv.setTextColor(textColor);
        tv.setText(text);
        return tv;
    }
}
