/*
 * Checks for a newer app version and installs it. checkUpdate first reads the APK at the save
 * path: if its versionCode is above the installed one it offers to install it, otherwise it asks
 * the server for the latest version, and requestSuccess shows an update prompt when the server's
 * version is higher. Accepting starts a background thread that downloads the APK to the save path
 * and posts to a main-thread Handler, which installs the file when the stream ends. Installation
 * goes ahead only when the APK's package name and signatures match the running app's; a file that
 * does not match is deleted.
 */
package cn.pelrezo.zomcomreport.model.system_class;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.common_class.MyFile;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Registered as the listener of the version request in checkUpdate, so the server reply arrives in
 * requestSuccess.
 */
public class Update implements MyNetWorkRequest.MyNetWorkRewuestListener {

    /* 下载中*/
    private static final int DOWNLOAD = 1;
    /* 下载结束*/
    private static final int DOWNLOAD_FINISH = 2;
    /* 下载保存路径*/
    private String mSavePath;
    /* 记录进度条数量*/
    private int progress;
    /* 是否取消更新*/
    private boolean cancelUpdate = false;
    /**
     * Used for dialogs, the package manager and starting the installer, so it must be able to show
     * dialogs, such as an Activity.
     */
    private Context mContext;
    /* 更新进度条*/
    private ProgressBar mProgress;
    private Dialog mDownloadDialog;

    HashMap<String, String> mHashMap;
    private String mXmlPath;
    /**
     * appInfo and updateCotent come from the server reply for the update prompt; localInfo is the
     * versionName of the saved APK for the install prompt.
     */
    private String appInfo;
    private String updateCotent;
    private String localInfo;

    //下载APK路径
    private static final String appPath = "http://downloads.example/app/v1.0/dbg.apk";
    private static final int CONNECT_FAILED = 0;
    private static final int CONNECT_SUCCESS = 1;

    /**
     * savePath is the full path of the APK file itself, not a directory: it is opened as a File,
     * written by the download and read as a package archive.
     */
    public Update(Context context, String savePath) {
        this.mContext = context;
        this.mSavePath = savePath;
    }

    /* 外部接口,检查更新*/
    public void checkUpdate() {
        // Example: a saved APK with versionCode 12 and an installed app at 10 gives the install
        // dialog with no network call; a saved APK at 10, or one that cannot be parsed (getApkInfo
        // gives 0), falls through to the server check.
        if (MyFile.fileIsExists(mSavePath)) {
            if (getApkInfo(mSavePath) > getVersionCode(mContext)) {
                showInstallDialog();
            } else {
                //访问是否有新版本
                MyNetWorkRequest.sendMyRequest(mContext, "http://api.report-service.example/Index/getVersion?appid=dbg_ios_app", Request.Method.GET, null, null, null, 0, this);
            }
        } else {
            //访问是否有新版本
            MyNetWorkRequest.sendMyRequest(mContext, "http://api.report-service.example/Index/getVersion?appid=dbg_ios_app", Request.Method.GET, null, null, null, 0, this);
        }


    }

    /*
    * 获取当前程序的版本号
    */
    private int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails, so any server version above 0 would then count as
        // newer.
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().
                    getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 显示软件更新对话框
     */
    private void showNoticeDialog() {
        //构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("检测到新版本，是否更新？");
        //更新
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //开始下载
                Toast.makeText(mContext, "开始下载应用....", Toast.LENGTH_SHORT).show();
                // The dialog closes before the download starts, and the download itself runs on a
                // separate thread.
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        //稍后更新
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The custom view's two text fields are filled only when the server sent non-null values;
        // otherwise they keep the layout's text.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.view_udate_dialog, null);
        TextView updateInfo = (TextView) v.findViewById(R.id.app_info);
        TextView update = (TextView) v.findViewById(R.id.update_content);

        if (appInfo != null) {
            updateInfo.setText("版本信息: " + appInfo);
        }
        if (updateCotent != null) {
            update.setText("更新内容: " + updateCotent);
        }

        builder.setView(v);
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * 显示软件安装对话框
     */
    private void showInstallDialog() {
        //构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("您已下载了新版本，是否安装");
        //安装
        builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                installApk();
            }
        });
        //稍后安装
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // localInfo is set by getApkInfo during checkUpdate, so this shows the saved APK's
        // versionName.
        if (localInfo != null) {
            builder.setMessage("新版本: " + localInfo);
        }
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * 开始下载软件
     */
    private void showDownloadDialog() {

        // Shows no dialog; it only starts the download thread.
        downloadApk();
    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        // Each call starts a new thread writing to the same save path.
        new downloadApkThread().start();
    }

    /**
     * 下载文件线程
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                //判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    URL url = new URL(appPath);
                    //创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    //获取文件大小
                    int length = conn.getContentLength();
                    //创建输入流
                    InputStream is = conn.getInputStream();
                    // FileOutputStream replaces any file already at the save path, including an
                    // older saved APK.
                    File apkFile = new File(mSavePath);
                    FileOutputStream fos = new FileOutputStream(apkFile);

                    int count = 0;
                    //缓存
                    byte buf[] = new byte[1024];
                    //写入到文件中
                    do {
                        // read returns -1 at end of stream, so numread <= 0 marks completion and
                        // DOWNLOAD_FINISH is posted for the Handler to install on its thread.
                        int numread = is.read(buf);
                        count += numread;
                        if (numread <= 0) {
                            //下载完成
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        //写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);//点击取消就停止下载.
                    // Reached both at end of stream and when cancelUpdate ends the loop after a
                    // chunk; only the end-of-stream path has posted DOWNLOAD_FINISH, so a
                    // cancelled download is never installed.
                    fos.close();
                    is.close();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过handler更新进度条，下载完成后安装
     */
    private Handler mHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread constructing Update, so Update
        // has to be created on the main thread for installApk to run there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    //设置进度条
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    //安装文件
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 安装apk
     */
    private void installApk() {
        // Returns silently when no file is at the save path.
        File apkfile = new File(mSavePath);
        if (!apkfile.exists()) {
            return;
        }
        //安装包须与当前应用包名及签名一致
        if (!hasSameSigner(apkfile.getPath())) {
            apkfile.delete();
            return;
        }
        //通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    //比较安装包与当前应用的包名及签名
    private boolean hasSameSigner(String path) {
        // Fails when the archive cannot be parsed, carries no signatures, or names another
        // package; otherwise the signature arrays must be equal element by element and in the same
        // order.
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //获得文件版本信息
    private int getApkInfo(String path) {
        PackageManager pm = mContext.getPackageManager();
        // An unparsable file leaves versionCode at 0 and localInfo unchanged; a parsable one also
        // sets localInfo as a side effect.
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        int versionCode = 0;
        if (info != null) {
            versionCode = info.versionCode;
            localInfo = info.versionName;
        }
        return versionCode;
    }

    /**
     * Expects JSON with an object under the key from R.string.data holding version as a numeric
     * string plus version_info and update_content; a non-numeric version makes parseInt throw.
     */
    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        //数据解析
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        jsonObject = jsonObject.getJSONObject(mContext.getString(R.string.data));
        int serviceCode = Integer.parseInt(jsonObject.getString("version"));
        appInfo = jsonObject.getString("version_info");
        updateCotent = jsonObject.getString("update_content");
        //---------------------------------
        //获取当前版本号 versionCode
        int currentCode = getVersionCode(mContext);
        //---------------------------------
        Log.i("updateCode", "serviceCode" + serviceCode + "currentCode" + currentCode);
        // Example: a server version of "15" with the installed app at 14 shows the notice dialog,
        // while an equal or lower version shows nothing.
        if (serviceCode > currentCode) {
            //显示提示对话框
            showNoticeDialog();
        }
    }
}
