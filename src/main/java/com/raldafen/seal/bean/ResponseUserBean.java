/*
 * Login reply carrying a UserInfo result; unlike most replies here it does not implement
 * Serializable.
 */
package com.raldafen.seal.bean;

/**
 * 登录返回
 */
public class ResponseUserBean {
    private int statusCode;
    private String resultDesc;
    private UserInfo result;

    public int getStatusCode() {
        return statusCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public UserInfo getResult() {
        return result;
    }
}
