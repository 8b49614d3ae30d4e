package com.lormebex.promoter.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

final class DrawableLruCache extends DrawableLruCache2 {

    DrawableLruCache(final int size) {
        super(size);
    }

    @Override
    protected final int getDrawableSize(final Drawable drawable) {
        // Entry size is the bitmap's bytes, the unit of ImageLoader's limit (an eighth of the heap);
        // only downloads, which are BitmapDrawables, are put in the cache.
        return ((BitmapDrawable) drawable).getBitmap().getByteCount();
    }
}
