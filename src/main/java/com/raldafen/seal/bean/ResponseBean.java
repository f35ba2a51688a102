/*
 * Generic reply whose result is typed Object, so callers such as MineFragment turn it into a
 * concrete class by re-serialising it with Gson.
 */
package com.raldafen.seal.bean;

import java.io.Serializable;

/**
 * 通用返回: statusCode 0 成功, 997 token 失效; result 为字符串或对象
 */
public class ResponseBean implements Serializable {
    private int statusCode;
    private String resultDesc;
    private Object result;

    public int getStatusCode() {
        return statusCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public Object getResult() {
        return result;
    }
}
