/*
 * Reply that holds RecommendBean entries under records, together with the common status fields.
 */
package com.valsatra.response;

import com.valsatra.bean.RecommendBean;

import java.util.List;

/**
 * 推荐列表
 */
public class RecommendListResponse extends CommonResponse {

    public List<RecommendBean> records;
}
