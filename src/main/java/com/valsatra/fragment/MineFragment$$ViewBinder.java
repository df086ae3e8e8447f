/*
 * Connects MineFragment's view fields to its layout: bind looks up each of the nine views by id
 * and stores it in the matching field, and unbind sets those same nine fields back to null.
 */
package com.valsatra.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valsatra.R;

public class MineFragment$$ViewBinder<T extends MineFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'mImgAvatar'");
    target.mImgAvatar = finder.castView(view, R.id.img_avatar, "field 'mImgAvatar'");
    view = finder.findRequiredView(source, R.id.mySubscribe, "field 'mSubscribe'");
    target.mSubscribe = view;
    view = finder.findRequiredView(source, R.id.myLike, "field 'mLike'");
    target.mLike = view;
    view = finder.findRequiredView(source, R.id.setting, "field 'mSetting'");
    target.mSetting = view;
    view = finder.findRequiredView(source, R.id.feedback, "field 'mFeedback'");
    target.mFeedback = view;
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'mTvNickname'");
    target.mTvNickname = finder.castView(view, R.id.tv_nickname, "field 'mTvNickname'");
    view = finder.findRequiredView(source, R.id.edit_nickname, "field 'mEditNickname'");
    target.mEditNickname = finder.castView(view, R.id.edit_nickname, "field 'mEditNickname'");
    view = finder.findRequiredView(source, R.id.img_edit, "field 'mImgEdit'");
    target.mImgEdit = finder.castView(view, R.id.img_edit, "field 'mImgEdit'");
    view = finder.findRequiredView(source, R.id.img_commit, "field 'mImgCommit'");
    target.mImgCommit = finder.castView(view, R.id.img_commit, "field 'mImgCommit'");
  }

  @Override
  public void unbind(T target) {
    target.mImgAvatar = null;
    target.mSubscribe = null;
    target.mLike = null;
    target.mSetting = null;
    target.mFeedback = null;
    target.mTvNickname = null;
    target.mEditNickname = null;
    target.mImgEdit = null;
    target.mImgCommit = null;
  }
}
