package app.headimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import app.image.ImageWorker;
import me.elrania.app.im.imageutil.ImageCache;
import me.elrania.app.im.manager.DTApplication;

/**
 * This manager provides the image cache or loading the circle head image, customized head image and the
 * default head image.
 *
 */
public class HeadImageManager {
	public static HeadImageManager instance;

	public Context context;
	public CircleImageWorker circleWorker;
	public DefaultHeadImageWorker defaultWorker;
	public CustomizedCircleImageWorker customizedWorker;
	
	/**
	 * Each of the three workers gets its own memory-only cache, with 0.06 passed as the memory
	 * cache size percent.
	 */
	public HeadImageManager() {
		context = DTApplication.getInstance().getApplicationContext();
		circleWorker = new CircleImageWorker(context);
		configureWorker(circleWorker, 0.06F);
		defaultWorker = new DefaultHeadImageWorker(context);
		configureWorker(defaultWorker, 0.06F);
		customizedWorker = new CustomizedCircleImageWorker(context);
		configureWorker(customizedWorker, 0.06F);
	}

	public static HeadImageManager getInstance() {
		if (instance == null) {
			instance = new HeadImageManager();
		}
		
		return instance;
	}

	/**
	 * Reads only what is already in the memory cache. It never starts a load and gives null when
	 * the image is not cached.
	 */
	public BitmapDrawable getDefaultDrawable(HeadImageKey key) {
		return defaultWorker.getDrawable(key);
	}
	
	/**
	 * radiusRatio is passed to setMemCacheSizePercent, so it sets the cache size, not a radius.
	 */
	public final void configureWorker(ImageWorker worker, float radiusRatio) {
		ImageCache.ImageCacheParams builder = new ImageCache.ImageCacheParams(context, "");
		builder.compressFormat = Bitmap.CompressFormat.PNG;
		// With the disk cache off, entries live only in memory and are recreated after eviction or
		// restart.
		builder.diskCacheEnabled = false;
		builder.setMemCacheSizePercent(radiusRatio);
		worker.addImageCache(builder);
	}
	
	/**
	 * Test whether the passed Circle Image is cached or not.
	 * @param key - the key of the image
	 * @return true if it's cached, otherwise false
	 */
	public boolean isCircleCached(CircleImageKey key) {
		return circleWorker.isCached(key);
	}
	
	/**
	 * Test whether the default head image is cached or not.
	 * @param key - the key of the default head image
	 * @return true if it's cached, otherwise false
	 */
	public boolean isDefaultCached(HeadImageKey key) {
		return defaultWorker.isCached(key);
	}
	/**
	 * Load the circle image for the specified user.
	 * @param key - the CircleImageKey of the circle image, 
	 * @param view - the imageView to show the circle image.
	 */
	public void displayCircle(CircleImageKey key, ImageView view) {		
		// The cache lookup key is String.valueOf(key), which is CircleImageKey.toString().
		circleWorker.loadImage(key, view);
	}
	
	/**
	 * Load the customized circle image 
	 * @param bitmap - the bitmap from which the circle image will be created.
	 * @param view - the imageView to show the circle image.
	 */
	public void displayCustomized(Bitmap bitmap, ImageView view) {
		customizedWorker.loadImage(bitmap, view);
	}
	
	/**
	 * Load the default circle image for the specified user
	 * @param key - the key of the default head image.
	 * @param view - the imageView to show the default head image.
	 */
	public void displayDefault(HeadImageKey key, ImageView view) {
		defaultWorker.loadImage(key, view);
	}
}
