/*
 * Hands each ImageResult that ImageLoadThread sends in msg.obj to the loader's callback. This runs
 * on the thread that created the loader, because the handler is built there.
 */
package com.lormebex.promoter.util;

import android.os.Handler;
import android.os.Message;

final class ImageLoadHandler extends Handler {
    private ImageLoader loader;

    ImageLoadHandler(final ImageLoader imageLoader) {
        super();
        loader = imageLoader;
    }

    @Override
    public final void handleMessage(final Message msg) {
        ImageResult result = (ImageResult) msg.obj;
        loader.callback.onDrawableLoaded(result.drawable);
    }
}
