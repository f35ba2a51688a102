/*
 * Serializable holder for a single image URL, exposed read-only without setters.
 */
package com.raldafen.seal.bean;

import java.io.Serializable;

/**
 * 图片地址
 */
public class ImgSource implements Serializable {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}
