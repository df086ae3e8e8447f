/*
 * Copies the seven registration-screen views out of a layout into RegisterActivity's fields by
 * resource id, and clears them again on unbind. ButterKnife.bind in the activity's onCreate
 * reaches bind, which has to finish before the activity touches any of those fields.
 */
package com.valsatra.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.valsatra.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local holds each found view only until it is cast and stored in its field.
        View view;
        // findRequiredView fails with the quoted field description when the id is not in the
        // layout, so every one of these ids must exist for binding to complete.
        view = finder.findRequiredView(source, R.id.navigation_icon, "field 'navigationIcon'");
        // castView turns the found View into the field's declared type and reports the same
        // description if the types do not match.
        target.navigationIcon = finder.castView(view, R.id.navigation_icon, "field 'navigationIcon'");
        view = finder.findRequiredView(source, R.id.tv_copyright, "field 'mCopyRight'");
        target.mCopyRight = finder.castView(view, R.id.tv_copyright, "field 'mCopyRight'");
        view = finder.findRequiredView(source, R.id.edit_phone, "field 'mEditPhone'");
        target.mEditPhone = finder.castView(view, R.id.edit_phone, "field 'mEditPhone'");
        view = finder.findRequiredView(source, R.id.edit_verify, "field 'mEditVerify'");
        target.mEditVerify = finder.castView(view, R.id.edit_verify, "field 'mEditVerify'");
        view = finder.findRequiredView(source, R.id.edit_password, "field 'mEditPassword'");
        target.mEditPassword = finder.castView(view, R.id.edit_password, "field 'mEditPassword'");
        view = finder.findRequiredView(source, R.id.tv_getverify, "field 'mTvGetVerify'");
        target.mTvGetVerify = finder.castView(view, R.id.tv_getverify, "field 'mTvGetVerify'");
        view = finder.findRequiredView(source, R.id.btn_register, "field 'mBtnRegister'");
        target.mBtnRegister = finder.castView(view, R.id.btn_register, "field 'mBtnRegister'");
    }

    @Override
    public void unbind(T target) {
        // Every field is set back to null so the activity keeps no views after unbinding.
        target.navigationIcon = null;
        target.mCopyRight = null;
        target.mEditPhone = null;
        target.mEditVerify = null;
        target.mEditPassword = null;
        target.mTvGetVerify = null;
        target.mBtnRegister = null;
    }
}
