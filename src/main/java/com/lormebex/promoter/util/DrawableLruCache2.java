package com.lormebex.promoter.util;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * Memory cache of downloaded drawables keyed by URL; subclasses say what one entry weighs.
 */
abstract class DrawableLruCache2 extends LruCache<String, Drawable> {

    DrawableLruCache2(final int size) {
        super(size);
    }

    protected abstract int getDrawableSize(Drawable drawable);

    @Override
    protected final int sizeOf(final String key, final Drawable value) {
        return getDrawableSize(value);
    }
}
