package com.raldafen.seal.bean;

/**
 * 首页列表
 */
public class HomeNewListBean {
}
