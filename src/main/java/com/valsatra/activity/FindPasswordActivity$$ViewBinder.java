/*
 * Attaches FindPasswordActivity's back icon, phone, code and password fields, get-code label and
 * reset button to views by resource id, and clears them on unbind.
 */
package com.valsatra.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valsatra.R;

public class FindPasswordActivity$$ViewBinder<T extends com.valsatra.activity.FindPasswordActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required, so a layout lacking any of these ids makes binding fail with an error
   * naming the field; castView converts each found view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navigation_icon, "field 'navigationIcon'");
    target.navigationIcon = finder.castView(view, R.id.navigation_icon, "field 'navigationIcon'");
    view = finder.findRequiredView(source, R.id.edit_phone, "field 'mEditPhone'");
    target.mEditPhone = finder.castView(view, R.id.edit_phone, "field 'mEditPhone'");
    view = finder.findRequiredView(source, R.id.edit_verify, "field 'mEditVerify'");
    target.mEditVerify = finder.castView(view, R.id.edit_verify, "field 'mEditVerify'");
    view = finder.findRequiredView(source, R.id.edit_password, "field 'mEditPassword'");
    target.mEditPassword = finder.castView(view, R.id.edit_password, "field 'mEditPassword'");
    // The get-code control is a plain TextView that the activity enables, disables and relabels.
    view = finder.findRequiredView(source, R.id.tv_getverify, "field 'mTvGetVerify'");
    target.mTvGetVerify = finder.castView(view, R.id.tv_getverify, "field 'mTvGetVerify'");
    view = finder.findRequiredView(source, R.id.btn_findpwd, "field 'mBtnFindPwd'");
    target.mBtnFindPwd = finder.castView(view, R.id.btn_findpwd, "field 'mBtnFindPwd'");
  }

  /**
   * Setting every field to null releases the activity's hold on its views after unbind.
   */
  @Override public void unbind(T target) {
    target.navigationIcon = null;
    target.mEditPhone = null;
    target.mEditVerify = null;
    target.mEditPassword = null;
    target.mTvGetVerify = null;
    target.mBtnFindPwd = null;
  }
}
