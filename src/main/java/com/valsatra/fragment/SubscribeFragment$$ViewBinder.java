/*
 * Butter Knife binder that looks up the three views of SubscribeFragment's layout by id, assigns
 * them to its fields and fails if any id is missing; unbind sets the same fields back to null.
 */
package com.valsatra.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.valsatra.R;

public class SubscribeFragment$$ViewBinder<T extends SubscribeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    // The no-network view is stored as a plain View, so unlike the two fields above it needs no
    // cast.
    view = finder.findRequiredView(source, R.id.noNetError, "field 'mNoNetErrorView'");
    target.mNoNetErrorView = view;
  }

  @Override public void unbind(final T target) {
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.mNoNetErrorView = null;
  }
}
