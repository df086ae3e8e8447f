/*
 * Connects LoginActivity's five login-option views to the inflated layout and clears them again.
 * bind() looks each id up in the source and assigns it to the matching field, and unbind() nulls
 * those same fields.
 */
package com.valsatra.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.valsatra.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in ButterKnife's error when the id is missing, so a
    // layout without any of these five ids fails at bind time rather than later.
    view = finder.findRequiredView(source, R.id.phone_login, "field 'mPhoneLogin'");
    target.mPhoneLogin = view;
    view = finder.findRequiredView(source, R.id.qq_login, "field 'mQQLogin'");
    target.mQQLogin = view;
    view = finder.findRequiredView(source, R.id.weibo_login, "field 'mSinaLogin'");
    target.mSinaLogin = view;
    view = finder.findRequiredView(source, R.id.weixin_login, "field 'mWeixinLogin'");
    target.mWeixinLogin = view;
    view = finder.findRequiredView(source, R.id.login_later, "field 'loginLater'");
    target.loginLater = view;
  }

  @Override public void unbind(T target) {
    target.mPhoneLogin = null;
    target.mQQLogin = null;
    target.mSinaLogin = null;
    target.mWeixinLogin = null;
    target.loginLater = null;
  }
}
