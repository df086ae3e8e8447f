/*
 * Single-method callback that hands implementers the MaterialBean to share.
 */
package com.valsatra.interfaces;

import com.valsatra.bean.MaterialBean;

/**
 * 点击分享素材的回调
 */
public interface OnMaterialShareClickListener {

    void onShareClick(MaterialBean material);
}
