/*
 * Reply for one page of subjects. AllSubjectActivity reads pageCount and records from it.
 */
package com.valsatra.response;

import com.valsatra.bean.SubjectBean;

import java.util.List;

/**
 * 分页的栏目列表
 */
public class AllSubjectResponse extends CommonResponse {

    public int pageCount; // 总页数
    public List<SubjectBean> records;
}
