/*
 * Reply that combines one subject's details in record with one page of its materials in records
 * and the total page count.
 */
package com.valsatra.response;

import com.valsatra.bean.MaterialBean;
import com.valsatra.bean.SubjectBean;

import java.util.List;

/**
 * 栏目详情：栏目信息和分页的素材列表
 */
public class SubjectMaterialResponse extends CommonResponse {

    public int pageCount; // 总页数
    public SubjectBean record; // 栏目信息
    public List<MaterialBean> records;
}
