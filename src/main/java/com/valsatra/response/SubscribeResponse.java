/*
 * Reply that holds a list of MaterialBean entries under records.
 */
package com.valsatra.response;

import com.valsatra.bean.MaterialBean;

import java.util.List;

/**
 * 订阅栏目的素材列表
 */
public class SubscribeResponse extends CommonResponse {

    public List<MaterialBean> records;
}
