package com.valsatra.interfaces;

/**
 * 订阅/取消订阅栏目的回调
 */
public interface OnFocusSubjectListener {

    /**
     * @param isFocus 1-订阅 0-取消订阅
     */
    void focusSubject(String subjectId, String userId, int isFocus);
}
