/*
 * Lets the user submit height and weight, see past weight records and browse health services, all
 * through MyNetWorkRequest calls that share one progress dialog. Each request carries a flag (1001
 * to 1003) that comes back to requestSuccess, which switches on it to choose how to parse the
 * reply; a "state" of 0 means success, and "data" holds the payload. A top tab bar switches
 * between the record scroll view and the services list, and fetches each data set only while its
 * list is still null. The result of the last successful submission is sent back to the caller with
 * result code 1008 when the left nav button closes the screen.
 */
package cn.pelrezo.zomcomreport.activity.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.adapter.listview.HealthAdapter;
import cn.pelrezo.zomcomreport.adapter.listview.MonitorAdater;
import cn.pelrezo.zomcomreport.model.JsonModel.find.HealthServerModel;
import cn.pelrezo.zomcomreport.model.JsonModel.find.MonitorModel;
import cn.pelrezo.zomcomreport.model.common_class.DateModel;
import cn.pelrezo.zomcomreport.model.common_class.DeviceUtil;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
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
 * Function:体重检测
 */
public class WeightMonitorActivity extends Activity implements AdapterView.OnItemClickListener, MyNetWorkRequest.MyNetWorkRewuestListener {
    /**
     * Placeholder shown in monitorFrame when there are no records; it is null whenever it is not
     * attached, which removeNoNmonitor relies on.
     */
    private View noMonitorRecord;
    private EditText heightEdit, weightEdit;
    private TextView checkTime, checkCount;
    private FrameLayout monitorFrame;
    /**
     * Null until a load or submit reply arrives, and the first tab uses that null to decide
     * whether to fetch; after a submission the newest record is first.
     */
    private List<MonitorModel> monitorList;
    private PelrezoListView weightListview;
    private InputMethodManager manager;
    private List<HealthServerModel> healthList;
    /**
     * These request flags come back through getMySelfFlag, so requestSuccess can tell which call
     * answered.
     */
    private static final int GET_WEIGHT_MONITOR = 1001;
    private static final int SUBMIT_WEIGHT_MONITOR = 1002;
    private static final int GET_HEALTH = 1003;
    /**
     * A single progress dialog is shown before every request and cancelled at the top of
     * requestSuccess.
     */
    private ACProgressFlower dialog;
    private MonitorAdater monitorAdater;
    private ListView healthListview;
    private ScrollView scrollView;
    /**
     * Result text of the most recent successful submission; it stays null if nothing was
     * submitted, and then no result is set on exit.
     */
    private String currentValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_monitor);
        initView();
        addEvents();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Built before getWeightMonitor at the end of initView, which shows it.
        dialog = new ACProgressFlower.Builder(this).
                direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        heightEdit = (EditText) findViewById(R.id.height_edit);
        weightEdit = (EditText) findViewById(R.id.weight_edit);
        checkTime = (TextView) findViewById(R.id.check_time);
        checkCount = (TextView) findViewById(R.id.check_count);
        monitorFrame = (FrameLayout) findViewById(R.id.monitor_record);
        weightListview = (PelrezoListView) findViewById(R.id.weight_listview);
        // Set once when the screen opens and never updated afterwards.
        checkTime.setText(DateModel.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        healthListview = (ListView) findViewById(R.id.health_listview);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        // Records are requested as soon as the views are bound, not when a tab is chosen.
        getWeightMonitor();

    }

    /**
     * 添加添加控件的监听事件
     */
    private void addEvents() {
        NavView navView = (NavView) findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                // A result is set only after a successful submission; otherwise the caller gets
                // the default result.
                if (currentValue != null) {
                    Intent intent = new Intent();
                    intent.putExtra("monitorValue", currentValue);
                    setResult(1008, intent);
                }

                finish();
            }

            @Override
            public void rightOnClick() {
                //判断是否能够提交数据
                if (heightEdit.getText().length() == 0) { //判断身高是否为空
                    Toast.makeText(WeightMonitorActivity.this, "身高不能为空", Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(heightEdit.getText().toString()) < 0 || Integer.parseInt(heightEdit.getText().toString()) > 300) {//判断身高是否在合理范围之内
                    Toast.makeText(WeightMonitorActivity.this, "请输入正确的身高", Toast.LENGTH_SHORT).show();
                } else if (weightEdit.getText().length() == 0) { //体重不能为空
                    Toast.makeText(WeightMonitorActivity.this, "体重不能为空", Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(weightEdit.getText().toString()) < 0 || Integer.parseInt(weightEdit.getText().toString()) > 500) {//判断体重是否在合理范围之内
                    Toast.makeText(WeightMonitorActivity.this, "请输入正确的体重", Toast.LENGTH_SHORT).show();

                } else { //提交数据
                    submitWeightMonitor();
                }
            }
        });

        TopChooseView topChooseView = (TopChooseView) findViewById(R.id.top_choose);
        topChooseView.setTopChooseOnClick(new TopChooseView.TopChooseOnClick() {
            @Override
            public void firstOnClick() {
                // First tab: show the record scroll view, hide the services list, and fetch
                // records only while monitorList is null.
                scrollView.setVisibility(View.VISIBLE);
                healthListview.setVisibility(View.GONE);
                if (monitorList == null) {
                    getWeightMonitor();
                }
            }

            @Override
            public void secondOnClick() {
                // Second tab: show the services list, and fetch services only while healthList is
                // null.
                scrollView.setVisibility(View.GONE);
                healthListview.setVisibility(View.VISIBLE);
                if (healthList == null) {
                    getHealthServer();
                }
            }

            @Override
            public void thirldOnClick() {

            }
        });
        // Both lists share this listener; onItemClick tells them apart by comparing parent.
        healthListview.setOnItemClickListener(this);
        weightListview.setOnItemClickListener(this);
    }

    /**
     * 获取健康服务
     */
    private void getHealthServer() {
        dialog.show();
        // GET with no params or body; the reply is tagged GET_HEALTH.
        MyNetWorkRequest.sendMyRequest(this, "http://api.health-platform.example/DailyMonitor/get_idp_servers?appid=YOUR_APP_ID&s_type=3", Request.Method.GET, null, null, dialog, GET_HEALTH, this);
    }

    /**
     * 获取体重监测记录
     */
    private void getWeightMonitor() {
        dialog.show();
        // The user id from shared preferences goes in as mid; test_type=3 is the same type that
        // submitWeightMonitor posts.
        MyNetWorkRequest.sendMyRequest(this, "https://api.health-platform.example/DailyMonitor/get_recordes_by_type?appid=YOUR_APP_ID&mid=" + SharePrefUtil.readUserID() + "&test_type=3", Request.Method.GET, null, null, dialog, GET_WEIGHT_MONITOR, this);
    }

    /**
     * 提交体重监测
     */
    private void submitWeightMonitor() {
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        params.put("mid", SharePrefUtil.readUserID());
        params.put("test_type", 3 + "");
        // Height and weight are posted as the typed text, already checked by the nav bar's right
        // button.
        params.put("hight_value", heightEdit.getText().toString());
        params.put("weight_value", weightEdit.getText().toString());
        MyNetWorkRequest.sendMyRequest(this, "https://api.health-platform.example/DailyMonitor/do_idp_records", Request.Method.POST, params, null, dialog, SUBMIT_WEIGHT_MONITOR, this);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reaches here only for touches that no view consumed, so a tap on empty space hides the
        // keyboard of the focused field.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //判断输入框中是否还有焦点
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                //隐藏键盘
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
        // The event still goes to super, so default handling continues.
        return super.onTouchEvent(event);
    }

    private void createNoMonitor() {
        // Inflated with no parent, so the layout params set below decide its size and its centred
        // placement.
        noMonitorRecord = LayoutInflater.from(this).inflate(R.layout.view_no_monitor_record, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        monitorFrame.addView(noMonitorRecord, layoutParams);
    }

    private void removeNoNmonitor() {
        // Does nothing when no placeholder is present; clearing the field lets a later
        // createNoMonitor add a new one.
        if (noMonitorRecord != null) {
            monitorFrame.removeView(noMonitorRecord);
            noMonitorRecord = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A health row opens its detail screen with the model in a Bundle; a record row shows its
        // message in a dialog.
        if (parent == healthListview) {
            //弹到详情
            HealthServerModel model = healthList.get(position);
            Intent intent = new Intent(this, HealthServerDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("healthModel", model);
            intent.putExtras(bundle);
            startActivity(intent);

        } else {
            //弹出alert框查看详情
            MonitorModel monitorModel = monitorList.get(position);
            //判断是先生还是女士
            String message = monitorModel.getMessage().replace("{NAME}{GENDER}", SharePrefUtil.readUserName() + (SharePrefUtil.readUserSex().equals(getString(R.string.man)) ? "先生" : "女士"));
            // The message had its "{NAME}{GENDER}" token replaced with the stored user name plus
            // 先生 or 女士, depending on the stored sex.
            ToastAlertDialog toastAlertDialog = new ToastAlertDialog(this, R.style.cleardDialog, message, "信息详情");
            toastAlertDialog.show();
            WindowManager.LayoutParams lp = toastAlertDialog.getWindow().getAttributes();
            // Set after show(), so the window exists; width is three quarters of the screen, e.g.
            // 1080 / 4 * 3 = 810 px (integer division first).
            lp.width = DeviceUtil.getDisplayMetric(this).widthPixels / 4 * 3;
            toastAlertDialog.getWindow().setAttributes(lp);
        }
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        // The state comes as a string and is parsed to an int; every branch below treats 0 as
        // success.
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));
        switch (myNetWorkRequest.getMySelfFlag()) {
            case SUBMIT_WEIGHT_MONITOR:
                // On success the inputs are cleared, the placeholder is removed and the new record
                // is put at the top.
                if (state == 0) {
                    Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                    heightEdit.setText(null);
                    weightEdit.setText(null);
                    removeNoNmonitor();
                    jsonObject = jsonObject.getJSONObject(getString(R.string.data));
                    MonitorModel monitorRecord = new MonitorModel(jsonObject);
                    currentValue = monitorRecord.getRes();
                    if (monitorList == null) {
                        monitorList = new ArrayList<>();
                    }
                    // Index 0 keeps the newest first; with 3 records the header reads "近3次体重记录".
                    monitorList.add(0, monitorRecord);
                    checkCount.setText("近" + String.valueOf(monitorList.size()) + "次体重记录");
                    // The adapter may not exist yet if a submission succeeds before the load
                    // reply, so it is created here in that case.
                    if (monitorAdater != null) {
                        monitorAdater.notifyDataSetChanged();
                    } else {
                        monitorAdater = new MonitorAdater(monitorList, this);
                        weightListview.setAdapter(monitorAdater);
                    }
                    // The list height is recalculated after each change so that every row shows.
                    weightListview.setListviewHeight(monitorAdater);

                }
                break;
            case GET_WEIGHT_MONITOR:
                // The list is replaced even when state is nonzero, so it is no longer null and the
                // first tab will not fetch again.
                monitorList = new ArrayList<>();
                if (state == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray(getString(R.string.data));
                    for (int i = 0; i < jsonArray.size(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        MonitorModel monitorRecord = new MonitorModel(jsonObject);
                        monitorList.add(monitorRecord);
                    }
                    checkCount.setText("近" + String.valueOf(monitorList.size()) + "次体重记录");
                    monitorAdater = new MonitorAdater(monitorList, this);
                    weightListview.setAdapter(monitorAdater);
                    weightListview.setListviewHeight(monitorAdater);

                } else {//表示没有记录
                   // A nonzero state is taken to mean there are no records, and the placeholder is
                   // shown.
                   createNoMonitor();
                }
                break;
            case GET_HEALTH:
                // Made non-null before the state check, so the second tab does not fetch again
                // even after a failed reply.
                healthList = new ArrayList<>();
                if (state == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray(getString(R.string.data));
                    for (int i = 0; i < jsonArray.size(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        HealthServerModel healthServerModel = new HealthServerModel(jsonObject);
                        healthList.add(healthServerModel);
                    }
                    HealthAdapter healthAdapter = new HealthAdapter(healthList, this);
                    healthListview.setAdapter(healthAdapter);

                }
                break;
        }
    }
}
