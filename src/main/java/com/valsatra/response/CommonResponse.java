/*
 * Base class for the reply types, which gives each of them a status code and a message.
 */
package com.valsatra.response;

/**
 * 接口返回的公共字段，responseCode 为 0 表示成功
 */
public class CommonResponse {

    public int responseCode;
    public String responseMsg;
}
