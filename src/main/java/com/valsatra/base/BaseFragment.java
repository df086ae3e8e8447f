/*
 * Fragment version of BaseActivity. It has the same toast and progress dialog helpers, tears down
 * pending Rx requests in onDestroy, and forwards permission results to PermissionGen. The helpers
 * depend on mContext, so they only work after onAttach has run.
 */
package com.valsatra.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import kr.co.namee.permissiongen.PermissionGen;

import rx.subscriptions.CompositeSubscription;

/**
 * 所有 Fragment 的基类。mContext is the host activity, set in onAttach.
 */
public class BaseFragment extends Fragment {

    /**
     * Simple name of the concrete subclass, not of BaseFragment.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected CompositeSubscription mCompositeSubscription;
    private ProgressDialog mDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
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
        if (mDialog == null) {
            // Built on the context attached at first use and kept afterwards. Later calls only
            // change its message.
            mDialog = new ProgressDialog(mContext);
            mDialog.setCancelable(false);
        }
        mDialog.setMessage(msg);
        mDialog.show();
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 交给 PermissionGen，调用子类的 @PermissionSuccess / @PermissionFail 方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super runs first, and then PermissionGen receives the same request code, permissions and
        // results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消所有未完成的请求
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }
}
