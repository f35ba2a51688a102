/*
 * Paged application-list reply with a status code and an ApplyList result; MessageFragment reads
 * only the result's total.
 */
package com.raldafen.seal.bean;

import java.io.Serializable;

/**
 * 申请单分页列表返回
 */
public class ResponseApplyListBean implements Serializable {
    private int statusCode;
    private ApplyList result;

    public int getStatusCode() {
        return statusCode;
    }

    public ApplyList getResult() {
        return result;
    }
}
