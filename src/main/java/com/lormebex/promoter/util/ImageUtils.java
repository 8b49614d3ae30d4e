/*
 * Static bitmap helpers: encoding to PNG bytes, decoding raw resources and files, rounding
 * corners, showing network images through ImageLoader, shrinking large files toward a 640-pixel
 * limit, turning photos upright by their EXIF orientation, and re-encoding as JPEG near 100 KB.
 * File decoding either reads the bounds first, takes a sample size from calculateInSampleSize and
 * then decodes, or decodes at full size. The EXIF orientation switch then decides the rotation.
 * The display methods return at once and finish later through ImageLoader's callback.
 */
package com.lormebex.promoter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @description 图片工具方法类
 * 
 */
public final class ImageUtils {

    private static String picturesDir = "/Pictures/Hoolai";
    private static String storageDir = Environment.getExternalStorageDirectory().toString()
            + picturesDir;
    private static String imageDir = storageDir + "/images";

    // 缩放图片长宽最大尺寸
    private static final int maxWidth = 640;
    /**
     * Both limits are 640, so calculateInSampleSize comparing height with maxWidth and width with
     * maxHeight gives the same result as the other pairing.
     */
    private static final int maxHeight = 640;

    /**
     * @param bitmap
     *            bitmap
     * @param autoRecycle
     *            是否回收bitmap
     * @return byte[]
     */
    private static byte[] toPngBytes(Bitmap bitmap, boolean autoRecycle) {
        byte[] ret = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        // Recycling here loses nothing because the encoded bytes are already in bos; with
        // autoRecycle set, the caller must not use the bitmap again.
        if (autoRecycle) {
            bitmap.recycle();
        }
        ret = bos.toByteArray();
        try {
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // ------------- Resource Operator --------------

    private static Bitmap decodeResource(Context ctx, int resource) {
        // RGB_565 stores 2 bytes per pixel and no alpha, so transparent areas of the resource are
        // lost.
        return decodeRawResource(ctx, resource, Bitmap.Config.RGB_565);
    }



    private static BitmapDrawable createResourceDrawable(Context ctx, int resource,
            Bitmap.Config preferredConfig) {
        return new BitmapDrawable(decodeRawResource(ctx, resource, preferredConfig));
    }



    private static Bitmap decodeRawResource(Context ctx, int resource,
            Bitmap.Config preferredConfig) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = preferredConfig;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // The stream is closed after decoding; a failed decode returns null, while an unknown
        // resource id makes openRawResource throw.
        InputStream is = ctx.getResources().openRawResource(resource);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static Bitmap decodeFile(String imgPath) {
        // RGB_565 halves pixel memory: a 640 by 640 image takes 819,200 bytes instead of 1,638,400
        // as ARGB_8888.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A missing file returns null rather than throwing; the stream is closed either way.
        try (FileInputStream is = new FileInputStream(imgPath)) {
            return BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // ------------- Image Operators --------------

    /**
     * Change the corner for a Bitmap
     * 
     * @param bitmap
     *            A bitmap
     * @param pixels
     *            Change how many pixels
     * @return A bitmap
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, float pixels) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The output is ARGB_8888 because the corners must hold alpha; the input bitmap is left as
        // it is.
        Bitmap back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(back);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, w, h);
        RectF rectF = new RectF(rect);
        // Only this colour's full alpha matters; SRC_IN later keeps the bitmap's own colours where
        // this mask is opaque.
        paint.setColor(0xff424242);
        paint.setAntiAlias(true);
        // Clearing to transparent first means pixels outside the rounded rectangle keep alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        // The mode is set after the mask is drawn, so SRC_IN applies only to the bitmap, which
        // ends up clipped to the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return back;
    }

    // ------------- Network Drawable Display --------------

    public static void display(String url, ImageView imageView) {
        // Each call builds its own ImageLoader, so the pending stack and download thread belong to
        // this call, while the memory cache is static and shared. A hit in memory or on disk is
        // shown at once. On a miss, getDrawable returns null and the callback gets the drawable
        // later through the loader's handler, which is bound to this calling thread.
        ImageLoader loader = new ImageLoader(new ImageViewTarget(imageView));
        Drawable drawable = loader.getDrawable(url);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * @param url
     *            url
     * @param imageView
     *            imageView
     * @param placeHolder
     *            placeHolder
     * @param radius
     *            radius
     */
    private static void displayWithPlaceholder(String url, ImageView imageView, int placeHolder,
            float radius) {
        // The placeholder shows until the callback arrives, and stays if the download yields
        // nothing.
        imageView.setImageResource(placeHolder);
        ImageLoader loader = new ImageLoader(new RoundedImageViewTarget(imageView, radius));
        Drawable drawable = loader.getDrawable(url);
        if (drawable != null) {
            // Memory cache entries are BitmapDrawables, so the cast holds for memory hits; a
            // rounded ARGB_8888 copy is shown.
            imageView.setImageBitmap(toRoundedCorners(((BitmapDrawable) drawable).getBitmap(),
                    radius));
        }
    }

    /**
     * @param url
     *            url
     * @param imageView
     *            imageView
     * @param radius
     *            radius
     */
    private static void displayRounded(String url, ImageView imageView, float radius) {
        // Unlike displayWithPlaceholder, whatever the view showed before stays until the callback
        // arrives.
        ImageLoader loader = new ImageLoader(new RoundedImageViewTarget(imageView, radius));
        Drawable drawable = loader.getDrawable(url);
        if (drawable != null) {
            imageView
                    .setImageBitmap(toRoundedCorners(((BitmapDrawable) drawable).getBitmap(), radius));
        }
    }

    // ------------- Bitmap Compressor --------------
    private static Bitmap rotateByExif(Bitmap bitmap, String srcPath) {
        // Without readable EXIF data, or for a flipped or undefined orientation, degree stays 0
        // and the same bitmap object is returned.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(srcPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int degree = 0;
        if (exif != null) {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        }
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // Rotating by 90 or 270 swaps the sides, so 640 by 480 becomes 480 by 640; filtering
            // smooths the resampling.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        }
        return bitmap;
    }

    private static Bitmap decodeSampled(String realUrl, boolean adjustRotation) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, so the
        // sample size is known before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(realUrl, options);
        // For example, 3000 wide by 4000 high gives ratios 5 and 6, so 5; the decoder rounds that
        // down to the power of two 4 and decodes 750 by 1000.
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        // The angle is read from EXIF whether or not adjustRotation is set; only the final
        // rotation depends on it.
        int angle = readExifRotation(realUrl);
        Bitmap bmp = BitmapFactory.decodeFile(realUrl, options);
        if (!adjustRotation) {
            return bmp;
        }
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }
        return bmp;
    }

    /**
     * Decodes the whole file with no sampling, then rotates by EXIF only when adjustRotation is
     * set.
     */
    private static Bitmap decodeWithRotation(String url, boolean adjustRotation) {
        if (!adjustRotation) {
            return decodeFile(url);
        }
        Bitmap bmp = decodeFile(url);
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        }
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }
        return bmp;
    }

    /**
     * Uses the same two-pass sampled decode as decodeSampled, without rotation.
     */
    private static Bitmap decodeSampledFile(String fileUrl) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileUrl, options);
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(fileUrl, options);
    }

    /**
     * Scales by the shorter side only: 1920 wide by 1080 high with mh 640 gives round(1080 / 640)
     * = 2, so 960 by 540. A square takes the first branch, and a shorter side within its limit
     * gives 1.
     */
    private static int calculateSampleSizeByDimension(BitmapFactory.Options options,
            float mw, float mh) {
        // 按较短的一边计算压缩比例
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height <= width && height > mh) {
            inSampleSize = Math.round(height / mh);
        } else if (width < height && width > mw) {
            inSampleSize = Math.round(width / mw);
        }
        return inSampleSize;
    }

    /**
     * Both sides are measured against the 640 limits. Images with both sides at most 640 get 1,
     * and rounding can also give 1 just above that: 700 wide by 650 high gives ratios 1 and 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > maxWidth || width > maxHeight) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) maxWidth);
            final int widthRatio = Math.round((float) width / (float) maxHeight);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio > widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }

    /**
     * 旋转照片
     * 
     * @param degree
     *            旋转的角度
     * @param bitmap
     *            要旋转的照片
     * @return 处理后的照片
     */
    private static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        // A positive degree turns clockwise, and the sides swap for 90 or 270; the angle is
        // printed to standard output.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        System.out.println("angle2=" + degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    /**
     * 压缩图片
     * 
     * @param bitmap
     *            要压缩的图片
     * @return 压缩后的图片
     */
    private static Bitmap compressToJpeg(Bitmap bitmap) {
        // The 100 KB limit only steers JPEG quality: the bytes are decoded back to a Bitmap, whose
        // memory still depends on its pixel size, and any alpha is lost.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        // 图片大小最大为 100k
        int threshold = 100;
        // Sizes are whole kilobytes by integer division: 102,400 bytes give 100 and skip
        // compression, while 103,424 give 101 and are compressed.
        boolean isCompress = os.toByteArray().length / 1024 > threshold;

        // 初始设置质量为100
        int quality = 100;
        // Each pass lowers quality by 10. The first pass repeats quality 100; quality 0 is the last.
        if (isCompress) {
            // 如果图片大于 100 k进行压缩
            while (os.toByteArray().length / 1024 > threshold && quality >= 0) {
                os.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                quality -= 10;
            }
        }
        // 将outputStream转换为inputStream
        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());

        // 得到新的图片
        return BitmapFactory.decodeStream(is, null, null);
    }

    /**
     * 读取图片的ExifInterface 得到图片的旋转角度。
     * 
     * @param filePath
     *            文件路径
     * @return 旋转的角度
     */
    private static int readExifRotation(String filePath) {
        // Maps the EXIF orientation to a clockwise angle; if the constructor throws, or the tag is
        // missing, flipped or undefined, the result is 0.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int degree = 0;
        if (exif != null) {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        }
        return degree;
    }
}
