/*
 * Reply whose result is a plain list of SealBean items rather than a paged object, alongside the
 * status code and description.
 */
package com.raldafen.seal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 印章/文件列表返回
 */
public class ResponseSealListBean implements Serializable {
    private int statusCode;
    private String resultDesc;
    private List<SealBean> result;

    public int getStatusCode() {
        return statusCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public List<SealBean> getResult() {
        return result;
    }
}
