package me.elrania.app.im.headimg;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import app.resources.DrawableRes;
import me.elrania.app.im.manager.DTApplication;

/**
 * Loads pictures from the web (social network head images, offer and ad icons) into image views
 * through the universal image loader, cached in memory and on disk. Head images are shown as
 * circles unless a call (or setShape) asks for rectangles.
 */
public class FacebookHeadImageFetcher {

    public enum Shape {
        Circle,
        Rectangle
    }

    private static Shape defaultShape = Shape.Circle;

    /** The shape loadImage and displayImage use when the call names none. */
    public static void setShape(Shape shape) {
        defaultShape = shape == null ? Shape.Circle : shape;
    }

    public static void loadImage(String url, ImageView view) {
        loadImage(url, view, defaultShape);
    }

    public static void loadImage(String url, ImageView view, Shape shape) {
        if (view == null) {
            return;
        }
        ensureLoader();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(DrawableRes.img_head)
                .showImageForEmptyUri(DrawableRes.img_head)
                .showImageOnFail(DrawableRes.img_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(shape == Shape.Rectangle ? new SimpleBitmapDisplayer() : new CircleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    public static void displayImage(String url, ImageView view) {
        loadImage(url, view, defaultShape);
    }

    public static void displayImage(String url, ImageView view, Shape shape) {
        loadImage(url, view, shape);
    }

    /** A person's head image from the social network, as a circle. */
    public static void fetchHeadImage(String url, ImageView view) {
        loadImage(url, view, Shape.Circle);
    }

    private static synchronized void ensureLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(DTApplication.getInstance()).build());
        }
    }
}
