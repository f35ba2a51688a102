/*
 * Logged-in user as returned by the login reply: session token, user id, real name, mobile number
 * and institution name, all read-only strings.
 */
package com.raldafen.seal.bean;

/**
 * 登录用户
 */
public class UserInfo {
    private String token;
    private String userId;
    private String trueName;
    private String mobile;
    private String mechanismName;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getTrueName() {
        return trueName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMechanismName() {
        return mechanismName;
    }
}
