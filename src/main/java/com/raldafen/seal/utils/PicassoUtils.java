/*
 * Loads an image from a URL string or a drawable resource id into an ImageView through Picasso's
 * shared instance; the load finishes asynchronously.
 */
package com.raldafen.seal.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PicassoUtils {
    public static void loadImageViewFromURl(Context context, String url, ImageView iv){
        Picasso.with(context).load(url).into(iv);
    }
    public static void loadImageViewFromLocal(Context context, int drawableId, ImageView iv){
        Picasso.with(context).load(drawableId).into(iv);
    }
}
