/*
 * Implements DrawableCallback by setting the delivered drawable on the ImageView given at
 * construction. It also offers a separate static connectivity check.
 */
package com.lormebex.promoter.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

/**
 * Shows a downloaded drawable in its ImageView.
 */
public final class ImageViewTarget implements DrawableCallback {
    private ImageView imageView;

    public ImageViewTarget(final ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onDrawableLoaded(final Drawable drawable) {
        // A failed download passes null; the view keeps what it shows.
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * True when the device has an active, connected network.
     */
    public static boolean isNetworkConnected(final Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no default network this returns null, which the check reports as false; the app
        // needs the ACCESS_NETWORK_STATE permission for this query.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
