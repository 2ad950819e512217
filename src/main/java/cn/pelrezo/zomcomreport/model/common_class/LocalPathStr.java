package cn.pelrezo.zomcomreport.model.common_class;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class LocalPathStr {
    public static final String APP_SAVE_PATH = "/dbg.apk";//app文件保存路径
    public static final String DEFAULTE_REPORT_PATH = "/defaultReport.jpg";//默认图片是否下载的标志
    public static final String SHARE_IMAGE_PATH = "/shareImage.jpg";//二维码图片是否下载的标志

    public static final String USER_PHOTO_PATH = "/userPhoto.jpg";//用户头像是否下载的标志
    public static final String DOCTOR_PHOTO_PATH = "/doctorPhoto.jpg";//医生头像是否下载的标志

    public static final String REPORT_LOCAL_PATH = "/report";//报告文件夹
    public static final String CONSULT_LOCAL_PATH = "/consult";//咨询文件夹

    public static final String REPORT_SCALE_PATH = "/reportScale";//报告文件夹
    public static final String CONSULT_SCALE_PATH = "/consult/Scale";//咨询文件夹



    public static String getSDPath(Context context,String fileName) { // 获取SD卡路径
        //判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment
                .MEDIA_MOUNTED);
        File sdDir;
        if (sdCardExist) {
            //获取跟目录
            sdDir = context.getExternalFilesDir(null);
        }
        else{
            sdDir=context.getFilesDir();
        }
        Log.i("dbgSdcar:",sdDir.getAbsolutePath());
        return sdDir.getAbsolutePath()+fileName;
    }

}
