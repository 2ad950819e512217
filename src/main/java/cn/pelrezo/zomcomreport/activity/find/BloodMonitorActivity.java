/*
 * Records blood-pressure and pulse readings, and shows the user's past readings and a list of
 * health services in two switchable tabs. On creation it fetches the user's readings. Replies to
 * every request arrive in requestSuccess, which branches on the flag given to sendMyRequest
 * (GET_BLOOD_RECORD, SUBMIT_BLOOD_MONITOR or GET_HEALTH). The nav bar's right button validates the
 * three inputs before submitting, and a successful submit puts the new record at the front of
 * monitorList, the list the adapter also holds. The service list loads on the first switch to the
 * second tab, and tapping a service opens its detail screen.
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

public class BloodMonitorActivity extends Activity implements MyNetWorkRequest.MyNetWorkRewuestListener, AdapterView.OnItemClickListener {

    private EditText lowPressure, highPressure, heartRate;
    private TextView checkTime, checkCount;
    private PelrezoListView bloodListview;
    private FrameLayout monitorFrame;
    private View noMonitorRecord;
    private InputMethodManager manager;
    private ACProgressFlower dialog;
    /**
     * Flags passed to sendMyRequest and read back through getMySelfFlag in requestSuccess to tell
     * which reply arrived; they only need to differ from each other within this activity.
     */
    private static final int GET_BLOOD_RECORD = 1001;
    private static final int SUBMIT_BLOOD_MONITOR = 1002;
    private static final int GET_HEALTH = 1003;
    private MonitorAdater monitorAdater;
    /**
     * Null until a record fetch replies or a submit succeeds; firstOnClick refetches only while it
     * is null, and the adapter works on this same list, so in-place changes appear after
     * notifyDataSetChanged.
     */
    private List<MonitorModel> monitorList;
    private ListView healthListview;
    /**
     * Null until the GET_HEALTH reply; onItemClick indexes into it by list position.
     */
    private List<HealthServerModel> healthList;
    private ScrollView scrollView;
    /**
     * Result text of the latest successful submit; while it stays null, the back button finishes
     * without setting a result.
     */
    private String currentValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_monitor);
        initView();
        addEvents();
    }

    private void initView() {
        // One progress dialog shared by every request; an outside tap can't dismiss it while a
        // request runs.
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);

        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        bloodListview = (PelrezoListView) findViewById(R.id.blood_listview);
        monitorFrame = (FrameLayout) findViewById(R.id.monitor_record);
        highPressure = (EditText) findViewById(R.id.high_pressure);
        lowPressure = (EditText) findViewById(R.id.low_pressure);
        heartRate = (EditText) findViewById(R.id.heart_rate);
        checkTime = (TextView) findViewById(R.id.check_time);
        checkCount = (TextView) findViewById(R.id.check_count);
        healthListview = (ListView) findViewById(R.id.health_listview);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        // Filled once when the screen opens and not refreshed afterwards.
        checkTime.setText(DateModel.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        // Readings are requested at once because the first tab is the one showing when the screen
        // opens.
        getBloodMonitor();
    }

    //获取血压记录
    private void getBloodMonitor() {
        dialog.show();
        // The user id comes from shared preferences; test_type=1 is the same type value the submit
        // sends.
        String url = "https://api.health-monitor.example/DailyMonitor/get_recordes_by_type?appid=YOUR_APP_ID&mid=" + SharePrefUtil.readUserID() + "&test_type=1";
        // The reply comes back to requestSuccess under GET_BLOOD_RECORD.
        MyNetWorkRequest.sendMyRequest(this, url, Request.Method.GET, null, null, dialog, GET_BLOOD_RECORD, this);
    }

    //提交血压记录
    private void submitBloodMonitor() {
        dialog.show();
        String url = "https://api.health-monitor.example/DailyMonitor/do_idp_records";
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        params.put("mid", SharePrefUtil.readUserID());
        params.put("test_type", "1");
        // Values go out as the raw field text; rightOnClick has already checked that they are
        // present and in range.
        params.put("low_press", lowPressure.getText().toString());
        params.put("high_press", highPressure.getText().toString());
        params.put("pulse", heartRate.getText().toString());
        MyNetWorkRequest.sendMyRequest(this, url, Request.Method.POST, params, null, dialog, SUBMIT_BLOOD_MONITOR, this);
    }

    private void addEvents() {
        NavView navView = (NavView) findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                // The result is set only after a successful submit; the caller gets code 1008 with
                // the extra "monitorValue".
                if (currentValue != null) {
                    Intent intent = new Intent();
                    intent.putExtra("monitorValue", currentValue);
                    setResult(1008, intent);
                }
                finish();
            }

            @Override
            public void rightOnClick() {
                // Checks run in order and stop at the first failure, showing a single toast: low
                // empty, low outside 0–200, high empty, high outside 50–300, high below low, pulse
                // empty, pulse outside 0–200. For example, low 80, high 120 and pulse 70 pass and
                // submit, while low 130 with high 120 stops at the high-below-low check. Equal
                // high and low values pass.
                if (lowPressure.getText().length() == 0) {
                    Toast.makeText(BloodMonitorActivity.this, "舒张压（低压）不能为空", Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(lowPressure.getText().toString()) < 0 || Integer.parseInt(lowPressure.getText().toString()) > 200) {
                    Toast.makeText(BloodMonitorActivity.this, "请输入正确的舒张压（低压）", Toast.LENGTH_SHORT).show();
                } else if (highPressure.getText().length() == 0) {
                    Toast.makeText(BloodMonitorActivity.this, "收缩压（高压）不能为空", Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(highPressure.getText().toString()) < 50 || Integer.parseInt(highPressure.getText().toString()) > 300) {
                    Toast.makeText(BloodMonitorActivity.this, "请输入正确的收缩压（高压）", Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(highPressure.getText().toString()) < Integer.parseInt(lowPressure.getText().toString())) {
                    Toast.makeText(BloodMonitorActivity.this, "舒张压（低压）不能比收缩压（高压）高", Toast.LENGTH_SHORT).show();
                } else if (heartRate.getText().length() == 0) {
                    Toast.makeText(BloodMonitorActivity.this, "脉率（心率）不能为空", Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(heartRate.getText().toString()) < 0 || Integer.parseInt(heartRate.getText().toString()) > 200) {
                    Toast.makeText(BloodMonitorActivity.this, "请输入正确的脉率（心率）", Toast.LENGTH_SHORT).show();
                } else {
                    submitBloodMonitor();
                }
            }
        });
        TopChooseView topChooseView = (TopChooseView) findViewById(R.id.top_choose);
        topChooseView.setTopChooseOnClick(new TopChooseView.TopChooseOnClick() {
            @Override
            public void firstOnClick() {
                scrollView.setVisibility(View.VISIBLE);
                healthListview.setVisibility(View.GONE);
                // Reloads readings only if no fetch or submit has filled the list yet.
                if (monitorList == null) {
                    getBloodMonitor();
                }
            }

            @Override
            public void secondOnClick() {
                scrollView.setVisibility(View.GONE);
                healthListview.setVisibility(View.VISIBLE);
                // The service list is fetched at most once, since the reply sets healthList even
                // when state is non-zero.
                if (healthList == null) {
                    getHealthServer();
                }
            }

            @Override
            public void thirldOnClick() {

            }
        });
        // One listener serves both lists; onItemClick tells them apart by the parent view.
        bloodListview.setOnItemClickListener(this);
        healthListview.setOnItemClickListener(this);
    }

    /**
     * 获取健康服务列表
     */
    private void getHealthServer() {
        dialog.show();
        String url = "http://api.health-monitor.example/DailyMonitor/get_idp_servers?appid=YOUR_APP_ID&s_type=1";
        MyNetWorkRequest.sendMyRequest(this, url, Request.Method.GET, null, null, dialog, GET_HEALTH, this);
    }

    //没有记录时候的界面
    private void createNoMonitor() {
        // Inflated without a parent and added centred in the monitor frame; the reference is kept
        // so that removeNoNmonitor can take it out again.
        noMonitorRecord = LayoutInflater.from(this).inflate(R.layout.view_no_monitor_record, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        monitorFrame.addView(noMonitorRecord, layoutParams);
    }

    //有记录以后 移除没有记录
    private void removeNoNmonitor() {
        // The null check makes repeat calls harmless, and clearing the reference lets
        // createNoMonitor add a fresh view later.
        if (noMonitorRecord != null) {
            monitorFrame.removeView(noMonitorRecord);
            noMonitorRecord = null;
        }
    }

    //收起键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs only for touches that no child view consumed, so a tap on empty screen area hides
        // the soft keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                // HIDE_NOT_ALWAYS leaves a keyboard up if it was shown explicitly rather than
                // implicitly.
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == healthListview) {
            // The position maps straight into the list handed to the adapter.
            HealthServerModel model = healthList.get(position);
            Intent intent = new Intent(this, HealthServerDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("healthModel", model);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            MonitorModel monitorModel = monitorList.get(position);
            String toastContent = monitorModel.getMessage();
            // Only the joined token "{NAME}{GENDER}" is replaced, by the stored user name followed
            // by 先生 when the stored sex equals R.string.man and 女士 otherwise; separate {NAME} or
            // {GENDER} tokens are left as they are.
            toastContent = toastContent.replace("{NAME}{GENDER}", SharePrefUtil.readUserName() + (SharePrefUtil.readUserSex().equals(getString(R.string.man)) ? "先生" : "女士"));
            ToastAlertDialog toastAlertDialog = new ToastAlertDialog(this, R.style.cleardDialog, toastContent, "信息详情");
            toastAlertDialog.show();
            WindowManager.LayoutParams lp = toastAlertDialog.getWindow().getAttributes();
            // Integer division runs first: a 1080 px wide screen gives 1080 / 4 = 270, then 270 *
            // 3 = 810 px.
            lp.width = DeviceUtil.getDisplayMetric(this).widthPixels / 4 * 3; // 宽度
            toastAlertDialog.getWindow().setAttributes(lp);
        }
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // The progress dialog is hidden before the reply is parsed, for every flag.
        dialog.cancel();
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        // state arrives as a string and is parsed; 0 is the success value that every branch tests.
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));
        switch (myNetWorkRequest.getMySelfFlag()) {
            case GET_BLOOD_RECORD:
                // Each fetch replaces the list; a non-zero state leaves it empty and shows the
                // no-record view.
                monitorList = new ArrayList<>();
                if (state == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray(getString(R.string.data));
                    for (int i = 0; i < jsonArray.size(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        MonitorModel monitorModel = new MonitorModel(jsonObject);
                        monitorList.add(monitorModel);
                    }
                    // The heading shows the number of records returned, for example "近5次血压记录" for
                    // five.
                    checkCount.setText("近" + String.valueOf(monitorList.size()) + "次血压记录");
                    monitorAdater = new MonitorAdater(monitorList, this);
                    bloodListview.setAdapter(monitorAdater);
                    bloodListview.setListviewHeight(monitorAdater);
                } else {
                    createNoMonitor();
                }
                break;
            case SUBMIT_BLOOD_MONITOR:
                if (state == 0) {
                    Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                    // Inputs are cleared only on success, so a failed submit keeps what the user
                    // typed.
                    lowPressure.setText(null);
                    highPressure.setText(null);
                    heartRate.setText(null);
                    // Removes the no-record view if an earlier fetch showed it.
                    removeNoNmonitor();
                    jsonObject = jsonObject.getJSONObject(getString(R.string.data));
                    MonitorModel monitorRecord = new MonitorModel(jsonObject);
                    if (monitorList == null) {
                        monitorList = new ArrayList<>();
                    }
                    // Inserting at index 0 keeps the newest record first; the count grows, for
                    // example from 5 to 6.
                    monitorList.add(0, monitorRecord);
                    checkCount.setText("近" + String.valueOf(monitorList.size()) + "次血压记录");
                    currentValue = monitorRecord.getRes();

                    // The adapter exists only if an earlier fetch returned state 0; otherwise it
                    // is created here around the same list.
                    if (monitorAdater != null) {
                        monitorAdater.notifyDataSetChanged();
                    } else {
                        monitorAdater = new MonitorAdater(monitorList, this);
                        bloodListview.setAdapter(monitorAdater);
                    }
                    // The height is set again after every change so that it follows the new item
                    // count.
                    bloodListview.setListviewHeight(monitorAdater);
                }
                break;
            case GET_HEALTH:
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
