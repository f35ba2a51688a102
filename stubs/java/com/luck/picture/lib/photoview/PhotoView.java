/* Stand-in for PictureSelector's bundled PhotoView (the real library is not served for support 28): a plain ImageView, without pinch-zoom. */
package com.luck.picture.lib.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    /** Inflated from item_filter_image1.xml, which ListImageAdapter reads as PhotoViews. */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
