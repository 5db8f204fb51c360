// Stand-in for the PubNative SDK's ImageFetcher: the stand-in ad SDK fetches no images, so the view is cleared.
package net.pubnative.library.util;

import android.content.Context;
import android.widget.ImageView;

public class ImageFetcher {
    public ImageFetcher(Context context) {
    }

    public void attachImage(String imgUrl, ImageView imageView, Object reshaper, int crossFadeMillis, Object listener) {
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }
}
