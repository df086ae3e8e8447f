/*
 * Reply shape for the banner list. records holds the BannerItem entries next to the common status
 * fields.
 */
package com.valsatra.response;

import com.valsatra.entity.BannerItem;

import java.util.List;

/**
 * 广告轮播图列表
 */
public class AdResponse extends CommonResponse {

    public List<BannerItem> records;
}
