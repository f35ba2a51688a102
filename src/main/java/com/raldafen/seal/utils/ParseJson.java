package com.raldafen.seal.utils;

import com.alibaba.fastjson.JSON;
import com.raldafen.seal.bean.HomeNewListBean;
import com.raldafen.seal.bean.HomeNewsChannelBean;

public class ParseJson {
    //解析首页sdatabean
    public static HomeNewListBean getHomeNewsListBean(String json, Class<HomeNewListBean> cla){
        return JSON.parseObject(json,cla);
    }

    public static HomeNewsChannelBean getHomeNewsChannelBean(String json, Class<HomeNewsChannelBean> cla){
        return JSON.parseObject(json,cla);
    }

}
