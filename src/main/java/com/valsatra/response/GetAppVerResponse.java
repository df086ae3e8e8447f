/*
 * Reply that carries the latest version as a plain string, without parsing it.
 */
package com.valsatra.response;

/**
 * 最新版本
 */
public class GetAppVerResponse extends CommonResponse {

    public String versionNo; // 最新版本号
}
