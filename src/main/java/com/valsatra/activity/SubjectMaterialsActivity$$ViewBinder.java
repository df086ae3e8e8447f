/*
 * Connects a SubjectMaterialsActivity to the views of its layout. bind takes each view from the
 * source through the ButterKnife Finder by resource id and stores it in the matching activity
 * field, and unbind clears the same nine fields. The quoted field names passed along only label
 * each lookup.
 */
package com.valsatra.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valsatra.R;

public class SubjectMaterialsActivity$$ViewBinder<T extends com.valsatra.activity.SubjectMaterialsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // layout and noNetError are declared as plain View, so the found view is stored without a
    // castView step.
    view = finder.findRequiredView(source, R.id.layout, "field 'layout'");
    target.layout = view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    // castView converts the found view to the field's declared type, here RecyclerView; the other
    // typed fields follow the same two-call pattern.
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.tv_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.background = finder.castView(view, R.id.background, "field 'background'");
    view = finder.findRequiredView(source, R.id.img_back, "field 'mImgBack'");
    target.mImgBack = finder.castView(view, R.id.img_back, "field 'mImgBack'");
    view = finder.findRequiredView(source, R.id.img_share, "field 'mImgShare'");
    target.mImgShare = finder.castView(view, R.id.img_share, "field 'mImgShare'");
    view = finder.findRequiredView(source, R.id.img_more, "field 'mImgMore'");
    target.mImgMore = finder.castView(view, R.id.img_more, "field 'mImgMore'");
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = finder.castView(view, R.id.loading, "field 'loading'");
    view = finder.findRequiredView(source, R.id.noNetError, "field 'noNetError'");
    target.noNetError = view;
  }

  @Override
  public void unbind(T target) {
    // Nulling each field drops the activity's references to the views; bind has to run again
    // before any of these fields is used.
    target.layout = null;
    target.recyclerView = null;
    target.mTitle = null;
    target.background = null;
    target.mImgBack = null;
    target.mImgShare = null;
    target.mImgMore = null;
    target.loading = null;
    target.noNetError = null;
  }
}
