/*
 * Reply for one application's details, pairing the status code and description with a
 * LendOrderInfo result; it repeats these fields rather than extending ResponseBean.
 */
package com.raldafen.seal.bean;

import java.io.Serializable;

/**
 * 申请单详情返回
 */
public class ResponseOrderBean implements Serializable {
    private int statusCode;
    private String resultDesc;
    private LendOrderInfo result;

    public int getStatusCode() {
        return statusCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public LendOrderInfo getResult() {
        return result;
    }
}
