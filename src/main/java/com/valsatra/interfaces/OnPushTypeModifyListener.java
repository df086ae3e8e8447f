package com.valsatra.interfaces;

/**
 * 修改栏目推送状态的回调
 */
public interface OnPushTypeModifyListener {

    /**
     * @param needPush 1-开启推送 0-关闭推送
     */
    void modifyPushType(String subjectId, String userId, int needPush);
}
