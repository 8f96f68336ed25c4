/*
 * Lazily builds one Volley ImageLoader and a bitmap memory cache sized to an eighth of the app's
 * memory class. Both getters fill the same static cache field. When getImageLoader builds the
 * loader it always makes a fresh cache, which replaces any cache handed out earlier by
 * getBitmapCache. A later getBitmapCache call returns the loader's cache.
 */
package com.obsalio.bbclearningenglish.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public final class ImageLoaderHolder {
    static LruCache<String, Bitmap> bitmapCache;
    private static ImageLoader imageLoader;

    public static ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            // The memory class is in megabytes. For example, 64 becomes 67,108,864 bytes, which
            // gives an 8,388,608-byte cache limit.
            int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024;
            bitmapCache = new LruCache<String, Bitmap>(memoryClass / 8) {
                @Override
                protected final int sizeOf(String key, Bitmap bitmap) {
                    // Entries are measured in bytes, row bytes times height, to match the
                    // byte-based limit.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
            imageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
                @Override
                public final Bitmap getBitmap(String url) {
                    if (!url.contains("file://")) {
                        return ImageLoaderHolder.bitmapCache.get(url);
                    }
                    // Local files are decoded directly instead of coming from the cache.
                    return BitmapFactory.decodeFile(url.substring(url.indexOf("file://") + 7));
                }

                @Override
                public final void putBitmap(String url, Bitmap bitmap) {
                    ImageLoaderHolder.bitmapCache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    public static LruCache<String, Bitmap> getBitmapCache(Context context) {
        if (bitmapCache == null) {
            int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024;
            bitmapCache = new LruCache<String, Bitmap>(memoryClass / 8) {
                @Override
                protected final int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }
        return bitmapCache;
    }
}
