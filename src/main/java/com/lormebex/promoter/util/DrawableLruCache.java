package com.lormebex.promoter.util;

import android.graphics.drawable.Drawable;

final class DrawableLruCache extends DrawableLruCache2 {

    DrawableLruCache(final int size) {
        super(size);
    }

    @Override
    protected final int getDrawableSize(final Drawable drawable) {
        // Entry size is minimum height times width in pixels, e.g. 100×50 counts as 5000.
        return drawable.getMinimumHeight() * drawable.getMinimumWidth();
    }
}
