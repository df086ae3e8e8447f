/*
 * Reply that holds the id assigned to a newly created temporary user.
 */
package com.valsatra.response;

/**
 * 创建临时用户
 */
public class CreateUserResponse extends CommonResponse {

    public String id; // 临时用户id
}
