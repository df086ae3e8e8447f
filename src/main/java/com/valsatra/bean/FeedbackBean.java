/*
 * Holds one feedback message and who wrote it, as TYPE_USER or TYPE_SYSTEM in type.
 */
package com.valsatra.bean;

/**
 * 反馈实体类
 */

public class FeedbackBean {

    public static final int TYPE_USER = 1;      // 代表用户的话
    public static final int TYPE_SYSTEM = 2;    // 代表系统的回复

    public int type;
    public String message;

    public FeedbackBean(int type) {
        this.type = type;
    }

}
