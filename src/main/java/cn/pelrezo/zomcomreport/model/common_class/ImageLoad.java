/*
 * Loads a remote image into an ImageView in two stages. A worker thread downloads the bytes,
 * decodes a downsampled bitmap sized to a pixel budget and posts it to a Handler; the Handler
 * shows it, reports it to ImageloadListener and saves the scaled copy. A second thread writes the
 * full downloaded bytes to localPath and posts that path, which the Handler passes to
 * TrueImageLoadLisener. A separate static helper loads through Volley's ImageLoader instead. Set
 * the listeners before calling imageLoad, because the Handler reads them only when messages
 * arrive.
 */
package cn.pelrezo.zomcomreport.model.common_class;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import cn.pelrezo.zomcomreport.model.system_class.MyApplication;

import com.android.volley.toolbox.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * manifact中加入android.permission.INTERNET权限
 */
public class ImageLoad {
    private String url;
    private String localPath; //加载原图存储本地地址
    private String scaleLocalPath;//存储本地缩放后地址
    private ImageView imageView;
    private int imageLoadFlag;
    /**
     * Message codes for the Handler: SCALE_IMAGE carries the scaled Bitmap and TRUE_IMAGE carries
     * the path of the saved original.
     */
    private static final int SCALE_IMAGE = 0x101;
    private static final int TRUE_IMAGE = 0x102;
    /**
     * Together these form a pixel budget: their product, not each bound on its own, caps the area
     * of the decoded bitmap.
     */
    private int widthPix;
    private int heightPix;
    /**
     * Drawable resource id shown in the view while the download runs.
     */
    private int res;
    private ImageloadListener imageloadListener;
    private TrueImageLoadLisener trueImageLoadLisener;

    public ImageLoad(ImageView pImageView, String pURL, String pLocalpath, int pImageLoadFlag, int pWidthPix, int pHeightPix, int pRes, String ScaleLocalPath) {
        imageView = pImageView;
        url = pURL;
        localPath = pLocalpath;
        imageLoadFlag = pImageLoadFlag;
        widthPix = pWidthPix;
        heightPix = pHeightPix;
        res = pRes;
        scaleLocalPath = ScaleLocalPath;
    }

    public void setImageloadListener(ImageloadListener pImageloadListener) {
        imageloadListener = pImageloadListener;
    }

    public void setTrueImageLoadLisener(TrueImageLoadLisener trueImageLoadLisener) {
        this.trueImageLoadLisener = trueImageLoadLisener;
    }

    /**
     * Each call builds a new ImageLoader with a new BitmapCache over the application's request
     * queue; the default image shows until the request ends, the failure image shows on error, and
     * the max width and height limit the decoded size.
     */
    public static void volleyImageLoad(ImageView pImageView, String pImageURL, int pDEFAULT_IMAGE, int pFAILE_IMAGE, int pMaxWidth, int pMaxHeight) {
        ImageLoader imageLoader = new ImageLoader(MyApplication.getRequestQueue(), new BitmapCache()); //new BitmapCache():设置一个默认缓存Cache
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(pImageView, pDEFAULT_IMAGE, pFAILE_IMAGE);//当我们想用这个类加载图片时，设置图片默认显示的图片和加载出错显示的图片
        imageLoader.get(pImageURL, imageListener, pMaxWidth, pMaxHeight);//imageLoader.get()的第一个参数为图片地址，第二个参数为我们获取图片的监听器，比如要将图片设置在哪个控件里面
    }

    /**
     * 1.imageView显示默认图片
     * 2.读缩放图片
     * 3.原图存储到本地
     */
    public void imageLoad() {
        // Shows the placeholder first, so the view does not stay blank or keep showing an earlier
        // image during the download.
        if (imageView != null) {
            imageView.setImageResource(res);
        }
        // A null URL stops here with no callback; an empty one reports success with a null bitmap,
        // so the listener still hears back.
        if (url != null) {
            if (url.length() > 0) {
                // Drops the first character of the server path and prefixes the fixed image host.
                // Because url is overwritten with the full address, each instance supports one
                // imageLoad call.
                url = "http://images.example" + url.substring(1);
                // The network read runs off the calling thread, and the result goes back through
                // handler, because Android views may only be changed on the thread that owns them.
                new Thread() {
                    @Override
                    public void run() {
                        Message message = Message.obtain();
                        message.what = SCALE_IMAGE;
                        // getBitmpFromUrl returns null on any failure, and the Handler ignores a
                        // null bitmap, so a failed download leaves the placeholder in place and
                        // triggers no callback.
                        message.obj = getBitmpFromUrl(url);
                        handler.sendMessage(message);
                    }
                }.start();
            } else if (imageloadListener != null) {
                imageloadListener.imageloadSuccess(ImageLoad.this, null);
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that created
     * this ImageLoad; that thread must have a Looper, as the main thread does.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCALE_IMAGE:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        if (imageloadListener != null) {
                            imageloadListener.imageloadSuccess(ImageLoad.this, bitmap);
                        }
                        if (imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        // The scaled bitmap is saved here, on the Handler's thread, after it has
                        // been shown.
                        if (scaleLocalPath != null) {
                            BitmpUtil.saveImage(bitmap, scaleLocalPath);
                        }
                    }
                    break;
                case TRUE_IMAGE:
                    String path = (String) msg.obj;
                    if (path != null) {
                        if (trueImageLoadLisener != null) {
                            trueImageLoadLisener.imageloadSuccess(ImageLoad.this, path);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 从网络路径获取bitmap
     *
     * @param url url
     * @return bitmp
     */
    private Bitmap getBitmpFromUrl(String url) {
        Bitmap bitmp = null;
        URL loadUrl;
        HttpURLConnection httpUrl;
        InputStream in = null;
        try {
            loadUrl = new URL(url);
            httpUrl = (HttpURLConnection) loadUrl.openConnection();
            httpUrl.setConnectTimeout(5000);
            in = httpUrl.getInputStream();

            // Reads the whole response into memory so the data can be rewound and read three
            // times: once for the bounds, once for the scaled decode, and once for the copy of the
            // original file.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(MyFile.getBytesFromInput(in));
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;//true:只读边,不读内容仅仅读取width 和 height
            BitmapFactory.decodeStream(byteArrayInputStream, null, opts);

            // Passes widthPix*heightPix as the maximum pixel count, e.g. 400 by 300 gives 120000,
            // and uses the result as inSampleSize for the real decode.
            int scale = BitmpUtil.computeSampleSize(opts, -1, widthPix * heightPix);
            Log.i("zhugeNetWorkScale", String.valueOf(scale));

            // RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888, and it has
            // no alpha channel.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inSampleSize = scale;
            opts.inJustDecodeBounds = false;
            // With no mark set, reset returns to the start; without it the second decode would
            // read an exhausted stream.
            byteArrayInputStream.reset();
            bitmp = BitmapFactory.decodeStream(byteArrayInputStream, null, opts);
            // Rewound again so that MyThread copies the complete original bytes.
            byteArrayInputStream.reset();
            if (localPath != null) {
                // Writes the original on another thread, so the scaled bitmap returns without
                // waiting for the file write.
                MyThread myThread = new MyThread(byteArrayInputStream, localPath);
                myThread.start();
            }
            httpUrl.disconnect();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e0) {
            e0.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmp;
    }

    public int getImageLoadFlag() {
        return imageLoadFlag;
    }

    public void setImageLoadFlag(int pImageLoadFlag) {
        imageLoadFlag = pImageLoadFlag;
    }

    public interface ImageloadListener {
        void imageloadSuccess(ImageLoad pImageLoad, Bitmap pBitmap);
    }

    public interface TrueImageLoadLisener {
        void imageloadSuccess(ImageLoad imageLoad, String pBitmpPath);
    }

    /**
     * Writes all bytes of the given stream to path, then posts TRUE_IMAGE with that path; the
     * stream here is the in-memory copy, so no network read happens on this thread.
     */
    class MyThread extends Thread {
        private InputStream inputStream;
        private String path;

        public MyThread(InputStream pInputStream, String pPath) {
            inputStream = pInputStream;
            path = pPath;
        }

        @Override
        public void run() {
            super.run();
            MyFile.fileWriteToLocal(path, MyFile.getBytesFromInput(inputStream));
            Message message = Message.obtain();
            message.what = TRUE_IMAGE;
            message.obj = path;
            handler.sendMessage(message);
        }
    }
}
