/*
 * Shows the history of one health service for the current user. The HealthServerModel passed in
 * the "healthModel" extra supplies the title and the service id, and a GET request fetches that
 * service's records. requestSuccess then either builds a ListView of the records or shows a
 * no-record hint. The list view is created in code only after the response arrives. Tapping a row
 * opens MedicalWebActivity on that record's URL, with the record's name as the title.
 */
package cn.pelrezo.zomcomreport.activity.find;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.activity.webview.MedicalWebActivity;
import cn.pelrezo.zomcomreport.adapter.listview.HistoryRecordAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.find.HealthServerModel;
import cn.pelrezo.zomcomreport.model.JsonModel.find.HistoryRecordModel;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

public class HistoricalRecordActivity extends Activity implements AdapterView.OnItemClickListener, MyNetWorkRequest.MyNetWorkRewuestListener {

    /**
     * Backing list shared with HistoryRecordAdapter; onItemClick indexes it by row position, so
     * rows and entries stay in the same order.
     */
    private List<HistoryRecordModel> historyRecordModels = new ArrayList<HistoryRecordModel>();
    private HealthServerModel serverModel;

    private LinearLayout mainLiner;

    private ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historical_record);
        // initView must run before addEvents because it reads serverModel from the intent, and
        // addEvents uses it for the title; initView also starts the request.
        initView();
        addEvents();
    }

    private void initView() {
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        mainLiner = (LinearLayout) findViewById(R.id.main_liner);

        // The extra is required: getServerName() and getSid() are called on this model right away.
        serverModel = (HealthServerModel) getIntent().getSerializableExtra("healthModel");
        getHistoryServer();

    }

    private void addEvents() {
        NavView navView = (NavView) findViewById(R.id.nav_view);
        navView.setMiddleTitle(serverModel.getServerName() + "记录");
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

    /*-----------------无记录提示--------------------*/
    private void creatNoRecord() {
        // Inflated without a parent, so the layout params passed to addView decide its size: wrap
        // content, centred horizontally.
        View noRecord = LayoutInflater.from(this).inflate(R.layout.view_no_monitor_record, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mainLiner.addView(noRecord, layoutParams);
    }


    private void getHistoryServer() {
        dialog.show();
        // Builds the query from the stored user id and the service's sid; the response comes back
        // to requestSuccess because this activity is the listener.
        MyNetWorkRequest.sendMyRequest(this, "http://api.healthreport.example/DailyMonitor/get_servers_history?appid=YOUR_APP_ID&mid=" + SharePrefUtil.readUserID() + "&s_id=" + serverModel.getSid(), Request.Method.GET, null, null, dialog, 0, this);
    }

    /*---------------------------点击事件--------------------*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only reachable once requestSuccess has attached the list, so position always falls
        // within historyRecordModels.
        HistoryRecordModel historyRecordModel = historyRecordModels.get(position);
        Intent intent = new Intent(this, MedicalWebActivity.class);
        intent.putExtra("url", historyRecordModel.getRecordUrl());
        intent.putExtra("navTitle", historyRecordModel.getRecordName());
        startActivity(intent);
    }


    /*-------------------数据请求回调---------------------------*/
    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        // The state field arrives as a string and is parsed to an int; 0 shows the records and any
        // other value shows the no-record hint. A state of 0 with an empty data array gives an
        // empty list and no hint.
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));
        if (state == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray(getString(R.string.data));
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject recordObject = jsonArray.getJSONObject(i);
                // Each array element is wrapped in its own HistoryRecordModel and appended in
                // server order.
                HistoryRecordModel historyRecordModel = new HistoryRecordModel(this, recordObject);
                historyRecordModels.add(historyRecordModel);
            }
            ListView historyListview = new ListView(this);
            historyListview.setOnItemClickListener(this);
            /*-----设置分线---*/
            historyListview.setDivider(new ColorDrawable(getResources().getColor(R.color.background)));
            historyListview.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.history_record_space));
            // Width fills the parent, and the 1.0 weight gives the list the space left in
            // mainLiner; the top margin reuses the divider height, so the first row is spaced like
            // the gaps between rows.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.history_record_space), 0, 0);
            mainLiner.addView(historyListview, layoutParams);
            HistoryRecordAdapter historyRecordAdapter = new HistoryRecordAdapter(historyRecordModels, this);
            historyListview.setAdapter(historyRecordAdapter);
        } else {
            creatNoRecord();
        }
    }
}
