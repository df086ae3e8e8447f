/*
 * Builds a full-window share dialog offering five share targets, the included views qq, weixin,
 * weixin_pyq, qq_zone and weibo, each filled here with its own icon and label. The Builder
 * collects an optional title and one click listener per target through chained setters. create
 * reads the title when it builds the views. A tap on the root layout outside the targets dismisses
 * the dialog.
 */
package com.valsatra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsatra.R;

public class CustomShareDialog extends Dialog {

    public CustomShareDialog(Context context) {
        super(context);
    }

    public CustomShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        /**
         * Read by create and by the click handlers it installs; a null listener makes its target
         * do nothing when tapped.
         */
        private Context context;
        private String title;
        private android.view.View.OnClickListener onQqClickListener;
        private android.view.View.OnClickListener onQqZoneClickListener;
        private android.view.View.OnClickListener onWeiXinClickListener;
        private android.view.View.OnClickListener onWeiXinPyqClickListener;
        private android.view.View.OnClickListener onWeiboClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomShareDialog create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            final CustomShareDialog dialog = new CustomShareDialog(context, R.style.Custom_share_dialog);
            View layout = inflater.inflate(R.layout.custom_share_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // 点击区域外dialog消失
            View root = layout.findViewById(R.id.layout);
            // Clicks that land on this view, and not on a clickable child such as a share target,
            // dismiss the dialog.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // title
            TextView textView = (TextView) layout.findViewById(R.id.title);
            // A null or empty title leaves the text set in the layout.
            if (!TextUtils.isEmpty(title)) {
                textView.setText(title);
            }

            // 分享到qq
            View qq = layout.findViewById(R.id.qq);
            // Every target is the same included item, so img and text are looked up inside it
            // rather than in the whole layout, where those ids repeat.
            ImageView img_qq = (ImageView) qq.findViewById(R.id.img);
            TextView text_qq = (TextView) qq.findViewById(R.id.text);
            img_qq.setImageResource(R.drawable.ic_video_share_qq);
            text_qq.setText(R.string.qq);

            // 分享到微信好友
            View weixin = layout.findViewById(R.id.weixin);
            ImageView img_weixin = (ImageView) weixin.findViewById(R.id.img);
            TextView text_weixin = (TextView) weixin.findViewById(R.id.text);
            img_weixin.setImageResource(R.drawable.ic_video_share_wechat);
            text_weixin.setText(R.string.weixin);

            // 分享到微信朋友圈
            View weixin_pyq = layout.findViewById(R.id.weixin_pyq);
            ImageView img_weixin_pyq = (ImageView) weixin_pyq.findViewById(R.id.img);
            TextView text_weixin_pyq = (TextView) weixin_pyq.findViewById(R.id.text);
            img_weixin_pyq.setImageResource(R.drawable.ic_video_share_pyq);
            text_weixin_pyq.setText(R.string.weixin_pyq);

            // 分享到QQ空间
            View qq_zone = layout.findViewById(R.id.qq_zone);
            ImageView img_qq_zone = (ImageView) qq_zone.findViewById(R.id.img);
            TextView text_qq_zone = (TextView) qq_zone.findViewById(R.id.text);
            // This item reuses the icon of the qq item; only its label differs.
            img_qq_zone.setImageResource(R.drawable.ic_video_share_qq);
            text_qq_zone.setText(R.string.qq_zone);

            // 分享到新浪微博
            View weibo = layout.findViewById(R.id.weibo);
            ImageView img_weibo = (ImageView) weibo.findViewById(R.id.img);
            TextView text_weibo = (TextView) weibo.findViewById(R.id.text);
            img_weibo.setImageResource(R.drawable.ic_video_share_weibo);
            text_weibo.setText(R.string.weibo);

            // Each handler reads its Builder field when tapped, not when create runs, so a
            // listener set after create is still used; the handler does not dismiss the dialog
            // itself.
            qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onQqClickListener != null) {
                        onQqClickListener.onClick(v);
                    }
                }
            });

            qq_zone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onQqZoneClickListener != null) {
                        onQqZoneClickListener.onClick(v);
                    }
                }
            });

            weixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onWeiXinClickListener != null) {
                        onWeiXinClickListener.onClick(v);
                    }
                }
            });

            weixin_pyq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onWeiXinPyqClickListener != null) {
                        onWeiXinPyqClickListener.onClick(v);
                    }
                }
            });

            weibo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onWeiboClickListener != null) {
                        onWeiboClickListener.onClick(v);
                    }
                }
            });

            // Bottom gravity, MATCH_PARENT width and height, and no decor padding make the window
            // fill the screen.
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.getDecorView().setPadding(0, 0, 0, 0);
                final WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }
            // Sets the same layout object that addContentView added above, now as the whole
            // content, after the window is configured.
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Read once, when create runs, so calling this afterwards does not change a dialog already
         * built.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Each listener setter returns the Builder for chaining; passing null makes that target
         * ignore taps.
         */
        public Builder setQqShareClickListener(android.view.View.OnClickListener onQqClickListener) {
            this.onQqClickListener = onQqClickListener;
            return this;
        }

        public Builder setQqZoneShareClickListener(android.view.View.OnClickListener onQqZoneClickListener) {
            this.onQqZoneClickListener = onQqZoneClickListener;
            return this;
        }

        public Builder setWeixinShareClickListener(android.view.View.OnClickListener onWeiXinClickListener) {
            this.onWeiXinClickListener = onWeiXinClickListener;
            return this;
        }

        public Builder setWeixinPyqShareClickListener(android.view.View.OnClickListener onWeiXinPyqClickListener) {
            this.onWeiXinPyqClickListener = onWeiXinPyqClickListener;
            return this;
        }

        public Builder setWeiboShareClickListener(android.view.View.OnClickListener onWeiboClickListener) {
            this.onWeiboClickListener = onWeiboClickListener;
            return this;
        }

    }
}
