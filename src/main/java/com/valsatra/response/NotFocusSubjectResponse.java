/*
 * Reply that holds a list of SubjectBean entries under records.
 */
package com.valsatra.response;

import com.valsatra.bean.SubjectBean;

import java.util.List;

/**
 * 未关注的栏目（随机）
 */
public class NotFocusSubjectResponse extends CommonResponse {

    public List<SubjectBean> records;
}
