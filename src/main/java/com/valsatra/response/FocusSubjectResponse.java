/*
 * Reply to a subscribe toggle. AllSubjectActivity copies needPush into the matching SubjectBean.
 */
package com.valsatra.response;

/**
 * 订阅/取消订阅栏目
 */
public class FocusSubjectResponse extends CommonResponse {

    public int needPush; // 推送:1代表开启推送,0未开启推送
}
