// Stand-in for the MoPub SDK's NativeImageHelper: the stand-in SDK fetches no images, so the view is cleared.
package com.mopub.nativeads;

import android.widget.ImageView;

public class NativeImageHelper {
    public static void loadImageView(String url, ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }
}
