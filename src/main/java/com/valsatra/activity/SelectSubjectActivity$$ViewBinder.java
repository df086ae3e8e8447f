/*
 * Binds SelectSubjectActivity's recycler view, confirm text, loading stub and no-network view by
 * resource id, and nulls them all on unbind. noNetError is assigned without castView because its
 * field is a plain View.
 */
package com.valsatra.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.valsatra.R;

public class SelectSubjectActivity$$ViewBinder<T extends SelectSubjectActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup fails with the quoted description if the id is absent, so binding needs all
        // four ids in the layout.
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.tv_confirm, "field 'mConfirm'");
        target.mConfirm = finder.castView(view, R.id.tv_confirm, "field 'mConfirm'");
        view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
        target.loading = finder.castView(view, R.id.loading, "field 'loading'");
        view = finder.findRequiredView(source, R.id.noNetError, "field 'noNetError'");
        target.noNetError = view;
    }

    @Override
    public void unbind(T target) {
        target.recyclerView = null;
        target.mConfirm = null;
        target.loading = null;
        target.noNetError = null;
    }
}
