package com.valsatra.interfaces;

import com.valsatra.bean.MaterialBean;

/**
 * 喜欢/不喜欢素材的回调
 */
public interface OnLikeMaterialListener {

    /**
     * @param likeOrNot 1-喜欢 -1-不喜欢
     */
    void onLikeMaterial(MaterialBean material, int likeOrNot);
}
