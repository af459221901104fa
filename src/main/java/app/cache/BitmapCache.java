/*
 * Caches list bitmaps by key in an entry-limited LRU and keeps the visible range the list reports.
 * Callers check shouldLoad before loading a position, then put the result; every method is
 * synchronized, so a loader thread and the UI can share one instance.
 */
package app.cache;

import android.util.LruCache;

/**
 * Keeps the most recently used bitmaps of a list, up to a number of entries, and tells which list
 * positions are worth loading (those on screen).
 */
public class BitmapCache<K, V> {

    private final LruCache<K, V> cache;
    private int firstVisible = 0;
    /**
     * Starts as Integer.MAX_VALUE so every position from 0 up loads until the list reports its
     * range.
     */
    private int lastVisible = Integer.MAX_VALUE;

    public BitmapCache(int capacity) {
        // capacity counts entries, not bytes, as LruCache's sizeOf is not overridden here.
        cache = new LruCache<>(capacity);
    }

    /** The entry for key; position is the list position asking for it. */
    public synchronized V get(K key, int position) {
        return cache.get(key);
    }

    public synchronized void put(K key, V value, int position) {
        // Null values are skipped because LruCache.put rejects null with a NullPointerException.
        if (value != null) {
            cache.put(key, value);
        }
    }

    public synchronized void remove(K key) {
        cache.remove(key);
    }

    /** True while the position is on screen (before the first scroll every position is). */
    public synchronized boolean shouldLoad(int position) {
        // Both ends are inclusive: with first 10 and last 20, position 20 loads and 21 does not.
        return position >= firstVisible && position <= lastVisible;
    }

    public synchronized void setFirstVisible(int position) {
        firstVisible = position;
    }

    public synchronized void setLastVisible(int position) {
        lastVisible = position;
    }
}
