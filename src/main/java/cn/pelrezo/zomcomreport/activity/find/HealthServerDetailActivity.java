/*
 * Shows one health service, received as a serialized HealthServerModel under "healthModel", and
 * asks the server whether the user has it active. The reply decides what the single button does.
 * Labelled 激活, it activates a free service directly or opens the payment activity for a result;
 * otherwise it opens the service's history. A successful activation, or a payment that returns
 * code 1008 and triggers a fresh detail fetch, switches the screen to its active state through
 * lookHistoryRecord.
 */
package cn.pelrezo.zomcomreport.activity.find;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.find.HealthServerModel;
import cn.pelrezo.zomcomreport.model.common_class.DateModel;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.custom.NavView;
import cn.pelrezo.zomcomreport.wxapi.WXPayEntryActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

public class HealthServerDetailActivity extends Activity implements MyNetWorkRequest.MyNetWorkRewuestListener {

    private Button activateButton;
    private TextView state1Text, state2Text;
    /**
     * Request flags read back in requestSuccess; they share values with BloodMonitorActivity's
     * flags, which is harmless because each activity is its own listener.
     */
    private static final int GET_HEALTH_DETAIL = 1001;
    private static final int ACTIVATE_SERVER = 1002;
    private static final int PAY_REQUEST = 1003;
    private HealthServerModel serverModel;
    private ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_server_detail);
        initView();
        addEvents();
    }

    private void initView() {
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        // The extra must be present, because every later step reads the service name, price and
        // sid from it.
        serverModel = (HealthServerModel) getIntent().getSerializableExtra("healthModel");
        state1Text = (TextView) findViewById(R.id.server_state1);
        state2Text = (TextView) findViewById(R.id.server_state2);
        activateButton = (Button) findViewById(R.id.activate_button);
        TextView serverNameText = (TextView) findViewById(R.id.server_name);
        TextView serverContentText = (TextView) findViewById(R.id.server_content);
        TextView serverPriceText = (TextView) findViewById(R.id.server_price);
        TextView serverFreText = (TextView) findViewById(R.id.server_frequency);
        serverNameText.setText(serverModel.getServerName());
        serverContentText.setText(serverModel.getDescribe());
        // The price text is shown as given, with a yuan sign in front.
        serverPriceText.setText("￥" + serverModel.getPrice());
        serverFreText.setText(serverModel.getFrequencies());
        getHealthServerDetail();
    }

    private void addEvents() {
        NavView navView = (NavView) findViewById(R.id.nav_view);
        navView.setMiddleTitle(serverModel.getServerName() + "服务");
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

    /**
     * Takes a View so it can serve as a click handler; the branch is chosen by the button's
     * current label, which the detail and activation replies set.
     */
    public void activateClick(View view) {
        if (activateButton.getText().equals("激活")) {
            // Only the exact text "0" counts as free, so a price written as "0.00" goes to
            // payment.
            if (serverModel.getPrice().equals("0")) {
                activateServer();
            } else {
                Intent intent = new Intent(this, WXPayEntryActivity.class);
                intent.putExtra("serverFirst", serverModel.getServerName());
                intent.putExtra("serverSecond", "云康智慧健康服务");
                intent.putExtra("serverPrice", serverModel.getPrice());
                intent.putExtra("serverSid", serverModel.getSid());
                // The payment result is handled in onActivityResult under PAY_REQUEST.
                startActivityForResult(intent, PAY_REQUEST);
            }
        } else {
            Intent intent = new Intent(this, HistoricalRecordActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("healthModel", serverModel);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void activateServer() {
        dialog.show();
        String url = "http://api.health-monitor.example/DailyMonitor/activation_idp_servers";
        Map<String, String> postMap = new HashMap<>();
        postMap.put("appid", "YOUR_APP_ID");
        postMap.put("mid", SharePrefUtil.readUserID());
        postMap.put("s_id", serverModel.getSid());
        // The fee sent is the listed price of the service.
        postMap.put("fee", serverModel.getPrice());
        MyNetWorkRequest.sendMyRequest(this, url, Request.Method.POST, postMap, null, dialog, ACTIVATE_SERVER, this);
    }

    //服务详情
    private void getHealthServerDetail() {
        dialog.show();
        // mid and s_id name the user and the service whose status is being asked for.
        String url = "http://api.health-monitor.example/DailyMonitor/servers_details?appid=YOUR_APP_ID&mid=" + SharePrefUtil.readUserID() + "&s_id=" + serverModel.getSid();
        MyNetWorkRequest.sendMyRequest(this, url, Request.Method.GET, null, null, dialog, GET_HEALTH_DETAIL, this);
    }

    //查看历史记录
    private void lookHistoryRecord(String time) {
        activateButton.setText("查看历史记录");
        state1Text.setText("您已开通此服务");
        // end_time is in seconds and is multiplied by 1000 for milliseconds; for example "86400"
        // becomes 86400000.
        state2Text.setText("服务到期时间：" + DateModel.getStringSecondDate(Long.parseLong(time) * 1000));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the payment request with result 1008 triggers a refetch; any other result leaves
        // the button labelled 激活.
        if (requestCode == PAY_REQUEST && resultCode == 1008) {
            getHealthServerDetail();
        }
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));
        // A non-zero state is ignored, so after a failed detail fetch the button keeps its initial
        // visibility.
        if (state == 0) {
            switch (myNetWorkRequest.getMySelfFlag()) {
                case GET_HEALTH_DETAIL:
                    // The button is made visible only once a detail reply succeeds.
                    activateButton.setVisibility(View.VISIBLE);
                    jsonObject = jsonObject.getJSONObject(getString(R.string.data));
                    // A status of "0" means not activated or expired; any other value makes the
                    // code read end_time and switch to the active state.
                    if (jsonObject.getString("status").equals("0")) {
                        state1Text.setText("您还未激活此服务或者服务已经过期");
                        activateButton.setText("激活");
                    } else {
                        String timeString = jsonObject.getString("end_time");
                        lookHistoryRecord(timeString);
                    }
                    break;
                case ACTIVATE_SERVER:
                    jsonObject = jsonObject.getJSONObject(getString(R.string.data));
                    // The activation reply carries the new end_time, so no second detail fetch is
                    // needed.
                    String timeString = jsonObject.getString("end_time");
                    lookHistoryRecord(timeString);
                    break;
            }
        }
    }
}
