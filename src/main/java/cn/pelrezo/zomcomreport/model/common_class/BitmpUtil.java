/*
 * Bitmap helpers built on BitmapFactory. computeSampleSize picks a decode sample from size limits.
 * setScaleImage decodes a file in two passes, first the bounds and then a power-of-two sample, and
 * shrinks the result to fit a box. saveImage writes a JPEG file, and compressImage lowers JPEG
 * quality to fit an upload size. An instance ties setScaleImage to one ImageView and listener:
 * getBitmpFromLocal decodes on a new thread and posts the result to the main thread.
 */
package cn.pelrezo.zomcomreport.model.common_class;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理: 采样、缩放、压缩、保存,以及在子线程中读取本地图片
 */
public class BitmpUtil {
    /**
     * Checked in whole kilobytes by integer division, so output up to 400 KB plus 1023 bytes still
     * passes.
     */
    private static final int MAX_UPLOAD_KB = 400;//上传图片压缩后的上限

    private String localPath;
    private ImageView imageView;
    private int reqWidth;
    private int reqHeight;
    private BitmUtilLocalListener bitmUtilLocalListener;

    public BitmpUtil(String localPath, ImageView imageView, int reqWidth, int reqHeight,
                     BitmUtilLocalListener bitmUtilLocalListener) {
        this.localPath = localPath;
        this.imageView = imageView;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.bitmUtilLocalListener = bitmUtilLocalListener;
    }

    /**
     * 在子线程中读取本地图片,回到主线程后显示到imageView并回调
     */
    public void getBitmpFromLocal() {
        // Bound to the main looper so the ImageView and listener are touched only on the UI
        // thread, while the decode runs on the new thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = setScaleImage(localPath, reqWidth, reqHeight);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        // Called even when decoding failed, with a null bitmap, so listeners must
                        // handle null.
                        if (bitmUtilLocalListener != null) {
                            bitmUtilLocalListener.getBitmpSuccess(bitmap);
                        }
                    }
                });
            }
        }.start();
    }

    public interface BitmUtilLocalListener {
        void getBitmpSuccess(Bitmap bitmap);
    }

    /**
     * 计算采样率: minSideLength为最短边下限(-1不限),maxNumOfPixels为像素上限(-1不限)
     * 结果不超过8时为2的幂,否则为8的倍数
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        // Up to 8, the sample rounds up to a power of two (3 becomes 4, 5 becomes 8). Above 8, it
        // rounds up to a multiple of 8 (9 becomes 16, 17 becomes 24).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // This is the smallest sample that brings the pixel count under the cap, e.g. 4000x3000
        // with 1,000,000 pixels gives ceil(sqrt(12)) = 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // This is the largest sample that keeps both sides at least minSideLength, e.g. 4000x3000
        // with 500 gives min(8, 6) = 6. With no side limit it is 128.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        // When the two limits conflict, the pixel cap wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 以JPEG保存图片,目录不存在时创建
     */
    public static void saveImage(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return;
        }
        File file = new File(path);
        // If the folder cannot be made, FileOutputStream throws an IOException, which is printed,
        // and no file is written.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取本地图片,文件不存在时返回null
     */
    public static Bitmap getDiskBitmap(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 读取本地图片并缩小到width x height以内(保持比例),读取失败返回null
     */
    public static Bitmap setScaleImage(String path, int width, int height) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This pass reads only the dimensions, without allocating pixels. A file that cannot be
        // decoded leaves them non-positive, which the next check turns into null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The sample doubles while the halved image still covers both targets. For 4000x3000 into
        // 500x500 it goes 2, then 4, and stops because 3000/8 = 375 < 500, decoding to about
        // 1000x750.
        while (opts.outWidth / (sampleSize * 2) >= width && opts.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        // This is the exact factor that fits both bounds, e.g. 1000x750 into 500x500 gives
        // min(0.5, 0.667) = 0.5, so 500x375. It never scales up.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale < 1) {
            int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            // createScaledBitmap can hand back the same object, so the source is recycled only
            // when a new bitmap was made.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * 压缩为JPEG字节,质量逐步降低直到不超过MAX_UPLOAD_KB;bitmap为null时返回空数组
     */
    public static byte[] compressImage(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps 90, 80, ..., 10, so at most nine encodes run. At 10 the loop stops even if
        // the bytes are still over the limit.
        while (baos.size() / 1024 > MAX_UPLOAD_KB && quality > 10) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }
}
