/*
 * Reply that lists SubjectBean entries under records, together with the common status fields.
 */
package com.valsatra.response;

import com.valsatra.bean.SubjectBean;

import java.util.List;

/**
 * 热门栏目
 */
public class SelectSubjectResponse extends CommonResponse {

    public List<SubjectBean> records;
}
