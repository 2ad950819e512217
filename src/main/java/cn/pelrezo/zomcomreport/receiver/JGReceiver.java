/*
 * Handles JPush broadcasts by branching on the intent action. Registration and connection-change
 * actions do nothing, while custom messages and received notifications are only printed. Tapping a
 * notification parses the JSON string in EXTRA_EXTRA and opens one of three detail screens chosen
 * by its "key1" field. For example, {"key1":"baogao","key2":"17"} opens ReportDetailActivity with
 * reportId "17".
 */
package cn.pelrezo.zomcomreport.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.activity.consult.ConsultDetailActivity;
import cn.pelrezo.zomcomreport.activity.message.MessageDetailActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.ReportDetailActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 自定义接收器
 */
public class JGReceiver extends BroadcastReceiver {
    /**
     * Log tag for the action trace written on every broadcast.
     */
    private static final String TAG = "jiguangTage";
    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once here and used only by the custom-message branch; the opened-notification
        // branch reads the extras again.
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction());
        //注册id 返回
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        }
        //收到自定义消息
        else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        }
        //通知
        else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            System.out.println("收到了通知");
        }
        //点击通知
        else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            System.out.println("用户点击打开了通知");

            //打开自定义的Activity
            Bundle openedExtras = intent.getExtras();
            String payloadJson = openedExtras.getString(JPushInterface.EXTRA_EXTRA);
            // Only a non-empty payload string starts an activity; an empty extra string opens
            // nothing.
            if(payloadJson.length() > 0 ){
                JSONObject payload = JSON.parseObject(payloadJson);
                // Re-serializes the parsed object, so the log shows what fastjson actually read.
                Log.i("jiguangJsonobject",payload.toJSONString());
                // key1 picks the target screen, and key2 or key3 carries the id that screen needs.
                String key = payload.getString("key1");
                if (key != null) {
                    if (key.equals("baogao")) {
                        Intent screenIntent = new Intent(context, ReportDetailActivity.class);
                        screenIntent.putExtra("reportId", payload.getString("key2"));
                        // A BroadcastReceiver context is not an Activity, so Android requires
                        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
                        screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(screenIntent);
                    } else if (key.equals("zixun")) {
                        Intent screenIntent = new Intent(context, ConsultDetailActivity.class);
                        // The consult screen reads its id under "qid", not "reportId".
                        screenIntent.putExtra("qid", payload.getString("key2"));
                        screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(screenIntent);
                    } else {
                        // Any key1 other than the two known values falls through to the message
                        // screen, using key3 instead of key2.
                        Intent screenIntent = new Intent(context, MessageDetailActivity.class);
                        screenIntent.putExtra("mes_id", payload.getString("key3"));
                        screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(screenIntent);
                    }
                } else {

                    // A payload with no key1 behaves like an unknown key1 and opens the message
                    // screen with key3.
                    Intent screenIntent = new Intent(context, MessageDetailActivity.class);
                    screenIntent.putExtra("mes_id", payload.getString("key3"));
                    screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(screenIntent);
                }
            }
        }
        //连接状态变化
        else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {

        }

    }
}
