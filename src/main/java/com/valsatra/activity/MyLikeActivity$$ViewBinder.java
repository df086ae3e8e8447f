/*
 * Binds MyLikeActivity's list, refresh layout, empty-state ViewStub and network-error view, and
 * nulls them in unbind(). The first three are cast to their field types, while noNetError is
 * assigned as a plain View.
 */
package com.valsatra.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.valsatra.R;

public class MyLikeActivity$$ViewBinder<T extends MyLikeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.noLikeView, "field 'noLikeView'");
    // noLikeView is a ViewStub, so the empty-state layout is inflated only when the activity makes
    // it visible.
    target.noLikeView = finder.castView(view, R.id.noLikeView, "field 'noLikeView'");
    view = finder.findRequiredView(source, R.id.noNetError, "field 'noNetError'");
    target.noNetError = view;
  }

  /**
   * Clears all four references that bind() assigned.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.noLikeView = null;
    target.noNetError = null;
  }
}
