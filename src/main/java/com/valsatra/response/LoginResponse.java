/*
 * Reply with the user's id, nickname and avatar address. toString prints all three as quoted
 * values.
 */
package com.valsatra.response;

/**
 * 登录 / 用户信息
 */
public class LoginResponse extends CommonResponse {

    public String id; // 用户id
    public String nickName; // 昵称
    public String picLink; // 头像地址

    @Override
    public String toString() {
        return "LoginResponse{" + "id='" + id + '\'' + ", nickName='" + nickName + '\'' + ", picLink='" + picLink + '\'' + '}';
    }
}
