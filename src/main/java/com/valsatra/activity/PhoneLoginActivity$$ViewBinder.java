/*
 * Connects the phone login screen's six views to a PhoneLoginActivity and lets them go again. bind
 * looks up each required view by its id in the source and casts it to the matching field's type,
 * passing a description that names the field if the lookup or cast fails. unbind sets the same six
 * fields to null. The two methods must cover the same fields, so a field added to one belongs in
 * the other.
 */
package com.valsatra.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.valsatra.R;

public class PhoneLoginActivity$$ViewBinder<T extends com.valsatra.activity.PhoneLoginActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navigation_icon, "field 'navigationIcon'");
    target.navigationIcon = finder.castView(view, R.id.navigation_icon, "field 'navigationIcon'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin'");
    target.mBtnLogin = finder.castView(view, R.id.btn_login, "field 'mBtnLogin'");
    view = finder.findRequiredView(source, R.id.edit_phone, "field 'mEditPhone'");
    target.mEditPhone = finder.castView(view, R.id.edit_phone, "field 'mEditPhone'");
    view = finder.findRequiredView(source, R.id.edit_password, "field 'mEditPassword'");
    target.mEditPassword = finder.castView(view, R.id.edit_password, "field 'mEditPassword'");
    view = finder.findRequiredView(source, R.id.tv_register, "field 'mRegister'");
    target.mRegister = finder.castView(view, R.id.tv_register, "field 'mRegister'");
    view = finder.findRequiredView(source, R.id.tv_find_password, "field 'mFindPassword'");
    target.mFindPassword = finder.castView(view, R.id.tv_find_password, "field 'mFindPassword'");
  }

  /**
   * After this runs, any use of these fields before the next bind finds null.
   */
  @Override public void unbind(T target) {
    target.navigationIcon = null;
    target.mBtnLogin = null;
    target.mEditPhone = null;
    target.mEditPassword = null;
    target.mRegister = null;
    target.mFindPassword = null;
  }
}
