/*
 * Image cache for Volley's ImageLoader, keyed by URL and backed by an LruCache. Entries are
 * weighed in bytes, and the least recently used ones are evicted first.
 */
package cn.pelrezo.zomcomreport.model.common_class;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader的内存缓存,上限为可用内存的1/8
 */
public class BitmapCache implements ImageLoader.ImageCache {
    private LruCache<String, Bitmap> cache;

    public BitmapCache() {
        // The budget is in bytes, the same unit sizeOf returns, e.g. a 256 MB heap gives a 32 MB
        // cache.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
