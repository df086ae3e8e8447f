package com.valsatra.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valsatra.R;

public class SelectSubjectActivity$$ViewBinder<T extends SelectSubjectActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
        target.recyclerView = (RecyclerView)finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
        view = (View) finder.findRequiredView(source, R.id.tv_confirm, "field 'mConfirm'");
        target.mConfirm = (TextView)finder.castView(view, R.id.tv_confirm, "field 'mConfirm'");
        view = (View) finder.findRequiredView(source, R.id.loading, "field 'loading'");
        target.loading = (ViewStub)finder.castView(view, R.id.loading, "field 'loading'");
        view = (View) finder.findRequiredView(source, R.id.noNetError, "field 'noNetError'");
        // The field is declared as a plain View, so no cast is needed.
        target.noNetError = view;
    }

    @Override
    public void unbind(T target) {
        // Clears every field set in bind.
        target.recyclerView = null;
        target.mConfirm = null;
        target.loading = null;
        target.noNetError = null;
    }
}
