/*
 * Loads a picture from an http(s) address or a local path on a three-thread pool and shows it on
 * the main thread, through one shared instance. load first tries the memory cache, then sets the
 * placeholder and hands the read to the pool; read decodes a local file directly, or takes a web
 * picture from the disk cache or the network and stores it there. The worker puts the bitmap into
 * mMemoryCache, then posts to the main thread, where mPending decides whether the view still wants
 * that address. load touches the view and mPending directly, so calls belong on the main thread.
 */
package com.example.mainlibrary.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.example.mainlibrary.utils.net.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：http 地址或本地文件路径，在后台读取，回到主线程显示。
 * Two flags pick the caches: memory (an LruCache of bitmaps) and disk (the downloaded bytes kept in
 * the app's cache directory). Without flags both are used.
 */
public class ImageLoader {
    private static ImageLoader sInstance;
    /**
     * At most three reads run at once; further requests wait in the queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final LruCache<String, Bitmap> mMemoryCache;
    // 每个 ImageView 最后要显示的地址：列表复用行时，旧的结果不再覆盖新的
    private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();
    private final File mDiskDir;

    /**
     * Receives the loaded bitmap instead of the view; it sets the bitmap itself.
     */
    public interface onloadListener {
        boolean onloaded(ImageView view, Bitmap bitmap);
    }

    private ImageLoader(Context context) {
        // Capacity is an eighth of the heap limit in bytes, matching sizeOf: a 256 MB limit gives
        // a 32 MB cache.
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // Only the directory is kept; the context itself is not stored.
        mDiskDir = new File(context.getApplicationContext().getCacheDir(), "images");
    }

    /**
     * The first caller's context fixes the cache directory; later contexts are ignored.
     */
    public static synchronized ImageLoader createImageLoader(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoader(context);
        }
        return sInstance;
    }

    public void displayImage(String url, ImageView view, int defaultRes) {
        load(url, view, defaultRes, true, true, null);
    }

    public void displayImage(String url, ImageView view, int defaultRes, boolean memoryCache) {
        load(url, view, defaultRes, memoryCache, true, null);
    }

    public void displayImage(String url, ImageView view, int defaultRes, boolean memoryCache, boolean diskCache) {
        load(url, view, defaultRes, memoryCache, diskCache, null);
    }

    public void displayImage(String url, ImageView view, int defaultRes, onloadListener listener) {
        load(url, view, defaultRes, true, true, listener);
    }

    public void displayImage(String url, ImageView view, boolean memoryCache, boolean diskCache, onloadListener listener) {
        load(url, view, 0, memoryCache, diskCache, listener);
    }

    public void displayImage(String url, ImageView view, int defaultRes, boolean memoryCache, boolean diskCache,
                             onloadListener listener) {
        load(url, view, defaultRes, memoryCache, diskCache, listener);
    }

    /**
     * Drops url's bitmap from the memory cache.
     */
    public void clearMemoryCache(String url) {
        // LruCache rejects null keys, hence the check.
        if (url != null) {
            mMemoryCache.remove(url);
        }
    }

    private void load(final String url, final ImageView view, int defaultRes, final boolean memoryCache,
                      final boolean diskCache, final onloadListener listener) {
        // Recorded before any early return, even for null or cached addresses, so an older load
        // still in flight for this view can no longer show its result.
        mPending.put(view, url);
        // Cache hits are shown at once, without the placeholder.
        Bitmap cached = url == null ? null : mMemoryCache.get(url);
        if (cached != null) {
            show(view, cached, listener);
            return;
        }
        if (defaultRes != 0) {
            view.setImageResource(defaultRes);
        }
        // 服务器给的空值
        if (url == null || url.length() == 0 || "null".equals(url)) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // null leaves the placeholder in place.
                final Bitmap bitmap = read(url, diskCache);
                if (bitmap == null) {
                    return;
                }
                if (memoryCache) {
                    mMemoryCache.put(url, bitmap);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A reused list row asked for A, then B; when A finishes later, mPending
                        // holds B and A is dropped.
                        if (url.equals(mPending.get(view))) {
                            show(view, bitmap, listener);
                        }
                    }
                });
            }
        });
    }

    private void show(ImageView view, Bitmap bitmap, onloadListener listener) {
        if (listener != null) {
            listener.onloaded(view, bitmap);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * Runs in the background. null when the picture can't be had.
     */
    private Bitmap read(String url, boolean diskCache) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
        }
        // The cache name joins the hex hash of the address and its length, so the same address
        // always finds the same file.
        File file = new File(mDiskDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
        if (diskCache && file.exists()) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtil.url(url)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            byte[] bytes;
            try {
                // Only 200 counts; other answers give null and nothing is cached.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                bytes = HttpUtil.readAll(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
            // If the directory can't be made, the picture is still decoded, just not cached.
            if (diskCache && (mDiskDir.isDirectory() || mDiskDir.mkdirs())) {
                // 先写临时文件再改名：同一地址的另一个加载不会读到写了一半的文件
                File part = File.createTempFile("part", null, mDiskDir);
                FileOutputStream out = new FileOutputStream(part);
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
                part.renameTo(file);
            }
            // Decoded from the downloaded bytes, not from the cache file.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
