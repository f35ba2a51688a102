/* Stand-in for PictureSelector's LocalMedia (the real library is not served for support 28): a picked file, copied into the app's cache. */
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;
    private final String pictureType;

    public LocalMedia(String path, String pictureType) {
        this.path = path;
        this.pictureType = pictureType;
    }

    /** Absolute path of the readable copy in the app's cache directory. */
    public String getPath() {
        return path;
    }

    /** MIME type, e.g. "image/jpeg". */
    public String getPictureType() {
        return pictureType;
    }
}
