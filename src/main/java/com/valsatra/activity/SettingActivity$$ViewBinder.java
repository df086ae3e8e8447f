package com.valsatra.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.valsatra.R;

/**
 * Each of the four views is required; a layout missing any id fails at bind time.
 */
public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string names the field in the error message when the id is absent.
    view = finder.findRequiredView(source, R.id.copyright, "field 'mCopyright'");
    target.mCopyright = view;
    view = finder.findRequiredView(source, R.id.disclaimer, "field 'mDisclaimer'");
    target.mDisclaimer = view;
    view = finder.findRequiredView(source, R.id.exit, "field 'mExit'");
    target.mExit = view;
    view = finder.findRequiredView(source, R.id.update, "field 'mUpdate'");
    target.mUpdate = view;
  }

  /**
   * Clears references so views are not held after unbinding.
   */
  @Override public void unbind(T target) {
    target.mCopyright = null;
    target.mDisclaimer = null;
    target.mExit = null;
    target.mUpdate = null;
  }
}
