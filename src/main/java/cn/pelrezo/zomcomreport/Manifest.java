/*
 * Holds the name of the app's custom JPush message permission as a string constant.
 */
package cn.pelrezo.zomcomreport;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.pelrezo.zomcomreport.permission.JPUSH_MESSAGE";
    }
}
