/*
 * Displays one message's title, date and body. When the intent carries no mes_id, the three texts
 * come straight from its extras. Otherwise the message is fetched from the server for the stored
 * user, and requestSuccess fills the views from the response. In both cases the navigation bar's
 * left button closes the screen.
 */
package cn.pelrezo.zomcomreport.activity.message;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.common_class.DateModel;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

public class MessageDetailActivity extends Activity implements MyNetWorkRequest.MyNetWorkRewuestListener {
    private ACProgressFlower dialog;
    private TextView messageTitle;
    private TextView messageDate;
    private TextView messageContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        initView();
        addEventes();
    }

    private void initView() {
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        messageTitle = (TextView) findViewById(R.id.message_title);
        messageDate = (TextView) findViewById(R.id.message_date);
        messageContent = (TextView) findViewById(R.id.message_content);
        // without a message id the content comes with the intent, otherwise it is loaded
        if (getIntent().getStringExtra("mes_id") == null) {
            messageTitle.setText(getIntent().getStringExtra("messageTitle"));
            messageDate.setText(getIntent().getStringExtra("messageDate"));
            messageContent.setText(getIntent().getStringExtra("messageContent"));
        } else {
            dialog.show();
            // The user is identified by the stored user ID and the message by the mes_id extra.
            // Only this one request is sent, so flag 0 needs no dispatch.
            MyNetWorkRequest.sendMyRequest(this, "http://api.report.example/"
                                + "Message/get_message_details?appid=YOUR_APP_ID&mid="
                                + SharePrefUtil.readUserID()
                                + "&mes_id="
                                + getIntent().getStringExtra("mes_id"),
                        Request.Method.GET, null, null, dialog, 0, this);
        }
    }

    private void addEventes() {
        NavView navView = (NavView) findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                finish();
            }

            @Override
            public void rightOnClick() {

            }
        });
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        // The message fields sit under the key named by the data string resource.
        jsonObject = jsonObject.getJSONObject(getString(R.string.data));
        messageTitle.setText(jsonObject.getString("message_title"));
        // update_date arrives as a numeric string of seconds and is turned into milliseconds for
        // DateModel, so "90" becomes 90000. A non-numeric value makes parseLong throw
        // NumberFormatException.
        messageDate.setText(DateModel.getStringDate(Long.parseLong(jsonObject.getString("update_date"))
                * 1000));
        messageContent.setText(jsonObject.getString("message"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the analytics and push SDK sessions in step with the activity's pause and resume.
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }
}
