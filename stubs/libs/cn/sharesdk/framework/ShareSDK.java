/*
 * Stand-in for the ShareSDK sharing SDK (cn.sharesdk.framework), which no registry serves here.
 * Plain stand-in: no sharing platform is set up; init does nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void initSDK(Context context, String appKey) {
    }
}
