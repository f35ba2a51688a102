package com.raldafen.seal.bean;

/**
 * 首页频道
 */
public class HomeNewsChannelBean {
}
