/*
 * Implements DrawableCallback by rounding a bitmap's corners with ImageUtils before showing it. It
 * also resolves resource ids from their names at run time, which lets code and tests find views,
 * colours and drawables by string.
 */
package com.lormebex.promoter.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows a downloaded drawable with rounded corners, and looks up this app's resources by name.
 */
public final class RoundedImageViewTarget implements DrawableCallback {
    private ImageView imageView;
    private float radius;

    public RoundedImageViewTarget(final ImageView imageView, final float radius) {
        this.imageView = imageView;
        this.radius = radius;
    }

    @Override
    public void onDrawableLoaded(final Drawable drawable) {
        // instanceof is false for null and for drawables that are not BitmapDrawable, so those
        // leave the view unchanged.
        if (drawable instanceof BitmapDrawable) {
            imageView.setImageBitmap(ImageUtils.toRoundedCorners(
                    ((BitmapDrawable) drawable).getBitmap(), radius));
        }
    }

    public static int getIdResId(final Context context, final String name) {
        return getResId(context, name, "id");
    }

    public static int getColorResId(final Context context, final String name) {
        return getResId(context, name, "color");
    }

    public static int getDrawableResId(final Context context, final String name) {
        return getResId(context, name, "drawable");
    }

    /** 0 when this app's package has no resource of that name and type. */
    private static int getResId(final Context context, final String name, final String type) {
        // Looks the name up in this app's package; for example, getIdResId(context, "close_image")
        // gives the id of the view with that name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
