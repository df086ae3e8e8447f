/*
 * Plain data holder for one subject, with paired fields for the id, name and image links, focus
 * and push flags, and a boolean selection flag.
 */
package com.valsatra.bean;

/**
 * 获取栏目信息Bean类
 */
public class SubjectBean {

    public String id; // 栏目id
    public String subjectId; // 栏目id
    public String subjectname; // 栏目名称
    public String subjectName; // 栏目名称
    public String imgurl; // 原始图片地址
    public String subjectImgurl; // 原始图片地址
    public String simgurl; // 压缩图片地址
    public String subjectSimgurl; // 压缩图片地址
    public String subjectdescription; // 栏目描述
    public int isfocus; // 是否关注:1代表关注,0未关注
    public int needPush; // 推送:1代表开启推送,0未开启推送
    public boolean isSelect; // 是否选中


    /**
     * Includes only subjectname, id, subjectImgurl and isfocus, so the other fields never appear
     * in logs built from it.
     */
    @Override
    public String toString() {
        return "SubjectBean{" + ", subjectname='" + subjectname + '\'' + ", id='" + id + '\'' + ", subjectImgurl='" + subjectImgurl + '\'' + ", isfocus=" + isfocus + '}';
    }
}
