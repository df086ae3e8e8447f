/*
 * Attaches FeedbackActivity's list, send control and input field to views found by resource id,
 * and drops those references on unbind.
 */
package com.valsatra.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valsatra.R;

public class FeedbackActivity$$ViewBinder<T extends com.valsatra.activity.FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a missing id makes the finder fail with an error naming the
   * field; the send field is taken from the btn id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.btn, "field 'send'");
    target.send = finder.castView(view, R.id.btn, "field 'send'");
    view = finder.findRequiredView(source, R.id.edittext, "field 'editText'");
    target.editText = finder.castView(view, R.id.edittext, "field 'editText'");
  }

  /**
   * Nulling the fields lets the activity release its views.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.send = null;
    target.editText = null;
  }
}
