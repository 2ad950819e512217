/*
 * Fills a new DisplayMetrics from the default display of the context's WindowManager, giving the
 * screen's pixel size and density.
 */
package cn.pelrezo.zomcomreport.model.common_class;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 设备信息
 */
public class DeviceUtil {

    //屏幕尺寸
    public static DisplayMetrics getDisplayMetric(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }
}
