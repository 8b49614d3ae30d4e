/*
 * Pairs a URL with its loaded drawable so ImageLoadThread can send them to ImageLoadHandler, and
 * also offers static screen measurements. Width, height and density come from the default
 * display's metrics. Status bar height is the top of the window's visible frame, and title bar
 * height is the content view's top minus that.
 */
package com.lormebex.promoter.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * 图片加载结果
 */
public class ImageResult {
	/**
	 * 图片的URL
	 */
	public String url;
	/**
	 * 返回的资源
	 */
	public Drawable drawable;
	private ImageLoader loader;

	ImageResult(ImageLoader loader) {
		this.loader = loader;
	}

	public ImageResult() {

	}

	/**
	 * 获得屏幕的宽度
	 * 
	 * @param context
	 *            上下文
	 * @return 屏幕的宽度
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获得屏幕的高度
	 * 
	 * @param context
	 * @return 屏幕的高度
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	private static int getStatusBarHeight(Window w) {
		Rect frame = new Rect();
		w.getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	private static int getTitleBarHeight(Window w) {
		// For example, a content view top of 123 and a visible frame top of 48 give a title bar of
		// 75 pixels.
		int viewTop = w.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		Rect frame = new Rect();
		w.getDecorView().getWindowVisibleDisplayFrame(frame);
		return viewTop - frame.top;
	}

	private static float getScreenDensity(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}
}
