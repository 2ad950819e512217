/*
 * Holds one shared integer request code for callers to compare against.
 */
package cn.pelrezo.zomcomreport.model.common_class;

public class RequestResultModel {

    public static final int REQUEST_ME_FRAGMENT = 1001;

}
