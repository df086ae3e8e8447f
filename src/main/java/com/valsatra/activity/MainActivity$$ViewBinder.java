/*
 * Binds MainActivity's tab bar and three fragment containers from the layout and releases them in
 * unbind(). Each view is looked up by id and then cast to the field's declared type,
 * CommonTabLayout or FrameLayout.
 */
package com.valsatra.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.valsatra.R;
import com.flyco.tablayout.CommonTabLayout;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabLayout, "field 'tabLayout'");
    // castView converts to the field's type and reports the described field if the view has
    // another type.
    target.tabLayout = finder.castView(view, R.id.tabLayout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.container1, "field 'mRecommendContainer'");
    // container1 is the container for RecommendFragment, and it is shown when tab 0 is selected.
    target.mRecommendContainer = finder.castView(view, R.id.container1, "field 'mRecommendContainer'");
    view = finder.findRequiredView(source, R.id.container2, "field 'mSubscribeContainer'");
    target.mSubscribeContainer = finder.castView(view, R.id.container2, "field 'mSubscribeContainer'");
    view = finder.findRequiredView(source, R.id.container3, "field 'mMineContainer'");
    target.mMineContainer = finder.castView(view, R.id.container3, "field 'mMineContainer'");
  }

  /**
   * Nulls the same four fields that bind() set, so the activity no longer holds these views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.tabLayout = null;
    target.mRecommendContainer = null;
    target.mSubscribeContainer = null;
    target.mMineContainer = null;
  }
}
