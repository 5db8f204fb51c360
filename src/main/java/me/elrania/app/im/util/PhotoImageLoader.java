package me.elrania.app.im.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.syvovik.app.im.log.TZLog;

/**
 * Loads pictures into ImageViews off the main thread, from a local file path or an http(s)
 * address, keeping recent ones in a memory cache. Waiting requests are served newest first (LIFO,
 * as a scrolling list wants) or oldest first (FIFO). A view that was given another address in the
 * meantime is not overwritten.
 */
public class PhotoImageLoader {
    public enum Type {
        FIFO, LIFO
    }

    public static volatile PhotoImageLoader instance;

    public final LruCache<String, Bitmap> cache;
    public final LinkedList<Runnable> pending = new LinkedList<Runnable>();
    public final ExecutorService pool;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Type type;

    public PhotoImageLoader(int threadCount, Type type) {
        this.type = type;
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        pool = Executors.newFixedThreadPool(Math.max(1, threadCount));
    }

    /**
     * The first call fixes the thread count and order; later calls return the same loader.
     */
    public static PhotoImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            synchronized (PhotoImageLoader.class) {
                if (instance == null) {
                    instance = new PhotoImageLoader(threadCount, type);
                }
            }
        }
        return instance;
    }

    public void displayImage(final String path, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        imageView.setTag(path);
        if (path == null || path.isEmpty()) {
            return;
        }
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(path);
                if (bitmap == null) {
                    return;
                }
                cache.put(path, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        };
        synchronized (pending) {
            pending.add(task);
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable next;
                synchronized (pending) {
                    next = type == Type.LIFO ? pending.pollLast() : pending.pollFirst();
                }
                if (next != null) {
                    next.run();
                }
            }
        });
    }

    public final Bitmap load(String path) {
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                InputStream in = null;
                try {
                    in = connection.getInputStream();
                    return BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    connection.disconnect();
                }
            }
            String file = path.startsWith("file://") ? path.substring("file://".length()) : path;
            return BitmapFactory.decodeFile(file);
        } catch (Exception e) {
            TZLog.e("PhotoImageLoader", "load failed " + path + " " + e.getMessage());
            return null;
        }
    }
}
