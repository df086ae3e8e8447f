/*
 * Fills the four view fields of a RecommendFragment from source by id and clears them again.
 * findRequiredView fails when an id is absent, and castView gives each typed field its view.
 */
package com.valsatra.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.valsatra.R;

public class RecommendFragment$$ViewBinder<T extends com.valsatra.fragment.RecommendFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.action_bar, "field 'actionBar'");
    target.actionBar = finder.castView(view, R.id.action_bar, "field 'actionBar'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.noNetError, "field 'noNetError'");
    // noNetError is declared as a plain View, so it is assigned directly without castView.
    target.noNetError = view;
  }

  @Override
  public void unbind(T target) {
    // Nulls the same four fields that bind set, so the fragment keeps no references to those
    // views.
    target.actionBar = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.noNetError = null;
  }
}
