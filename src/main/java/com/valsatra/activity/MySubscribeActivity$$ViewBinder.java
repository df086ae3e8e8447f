/*
 * Wires the subscription screen's four views into a MySubscribeActivity and releases them again.
 * bind finds each required view by its id in the source and casts it to its field's type, and
 * unbind nulls the same four fields so the activity no longer holds the views.
 */
package com.valsatra.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.valsatra.R;

public class MySubscribeActivity$$ViewBinder<T extends com.valsatra.activity.MySubscribeActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.noSubscribeView, "field 'noSubscribeView'");
    target.noSubscribeView = finder.castView(view, R.id.noSubscribeView, "field 'noSubscribeView'");
    view = finder.findRequiredView(source, R.id.noNetError, "field 'noNetError'");
    // noNetError is declared as a plain View, so the found view is stored without a cast.
    target.noNetError = view;
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.noSubscribeView = null;
    target.noNetError = null;
  }
}
