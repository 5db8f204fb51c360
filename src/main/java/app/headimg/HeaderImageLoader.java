/*
 * Wraps Universal Image Loader to show head images from local file paths. Paths are wrapped in the
 * file scheme and loaded through the shared loader into its 2 MB memory cache, with no disk cache.
 * Each bitmap loaded by display is handed to HeadImageManager to be drawn as a circle. The
 * constructor sets up the global ImageLoader singleton and the display options, so it must run
 * before display, preloadImage, removeCache or refresh. refresh evicts a path and loads it again,
 * so a changed file is decoded anew.
 */
package app.headimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.resources.DrawableRes;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import me.syvovik.app.im.log.TZLog;

public class HeaderImageLoader {
    public Context context;
    public DisplayImageOptions displayOptions = null;
    public MemoryCache memoryCache = null;
    /**
     * Shown while loading, for an empty URI and on failure; the field initializer runs before the
     * constructor, so buildDisplayOptions sees it.
     */
    public int defaultImageRes = DrawableRes.img_head;
    
    public HeaderImageLoader(Context context) {
        super();
        this.context = context;
        
        this.init();
    }
    
    public void preloadImage(String uri) {
        // Wraps the raw path in the file scheme so the URI matches the one display and removeCache
        // use.
        uri = ImageDownloader.Scheme.FILE.wrap(uri);
        // Loads without a target view; the listener only logs the outcome.
        ImageLoader.getInstance().loadImage(uri, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                TZLog.w("HeaderImageCache", "failed to load " + imageUri + ", reason: " + failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                TZLog.d("HeaderImageCache", "loading " + imageUri + " complete");
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }
    
    public void display(String uriPath, ImageView imageView) {
        String newUriPath = ImageDownloader.Scheme.FILE.wrap(uriPath);
        // Once loading completes, the listener replaces the plain bitmap in the view with a
        // circular version.
        ImageLoader.getInstance().displayImage(newUriPath, imageView, displayOptions, new 
                    HeaderImageListener());
    }
    
    public final void init() {
        initImageLoader();
        buildDisplayOptions();
    }
    
    public final void buildDisplayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(defaultImageRes);
        builder.showImageForEmptyUri(defaultImageRes);
        builder.showImageOnFail(defaultImageRes);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(false);
        displayOptions = builder.build();
    }
    
    public final void initImageLoader() {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPoolSize(4);
        // Keeps one decoded size per URI in memory, so loading a new size drops the older one.
        builder.denyCacheImageMultipleSizesInMemory();
        // LIFO serves the most recently requested image first, such as rows just scrolled into
        // view.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        // 2*1024*1024 = 2,097,152 bytes.
        builder.memoryCacheSize(2*1024*1024);
        ImageLoaderConfiguration loaderConfig = builder.build();
        ImageLoader.getInstance().init(loaderConfig);
        
        // Kept so removeCache evicts from the same cache the loader fills.
        this.memoryCache = ImageLoader.getInstance().getMemoryCache();
    }
    
    /**
     * Remove the cached bitmap of the given file path from the memory cache.
     */
    public void removeCache(String uri) {
        // A null path is ignored instead of being wrapped.
        if (uri == null) {
            return;
        }
        
        // The path must be wrapped exactly as display wraps it or the lookup misses;
        // removeFromCache drops every cached size stored for that URI.
        uri = ImageDownloader.Scheme.FILE.wrap(uri);
        MemoryCacheUtils.removeFromCache(uri, this.memoryCache);
    }
    
    public void refresh(String uri) {
        if (uri == null) {
            return;
        }
        
        // Eviction comes first so the reload decodes the file again instead of reusing the cached
        // bitmap.
        removeCache(uri);
        preloadImage(uri);
    }
    
    public class HeaderImageListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            TZLog.d("HeaderImageCache", "loading complete " + imageUri);
            // view is the ImageView given to display, so the cast holds for loads started there;
            // the circular result goes into HeadImageManager's own cache.
            HeadImageManager.getInstance().displayCustomized(loadedImage, (ImageView)view);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            
        }
    }
}
