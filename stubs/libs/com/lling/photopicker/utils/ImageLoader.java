/*
 * Stand-in for the PhotoPicker library (com.lling.photopicker), which no registry serves here:
 * loads a local image file into an ImageView, decoded with BitmapFactory and sampled down to
 * about the requested size, with a small memory cache.
 */
package com.lling.photopicker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;

public class ImageLoader {

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> cache;

    private ImageLoader() {
        int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Shows the image file at path in imageView, sampled to about width x height. A file that
     * cannot be decoded leaves the view empty.
     */
    public void display(String path, ImageView imageView, int width, int height) {
        if (TextUtils.isEmpty(path) || imageView == null) {
            return;
        }
        // The modification time is part of the key, so a rewritten file is decoded again.
        String key = path + "@" + width + "x" + height + "#" + new File(path).lastModified();
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = decode(path, width, height);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        imageView.setImageBitmap(bitmap);
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
