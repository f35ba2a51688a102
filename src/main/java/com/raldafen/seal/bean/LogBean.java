/*
 * Read-only record of one unlock: the user's mobile number, creation time kept as a string, an
 * online-type code and a description.
 */
package com.raldafen.seal.bean;

/**
 * 开锁记录
 */
public class LogBean {
    private String userMobile;
    private String createTime;
    //1 线上开锁
    private int onlineType;
    private String description;

    public String getUserMobile() {
        return userMobile;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getOnlineType() {
        return onlineType;
    }

    public String getDescription() {
        return description;
    }
}
