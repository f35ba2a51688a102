/*
 * Maps JSON text to objects: two fastjson shortcuts for the home news beans, and a Gson-based
 * getReply that returns null instead of throwing.
 */
package com.raldafen.seal.utils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.raldafen.seal.bean.HomeNewListBean;
import com.raldafen.seal.bean.HomeNewsChannelBean;

import okhttp3.Response;

public class ParseJson {
    //解析首页sdatabean
    public static HomeNewListBean getHomeNewsListBean(String json, Class<HomeNewListBean> cla){
        return JSON.parseObject(json,cla);
    }

    public static HomeNewsChannelBean getHomeNewsChannelBean(String json, Class<HomeNewsChannelBean> cla){
        return JSON.parseObject(json,cla);
    }

    //解析接口应答json(response的body已读出);HTTP出错、空body或不是JSON时返回null,由调用者按请求失败处理
    public static <T> T getReply(Gson gson, Response response, String json, Class<T> cla){
        // Status is checked before parsing, so a non-2xx reply whose body happens to be valid JSON
        // still counts as a failure.
        if (!response.isSuccessful()) {
            return null;
        }
        try {
            return gson.fromJson(json, cla);
        } catch (JsonParseException e) {
            return null;
        }
    }

}
