/*
 * Lets the user record four blood-lipid readings and shows the list of their past readings. On
 * creation it fetches the stored records, and the send button posts a new reading once all four
 * fields pass validation. Both requests go through MyNetWorkRequest with a distinct flag, and
 * requestSuccess uses that flag to pick the matching branch. The fetch and a successful submit
 * both fill the shared monitorList, with new submissions placed at its head. The newest submitted
 * description is returned to the caller when the user goes back. A top tab switches between the
 * entry form and a placeholder view.
 */
package cn.pelrezo.zomcomreport.activity.find;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.adapter.listview.MonitorAdater;
import cn.pelrezo.zomcomreport.model.JsonModel.find.MonitorModel;
import cn.pelrezo.zomcomreport.model.common_class.DateModel;
import cn.pelrezo.zomcomreport.model.common_class.DeviceUtil;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.RegularModel;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.custom.NavView;
import cn.pelrezo.zomcomreport.view.custom.TopChooseView;
import cn.pelrezo.zomcomreport.view.dialog.alter.ToastAlertDialog;
import cn.pelrezo.zomcomreport.view.listview.PelrezoListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the list's item-click listener and the callback for every network request it
 * starts.
 */
public class BloodFatManagerActivity extends Activity implements
        AdapterView.OnItemClickListener, MyNetWorkRequest.MyNetWorkRewuestListener {
    private InputMethodManager manager;
    private EditText cholesterolEdit;// 总胆固醇
    private EditText triglyceridesEdit;// 甘油三酯
    private EditText hdlEdit;// 高密度
    private EditText ldlEdit;// 低密度
    private TextView checkTime;// 检查时间
    /**
     * Shows how many records monitorList holds, for example "近3次血脂记录".
     */
    private TextView checkCount;
    private FrameLayout monitorFrame;
    /**
     * Empty-list placeholder inside monitorFrame; it is non-null only while attached.
     */
    private View noMonitorRecord;
    /**
     * Inflated on the first tap of the second tab, then reused by switching its visibility.
     */
    private View noHealthServer;
    private FrameLayout contentFrame;
    private ScrollView scrollView;
    private PelrezoListView bloodFatlListview;
    private ACProgressFlower dialog;
    /**
     * The two flags are passed with each request and read back through getMySelfFlag in
     * requestSuccess.
     */
    private static final int GET_BLOOD_FAT_MONITOR = 1001;
    private static final int SUBMIT_BLOOD_FAT_MONITOR = 1002;
    private MonitorAdater monitorAdater;
    /**
     * The adapter is built on this same list, so adding to it and calling notifyDataSetChanged is
     * enough to refresh the rows.
     */
    private List<MonitorModel> monitorList = new ArrayList<MonitorModel>();
    /**
     * Stays null until a submit succeeds, then holds the describe text of the newest record.
     */
    private String currentValue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views by id.
        setContentView(R.layout.activity_blood_fat_manager);
        initView();
        addEvents();
    }

    private void initView() {
        // Both requests show this spinner and hand it to MyNetWorkRequest, and requestSuccess
        // cancels it. Outside touches cannot dismiss it.
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE).fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        cholesterolEdit = (EditText) findViewById(R.id.cholesterol);
        triglyceridesEdit = (EditText) findViewById(R.id.triglycerides);
        hdlEdit = (EditText) findViewById(R.id.hdl_c);
        ldlEdit = (EditText) findViewById(R.id.ldl_c);
        checkTime = (TextView) findViewById(R.id.check_time);
        checkCount = (TextView) findViewById(R.id.check_count);
        monitorFrame = (FrameLayout) findViewById(R.id.monitor_record);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        bloodFatlListview = (PelrezoListView) findViewById(R.id.blood_fat_listview);
        // The check time is fixed when the screen opens and is not included in the submitted body.
        checkTime.setText(DateModel.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        // Must run after the dialog is built, because getBloodFatMonitor shows it.
        getBloodFatMonitor();

    }

    private void addEvents() {
        NavView navView = (NavView) findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                // A result is set only if a submit succeeded on this screen. Otherwise the
                // activity finishes without setting one.
                if(currentValue!=null){
                  Intent intent = new Intent();
                    intent.putExtra("monitorValue",currentValue);
                    setResult(1008,intent);
                }

                finish();
            }

            @Override
            public void rightOnClick() {
                // Each field is checked in order, first for empty and then for a number outside 0
                // to 30 inclusive, and the first failure stops with a toast. For example,
                // cholesterol "5.2" with empty triglycerides shows the triglyceride-empty toast
                // and sends nothing.
                if (cholesterolEdit.getText().length() == 0) {
                    Toast.makeText(BloodFatManagerActivity.this, "总胆固醇不能为空", Toast.LENGTH_SHORT).show();
                } else if (RegularModel.toNumber(cholesterolEdit.getText()) < 0 || RegularModel.toNumber(cholesterolEdit.getText()) > 30) {
                    Toast.makeText(BloodFatManagerActivity.this, "请输入正确的总胆固醇", Toast.LENGTH_SHORT).show();
                } else if (triglyceridesEdit.getText().length() == 0) {
                    Toast.makeText(BloodFatManagerActivity.this, "甘油三酯不能为空", Toast.LENGTH_SHORT).show();
                }else if(RegularModel.toNumber(triglyceridesEdit.getText()) < 0 || RegularModel.toNumber(triglyceridesEdit.getText()) > 30){
                    Toast.makeText(BloodFatManagerActivity.this, "请输入正确的甘油三酯", Toast.LENGTH_SHORT).show();
                } else if (hdlEdit.getText().length() == 0) {
                    Toast.makeText(BloodFatManagerActivity.this, "高密度脂肪蛋白胆固醇不能为空", Toast.LENGTH_SHORT).show();
                }else if(RegularModel.toNumber(hdlEdit.getText()) < 0 || RegularModel.toNumber(hdlEdit.getText()) > 30){
                    Toast.makeText(BloodFatManagerActivity.this, "请输入正确的高密度脂肪蛋白胆固醇", Toast.LENGTH_SHORT).show();
                } else if (ldlEdit.getText().length() == 0) {
                    Toast.makeText(BloodFatManagerActivity.this, "低密度脂肪蛋白胆固醇不能为空", Toast.LENGTH_SHORT).show();
                }else if(RegularModel.toNumber(ldlEdit.getText()) < 0 || RegularModel.toNumber(ldlEdit.getText()) > 30){
                    Toast.makeText(BloodFatManagerActivity.this, "请输入正确的低密度脂肪蛋白胆固醇", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached only when all four fields are non-empty and within range.
                    submitBloodFatMonitor();
                }

            }
        });

        TopChooseView topChooseView = (TopChooseView) findViewById(R.id.top_choose);
        topChooseView.setTopChooseOnClick(new TopChooseView.TopChooseOnClick() {
            @Override
            public void firstOnClick() {
                // Shows the form again and hides the placeholder if it was ever created.
                scrollView.setVisibility(View.VISIBLE);
                if(noHealthServer!=null){
                    noHealthServer.setVisibility(View.GONE);
                }
            }

            @Override
            public void secondOnClick() {
                // Hides the form and shows the placeholder, creating it on first use.
                scrollView.setVisibility(View.GONE);
                cresteNoHealthServer();
            }

            @Override
            public void thirldOnClick() {

            }
        });
        bloodFatlListview.setOnItemClickListener(this);
    }

    // 获取测量记录
    private void getBloodFatMonitor() {
        dialog.show();
        // Fetches this user's records, using the user id from SharePrefUtil and the same test_type
        // that the submit sends.
        String url = "https://api.healthreport.example/DailyMonitor/get_recordes_by_type?appid=YOUR_APP_ID&mid=" + SharePrefUtil.readUserID() + "&test_type=7";
        MyNetWorkRequest.sendMyRequest(BloodFatManagerActivity.this, url, Request.Method.GET, null, null, dialog, GET_BLOOD_FAT_MONITOR, this);
    }

    // 提交血脂监测数据
    private void submitBloodFatMonitor() {
        dialog.show();
        String urlStr = "https://api.healthreport.example/DailyMonitor/do_idp_records";
        // The body carries the raw text of each field, already checked by the send handler.
        Map<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("appid", "YOUR_APP_ID");
        bodyParams.put("mid", SharePrefUtil.readUserID());
        bodyParams.put("test_type", "7");
        bodyParams.put("chol_value", cholesterolEdit.getText().toString());
        bodyParams.put("trig_value", triglyceridesEdit.getText().toString());
        bodyParams.put("hdl_value", hdlEdit.getText().toString());
        bodyParams.put("ldl_value", ldlEdit.getText().toString());
        MyNetWorkRequest.sendMyRequest(BloodFatManagerActivity.this, urlStr, Request.Method.POST, bodyParams, null, dialog, SUBMIT_BLOOD_FAT_MONITOR, this);
    }

    // 没有更多增值服务
    private void cresteNoHealthServer() {
        // Inflating only once keeps repeated tab taps from stacking duplicate views in
        // contentFrame.
        if (noHealthServer == null) {
            noHealthServer = LayoutInflater.from(this).inflate(R.layout.view_no_monitor_record, null);
            ((TextView) noHealthServer.findViewById(R.id.empty_text)).setText("没有更多的增值服务");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centered horizontally only, so it sits at the top of contentFrame.
            params.gravity = Gravity.CENTER_HORIZONTAL;
            contentFrame.addView(noHealthServer, params);
        } else {
            noHealthServer.setVisibility(View.VISIBLE);
        }
    }

    // 测量记录列表为空
    private void createNoMonitor() {
        // Each call adds a new view. removeNoNmonitor removes the one most recently stored.
        noMonitorRecord = LayoutInflater.from(this).inflate(R.layout.view_no_monitor_record, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        monitorFrame.addView(noMonitorRecord, params);
    }

    private void removeNoNmonitor() {
        // Resetting to null makes further calls do nothing until createNoMonitor runs again.
        if (noMonitorRecord != null) {
            monitorFrame.removeView(noMonitorRecord);
            noMonitorRecord = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A tap on an area that does not consume the touch hides the soft keyboard. Only
        // ACTION_DOWN triggers it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into monitorList, because the adapter shows that list in the
        // same order.
        MonitorModel monitorModel = monitorList.get(position);
        // Replaces the "{NAME}{GENDER}" placeholder with the stored name plus 先生 when the stored
        // sex equals R.string.man, and 女士 otherwise. For example, name "Li" with male sex gives
        // "Li先生".
        String message = monitorModel.getMessage().replace("{NAME}{GENDER}", SharePrefUtil.readUserName() + ((SharePrefUtil.readUserSex()).equals(getString(R.string.man)) ? "先生" : "女士"));
        ToastAlertDialog toastAlertDialog = new ToastAlertDialog(this, R.style.cleardDialog, message, "信息详情");
        toastAlertDialog.show();
        WindowManager.LayoutParams lp = toastAlertDialog.getWindow().getAttributes();
        // Sets the width to three quarters of the screen, with integer division first: 1080 / 4 *
        // 3 = 810 px. It is applied after show so it overrides the dialog's window attributes.
        lp.width = DeviceUtil.getDisplayMetric(this).widthPixels / 4 * 3;
        toastAlertDialog.getWindow().setAttributes(lp);
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();

        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        // The status key comes from R.string.state and is parsed as an int. In both branches 0
        // means success.
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));

        switch (myNetWorkRequest.getMySelfFlag()) {
            case GET_BLOOD_FAT_MONITOR: // 获取监测记录
                if (state == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray(getString(R.string.data));
                    // Each element of the data array becomes a MonitorModel appended in server
                    // order.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        MonitorModel monitorRecord = new MonitorModel(jsonObject);
                        monitorList.add(monitorRecord);
                    }
                    checkCount.setText("近" + String.valueOf(monitorList.size()) + "次血脂记录");
                    monitorAdater = new MonitorAdater(monitorList, this);
                    bloodFatlListview.setAdapter(monitorAdater);
                    // The list is re-measured with its adapter after every change, here and after
                    // a submit.
                    bloodFatlListview.setListviewHeight(monitorAdater);
                } else {
                    // A non-zero state is treated as having no records and shows the placeholder.
                    createNoMonitor();
                }
                break;
            case SUBMIT_BLOOD_FAT_MONITOR:
                if (state == 0) {
                    // Clearing the fields keeps the same reading from being sent twice by
                    // accident.
                    cholesterolEdit.setText(null);
                    triglyceridesEdit.setText(null);
                    hdlEdit.setText(null);
                    ldlEdit.setText(null);
                    Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                    // The list is about to hold at least one entry, so the empty placeholder goes
                    // away.
                    removeNoNmonitor();
                    // For a submit, data holds the single saved record, not an array.
                    jsonObject = jsonObject.getJSONObject(getString(R.string.data));
                    MonitorModel monitorRecord = new MonitorModel(jsonObject);
                    // Inserting at index 0 puts the newest reading first in the list and in the
                    // count.
                    monitorList.add(0,monitorRecord);
                    checkCount.setText("近" + String.valueOf(monitorList.size()) + "次血脂记录");
                    currentValue=monitorRecord.getDescribe();
                    // An adapter exists only if an earlier fetch succeeded. Otherwise the first
                    // submitted record creates one.
                    if(monitorAdater!=null){
                        monitorAdater.notifyDataSetChanged();
                    }else{
                        monitorAdater = new MonitorAdater(monitorList, this);
                        bloodFatlListview.setAdapter(monitorAdater);
                    }

                    bloodFatlListview.setListviewHeight(monitorAdater);
                }
                break;
        }
    }
}
