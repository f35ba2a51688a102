/* Stand-in for PictureSelector's PictureMimeType (the real library is not served for support 28): only the members this app calls. */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    /** 1 for an image (also for an unknown or empty type), 2 for a video, 3 for audio. */
    public static int pictureToVideo(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) {
            return 2;
        }
        if (pictureType != null && pictureType.startsWith("audio")) {
            return 3;
        }
        return 1;
    }
}
