/*
 * Keeps decoded bitmaps in a map keyed by url, with every method locking the instance so loader
 * threads can share it. Entries stay until replaced or cleared.
 */
package br.com.pelralia.utils.imageUtils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Decoded images by url, shared by the loader threads.
 */
public class MemoryCache {

    private final Map<String, Bitmap> cache = new HashMap<>();

    public synchronized Bitmap get(String url) {
        return cache.get(url);
    }

    public synchronized void put(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }

    public synchronized void clear() {
        cache.clear();
    }
}
