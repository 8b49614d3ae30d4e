package com.lormebex.promoter.util;

import android.os.Message;

public final class ImageLoadThread extends Thread {
    private ImageLoader loader;

    public ImageLoadThread(final ImageLoader imageLoader) {
        super();
        loader = imageLoader;
    }

    @Override
    public final void run() {
        // Drains pendingUrls until popUrl finds it empty and clears loading, so the next getDrawable
        // starts a new thread. A result is sent even when the drawable is null.
        while (loader.loading) {
            String url = loader.popUrl();
            if (url != null) {
                Message message = new Message();
                ImageResult result = new ImageResult(loader);
                result.url = url;
                result.drawable = loader.downloadDrawable(url);
                message.obj = result;
                loader.handler.sendMessage(message);
            }
        }
    }
}
