package com.lormebex.promoter.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * Memory cache of downloaded drawables keyed by URL.
 */
final class DrawableLruCache extends LruCache<String, Drawable> {

    DrawableLruCache(final int size) {
        super(size);
    }

    protected final int getDrawableSize(final Drawable drawable) {
        // Entry size is the bitmap's bytes, the unit of ImageLoader's limit (an eighth of the heap);
        // only downloads, which are BitmapDrawables, are put in the cache.
        return ((BitmapDrawable) drawable).getBitmap().getByteCount();
    }

    @Override
    protected final int sizeOf(final String key, final Drawable value) {
        return getDrawableSize(value);
    }
}
