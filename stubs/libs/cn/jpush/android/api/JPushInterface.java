/*
 * Stand-in for the JPush push service SDK (cn.jpush.android.api), which no registry serves
 * here. Plain stand-in: no push connection is made. It holds the broadcast actions and extra
 * keys the app's receiver reads (the SDK's own strings), and its calls only record: whether
 * init ran, and the alias and tags last set.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    /** Text of a custom message. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** JSON object of a notification's extras (the app reads key1/key2/key3). */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** True once init has run. */
    public static volatile boolean initialized;
    /** Alias last given to setAliasAndTags (the user's phone number), or null. */
    public static volatile String alias;
    /** Tags last given to setAliasAndTags, or null. */
    public static volatile Set<String> tags;

    public static void init(Context context) {
        initialized = true;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags;
    }
}
