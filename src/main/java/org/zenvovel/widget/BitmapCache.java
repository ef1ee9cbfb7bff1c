/*
 * Keeps page bitmaps of one size under string keys in an LRU cache that holds a fixed number of
 * entries, and puts bitmaps removed from it into a small pool for reuse. getOrRender returns a
 * cached bitmap or fills a pooled or new one through the item; drawCached paints that bitmap and
 * then lets the item draw over it; resize drops everything when the page size changes. The pool is
 * guarded by its own lock, while getOrRender is synchronized on the cache object.
 */
package org.zenvovel.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.collection.LruCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public final class BitmapCache {
    private int pageWidth;
    private int pageHeight;
    private final Queue<Bitmap> recycledBitmaps = new LinkedList<>();
    private final int maxRecycled;
    private final LruCache<String, Bitmap> cache;

    public static interface CacheableItem {
        String getKey();
        String keyFor(Bitmap bitmap);
        void render(Canvas canvas);
    }

    public BitmapCache(int size) {
        // With size 3, at most 4 bitmaps are held between the cache and the pool.
        this.maxRecycled = size + 1;
        this.cache = new BitmapLruCache(size);
    }

    // keeps an evicted bitmap for reuse unless cached and pooled bitmaps already reach the limit
    private void recycleOrPool(Bitmap bitmap) {
        // For example, with 2 entries still cached and 2 pooled, 4 ≥ 4, so the bitmap is recycled;
        // with 2 cached and 1 pooled it goes into the pool.
        if (this.cache.size() + this.recycledBitmaps.size() >= this.maxRecycled) {
            bitmap.recycle();
            return;
        }
        synchronized (this.recycledBitmaps) {
            this.recycledBitmaps.add(bitmap);
        }
    }

    public boolean drawCached(CacheableItem cacheableItem, Canvas canvas, int x, int y, Paint paint) {
        Bitmap bitmap = getOrRender(cacheableItem);
        if (bitmap == null) {
            return false;
        }
        canvas.drawBitmap(bitmap, x, y, paint);
        // The item draws on top of the cached bitmap at the same origin on every call, so that
        // layer is never stored in the cache.
        canvas.save();
        canvas.translate(x, y);
        cacheableItem.render(canvas);
        canvas.restore();
        return true;
    }

    public synchronized Bitmap getOrRender(CacheableItem cacheableItem) {
        Bitmap bitmap;
        // Until resize sets a positive width and height, nothing is returned.
        if (this.pageWidth > 0) {
            if (this.pageHeight > 0) {
                String key = cacheableItem.getKey();
                // A null key always skips the lookup and leads to a fresh fill.
                if (key != null && (bitmap = this.cache.get(key)) != null) {
                    return bitmap;
                }
                synchronized (this.recycledBitmaps) {
                    bitmap = this.recycledBitmaps.poll();
                }
                if (bitmap == null) {
                    try {
                        // RGB_565 uses two bytes per pixel and has no alpha channel.
                        bitmap = Bitmap.createBitmap(this.pageWidth, this.pageHeight, Bitmap.Config.RGB_565);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        System.gc();
                        try {
                            bitmap = Bitmap.createBitmap(this.pageWidth, this.pageHeight, Bitmap.Config.RGB_565);
                        } catch (OutOfMemoryError e1) {
                            return null;
                        }
                    }
                }
                // keyFor receives the bitmap to fill and names the key it is stored under; a null
                // key sends the bitmap back through recycleOrPool.
                String keyFor = cacheableItem.keyFor(bitmap);
                if (keyFor == null) {
                    recycleOrPool(bitmap);
                    return null;
                }
                // A put over an existing key removes the old bitmap through entryRemoved, which
                // pools or recycles it.
                this.cache.put(keyFor, bitmap);
                return bitmap;
            }
        }
        return null;
    }

    public void clearCache() {
        this.cache.evictAll();
    }

    public void resize(int w, int h) {
        // The same size keeps everything. Otherwise cached bitmaps are evicted into the pool, and
        // then the whole pool is recycled, because those bitmaps still have the old size.
        if (!(this.pageWidth == w && this.pageHeight == h)) {
            this.pageWidth = w;
            this.pageHeight = h;
            clearCache();
            ArrayList<Bitmap> arrayList = null;
            synchronized (this.recycledBitmaps) {
                arrayList = new ArrayList<>(this.recycledBitmaps);
                this.recycledBitmaps.clear();
            }
            Iterator<Bitmap> it = arrayList.iterator();
            while (it.hasNext()) {
                it.next().recycle();
            }
            arrayList.clear();
            System.gc();
            System.gc();
            System.gc();
        }
    }

    private final class BitmapLruCache extends LruCache<String, Bitmap> {
        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        protected void onEvicted(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            // LruCache calls this for every removal, evictAll and replacement included, not only
            // for evictions on size.
            BitmapCache.returnBitmap(BitmapCache.this, oldValue);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            onEvicted(evicted, key, oldValue, newValue);
        }
    }

    static void returnBitmap(BitmapCache bitmapCache, Bitmap bitmap) {
        bitmapCache.recycleOrPool(bitmap);
    }
}
