/*
 * Called with each downloaded image; the drawable is null when the download gave no image.
 */
package com.lormebex.promoter.util;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
	public void onDrawableLoaded(Drawable drawable);
}
