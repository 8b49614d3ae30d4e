package com.lormebex.promoter.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.LruCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Stack;

/**
 * 异步加载图像
 * 
 */
public final class ImageLoader {
	/**
	 * True while an ImageLoadThread drains pendingUrls, so getDrawable does not start a second
	 * thread for this loader.
	 */
	boolean loading;
	DrawableCallback callback;
	/**
	 * 内存缓存
	 */
	private static LruCache memoryCache = null;
	/**
	 * 待加载URL列表
	 */
	private Stack pendingUrls = null;
	private String cacheDir = null;

	/**
	 * 构造方法，创建下载缓存目录。
	 */
	public ImageLoader(DrawableCallback callback) {
		// Each loader has its own pending stack, worker flag and callback. The memory cache is
		// static and shared by all loaders.
		this.callback = callback;
		File dir = new File(Constant.PATH_DOWNLOAD_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		cacheDir = dir.toString();
		pendingUrls = new Stack();// 初始化待加载URL列表
	}

	/**
	 * 取得主要方法,取得指定URL的Drawable
	 * 
	 * @param url
	 *            ，下载图片的路径。
	 * @return Drawable对象，如果没有则为null
	 */
	public final Drawable getDrawable(String url) {
		// A null or empty URL returns null without queuing a download.
		if (url == null || "".equals(url))
			return null;

		// 首先尝试从内存中取
		if (memoryCache.get(url) != null) {
			return (Drawable) memoryCache.get(url);
		}

		// 再尝试从硬盘中取
		Drawable drawable = loadFromDisk(url);

		if (drawable != null) {
			return drawable;
		} else {
			// popUrl serves URLs last-in first-out, so the most recent request downloads first.
			pushUrl(url);

			// 如果图片没有下载，那么开辟一个新的线程去下载
			if (!loading) {
				// Set before start so later calls only queue. The worker clears it when the stack
				// runs empty.
				loading = true;
				new ImageLoadThread(this).start();
			}
			return null;
		}
	}

	// 初始化内存缓存
	static {
		// An eighth of the heap in bytes, e.g. 268,435,456 / 8 = 33,554,432 for 256 MB. It is divided
		// before the cast to int, so a heap of 2 GB or more gives no negative limit.
		long maxMemory = Runtime.getRuntime().maxMemory();
		int sizelimit = (int) Math.min(maxMemory / 8, Integer.MAX_VALUE);// 以最大内存的1/8来使用
		memoryCache = new DrawableLruCache(sizelimit);
	}

	/**
	 * 根据url下载Drawable。
	 */
	final Drawable downloadDrawable(String Url) {
		Drawable drawable = null;
		try {
			URL aURL = new URL(Url);
			HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();

			Bitmap bitmap = BitmapFactory.decodeStream(is);
			bitmap = compressBitmap(bitmap);
			is.close();
			// 已用内存达到最大内存的80%时不缓存
			long maxMemory = Runtime.getRuntime().maxMemory();
			long totalSize = Runtime.getRuntime().totalMemory();
			if (totalSize >= maxMemory * 0.8) {
				return null;
			} else {
				drawable = new BitmapDrawable(bitmap);
				// The disk copy is written only after a successful decode. Any exception on the
				// way yields null.
				saveBitmap(Url, bitmap);

				// 放入cache
				memoryCache.put(Url, drawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}

	/**
	 * 按照指定图片大小和质量压缩图片
	 * 
	 * @param bitmap
	 *            ，指定图片
	 * @return Bitmap对象
	 */
	private static Bitmap compressBitmap(Bitmap bitmap) {
		// Re-encodes as JPEG, dropping quality by 10 per pass until the output is at most 100 KB
		// in whole KB or quality 0 is reached. The first loop pass repeats quality 100.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int maxSize = 100;
		// 初始设置质量为100
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// 100K以下的就不用压缩了
		while (out.toByteArray().length / 1024 > maxSize && quality >= 0) {
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			quality -= 10;
		}
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		return BitmapFactory.decodeStream(in, null, null);
	}

	/*
	 * 从硬盘取图片
	 */
	private Drawable loadFromDisk(String url) {
		Drawable drawable = null;
		// 文件名对应于url
		String filename = md5Key(url);
		File file = null;
		if (url.endsWith(".png") || url.endsWith(".PNG")) {
			file = new File(cacheDir, filename + ".png");
		} else if (url.endsWith(".gif") || url.endsWith(".GIF")) {
			file = new File(cacheDir, filename + ".gif");
		} else {
			file = new File(cacheDir, filename + ".jpeg");
		}
		// 如果该目录中存在这个文件，就把它读取出来。
		if (file.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			try {
				// Uses a stricter 95% heap cutoff than downloads. When over it, this returns null
				// and getDrawable queues a fresh download. Disk hits are not put in the memory
				// cache.
				long maxMemory = Runtime.getRuntime().maxMemory();
				long totalSize = Runtime.getRuntime().totalMemory();
				if (totalSize >= maxMemory * 0.95) {
					return null;
				} else {
					drawable = Drawable.createFromPath(file.getPath());
				}
			} catch (Exception e) {

			}
		}
		return drawable;
	}

	/*
	 * @see 读取待下载Url列表
	 */
	final String popUrl() {
		// Locked because getDrawable pushes on the caller's thread while ImageLoadThread pops.
		// Null means the stack is empty; loading is cleared under the same lock, so a URL pushed
		// after that finds it false and starts a new thread.
		synchronized (pendingUrls) {
			if (!pendingUrls.isEmpty()) {
				return (String) pendingUrls.pop();
			} else {
				loading = false;
				return null;
			}
		}
	}

	/*
	 * 添加到待下载列表
	 */
	private void pushUrl(String url) {
		synchronized (pendingUrls) {
			pendingUrls.push(url);
		}
	}

	/**
	 * 将图片保存到SD卡
	 * 
	 * @param fileUrl
	 *            ，要保存的文件路径
	 * @param bitmap
	 *            ，Bitmap对象
	 */
	private void saveBitmap(String fileUrl, Bitmap bitmap) {
		// The suffixes are those loadFromDisk matches. A .png URL is saved as lossless PNG.
		// Anything that is neither .png nor .gif is saved as JPEG at quality 100.
		int cachePictureType = 0;
		if (fileUrl.endsWith(".png") || fileUrl.endsWith(".PNG")) {
			// png就使用.png的方式。
			cachePictureType = 1;
		} else if (fileUrl.endsWith(".gif") || fileUrl.endsWith(".GIF")) {
			cachePictureType = 2;
		}
		FileOutputStream out = null;
		try {
			// 文件名对应于url
			String filename = md5Key(fileUrl);
			File outFile = null;
			switch (cachePictureType) {
			case 1:
				outFile = new File(cacheDir + "/" + filename + ".png");
				out = new FileOutputStream(outFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				break;
			case 0:
				outFile = new File(cacheDir + "/" + filename + ".jpeg");
				out = new FileOutputStream(outFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				break;
			case 2:
				// Bitmap has no GIF encoder: the decoded frame is kept as PNG under the .gif name
				// that loadFromDisk looks for, and it decodes by content.
				outFile = new File(cacheDir + "/" + filename + ".gif");
				out = new FileOutputStream(outFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				break;
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 生成URL的MD5数值,作为存储的文件名
	 * 
	 * @param key
	 *            ，图片的url。
	 * @return String，图片名称。
	 */
	private static String md5Key(String key) {
		MessageDigest mDigest = null;
		try {
			mDigest = MessageDigest.getInstance("MD5");
			mDigest.reset();
			mDigest.update(key.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] md5 = mDigest.digest();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < md5.length; i++) {
			// Pads single-digit bytes so each byte gives two hex characters, e.g. 0x0a becomes
			// "0a".
			if (Integer.toHexString(0xFF & md5[i]).length() == 1)
				sb.append("0").append(
						Integer.toHexString(0xFF & md5[i]));
			else
				sb.append(Integer.toHexString(0xFF & md5[i]));
		}
		// Keeps hex characters 8 through 23 of the 32-character digest, the middle 16, uppercased.
		return sb.substring(8, 16 + 8).toUpperCase(); // 长度为16
	}

	/**
	 * Handler() binds to the looper of the thread that builds the loader, so callbacks run on that
	 * thread.
	 */
	Handler handler = new ImageLoadHandler(this);
}
