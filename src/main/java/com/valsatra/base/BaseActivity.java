/*
 * Gives activities a context field, short toasts, one progress dialog that is reused, and teardown
 * of pending Rx requests. mContext is set in onCreate, so the toast and dialog helpers only work
 * after super.onCreate has run. The dialog is created on first use and then reused, and each call
 * replaces its message.
 */
package com.valsatra.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import rx.subscriptions.CompositeSubscription;

/**
 * 所有 Activity 的基类：提示、加载对话框和请求的统一管理。
 * Subclasses create mCompositeSubscription themselves; it is unsubscribed in onDestroy.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Simple name of the runtime subclass, for example "AllSubjectActivity", not of BaseActivity.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected CompositeSubscription mCompositeSubscription;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    public void alertToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void alertToast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示加载对话框
     */
    public void alertDialog(String msg) {
        // Created once and reused. Because it is not cancelable, back cannot close it, so every
        // alertDialog call needs a matching dismissDialog.
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setCancelable(false);
        }
        mDialog.setMessage(msg);
        mDialog.show();
    }

    public void dismissDialog() {
        // Does nothing if no dialog was ever created or if it is already hidden.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消所有未完成的请求
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }
}
