/*
 * Shows images through Universal Image Loader and configures its global loader on first use. Both
 * methods lock the class, so the loader is set up only once even when several threads call display
 * together.
 */
package app.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import me.elrania.app.im.manager.DTApplication;

public class ImageLoaderHelper {
    public static synchronized void display(String uri, ImageView imageView) {
        initImageLoader();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView);
    }

    public static synchronized void initImageLoader() {
        if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(DTApplication.getInstance());
            // Four download threads, one cached size per image URI, newest requests served first,
            // and a memory cache of 2 × 1024 × 1024 = 2,097,152 bytes.
            config.threadPoolSize(4);
            config.denyCacheImageMultipleSizesInMemory();
            config.tasksProcessingOrder(QueueProcessingType.LIFO);
            config.memoryCacheSize(2 * 1024 * 1024);

            com.nostra13.universalimageloader.core.ImageLoaderConfiguration conf = config.build();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(conf);
        }
    }
}
