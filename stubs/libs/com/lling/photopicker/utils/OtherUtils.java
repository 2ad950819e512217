/*
 * Stand-in for the PhotoPicker library (com.lling.photopicker), which no registry serves here:
 * the screen measures the app uses to size its picture grids.
 */
package com.lling.photopicker.utils;

import android.content.Context;

public class OtherUtils {

    /** Screen width in pixels. */
    public static int getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Converts density-independent pixels to pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
