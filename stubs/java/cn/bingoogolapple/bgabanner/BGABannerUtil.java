/* Stand-in for BGABanner's BGABannerUtil (the real library is not served for support 28): only the member this app calls. */
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BGABannerUtil {

    /** A full-bleed (centre-cropped) ImageView showing the drawable resource. */
    public static ImageView getItemImageView(Context context, int drawableResId) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(drawableResId);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }
}
