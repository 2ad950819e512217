/*
 * Screen where the user records a blood-sugar reading, sees earlier readings and, on a second tab,
 * browses a list of health services. On creation it loads the earlier records. The save action
 * checks the typed value and posts it with the chosen period index and meal type, then puts the
 * returned record at the top of the list. All three network calls go through MyNetWorkRequest,
 * each tagged with its own flag, and requestSuccess switches on that flag to fill monitorList or
 * healthList. The back action returns the latest submitted result to the caller.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import cn.pelrezo.zomcomreport.model.common_class.RegularModel;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.custom.NavView;
import cn.pelrezo.zomcomreport.view.custom.TopChooseView;
import cn.pelrezo.zomcomreport.view.dialog.alter.ChooseDialog;
import cn.pelrezo.zomcomreport.view.dialog.alter.ToastAlertDialog;
import cn.pelrezo.zomcomreport.view.listview.PelrezoListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检测血糖Activity
 */
public class SugarMonitorActivity extends Activity implements
        AdapterView.OnItemClickListener, MyNetWorkRequest.MyNetWorkRewuestListener,
        ChooseDialog.OnButtonClickListener {

    /**
     * Request flags passed to sendMyRequest and read back through getMySelfFlag in requestSuccess;
     * the three values must stay distinct so each response reaches its own branch.
     */
    private final static int GET_SUGAR_MONITOR = 1001;
    private final static int SUBMIT_SUGAR_MONITOR = 1002;
    private final static int GET_HEALTH = 1003;
    private PelrezoListView sugarListview;
    private ListView healthListview;
    private TextView periodTime;
    private TextView checkTime;
    private TextView checkCount;
    private EditText sugarLevel;
    private Button afterButton;
    private Button beforeButton;
    private FrameLayout monitorFrame;
    private InputMethodManager manager;
    private ACProgressFlower dialog;
    private List<MonitorModel> monitorList;
    private List<HealthServerModel> healthList;
    private MonitorAdater monitorAdater;
    private ScrollView scrollView;
    private View noMonitorRecord;
    /**
     * Meal type sent as type_code; the default "1" matches the before-meal state set by
     * beforeMealClick.
     */
    private String typeCode = "1";
    /**
     * Position in peridTimes of the chosen period, kept as a string and sent as type_detail_code;
     * "0" selects the first label until the user picks another.
     */
    private String peridTimeIndex = "0";
    private final static String[] peridTimes = new String[]{"随机",
            "空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前", "夜间"};
    /**
     * Result of the last successful submission; it stays null until one succeeds, and only then
     * does the back action return a result.
     */
    private String currentValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sugar_monitor);
        initView();
        addEvents();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // One spinner is shared by every request: it is shown before each call and cancelled in
        // requestSuccess.
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE).themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        // Touching outside the spinner does not close it, so it stays up until a response cancels
        // it.
        dialog.setCanceledOnTouchOutside(false);
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        sugarListview = (PelrezoListView) findViewById(R.id.sugar_listview);
        sugarLevel = (EditText) findViewById(R.id.sugar_levels);
        periodTime = (TextView) findViewById(R.id.period_time);
        checkTime = (TextView) findViewById(R.id.check_time);
        checkCount = (TextView) findViewById(R.id.check_count);
        beforeButton = (Button) findViewById(R.id.before_meal);
        afterButton = (Button) findViewById(R.id.after_meal);
        monitorFrame = (FrameLayout) findViewById(R.id.monitor_record);

        // Fills in the current time only once, at creation; it is display text and is not sent
        // with the submission.
        checkTime.setText(DateModel.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        healthListview = (ListView) findViewById(R.id.health_listview);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        // Loads the earlier records right away because the record tab is the one shown first.
        getSugarMonitor();
    }

    /**
     * 添加事件
     */
    private void addEvents() {
        NavView navView = (NavView) findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                // Sets result code 1008 with the extra "monitorValue" only after a successful
                // submission; otherwise the screen just finishes without setting a result.
                if (currentValue != null) {
                    Intent intent = new Intent();
                    intent.putExtra("monitorValue", currentValue);
                    setResult(1008, intent);
                }
                finish();
            }

            @Override
            public void rightOnClick() {
                // Checks in order: empty input, then a number outside 0 to 30 (both ends allowed),
                // and submits only if both checks pass.
                if (sugarLevel.getText().length() == 0) {
                    Toast.makeText(SugarMonitorActivity.this, "血糖值不能为空", Toast.LENGTH_SHORT).show();
                } else if (RegularModel.toNumber(sugarLevel.getText()) < 0
                        || RegularModel.toNumber(sugarLevel.getText()) > 30) {
                    Toast.makeText(SugarMonitorActivity.this, "请输入正确的血糖值", Toast.LENGTH_SHORT).show();
                } else {
                    submitSugarMonitor();
                }
            }
        });
        TopChooseView topChooseView = (TopChooseView) findViewById(R.id.top_choose);
        topChooseView.setTopChooseOnClick(new TopChooseView.TopChooseOnClick() {
            @Override
            public void firstOnClick() {
                scrollView.setVisibility(View.VISIBLE);
                healthListview.setVisibility(View.GONE);
                // Fetches only while no response has arrived yet; a GET_SUGAR_MONITOR response
                // sets monitorList even when it reports a failure state, so later tab switches
                // reuse what is there.
                if (monitorList == null) {
                    getSugarMonitor();
                }
            }

            @Override
            public void secondOnClick() {
                scrollView.setVisibility(View.GONE);
                healthListview.setVisibility(View.VISIBLE);
                // The service list is loaded the first time this tab opens and is kept for later
                // switches.
                if (healthList == null) {
                    getHealthServer();
                }
            }

            @Override
            public void thirldOnClick() {
            }
        });
        // Both lists share this activity as their click listener; onItemClick tells them apart by
        // the parent view.
        healthListview.setOnItemClickListener(this);
        sugarListview.setOnItemClickListener(this);
    }

    /**
     * 从服务器获取健康服务列表
     */
    private void getHealthServer() {
        // Query parameters are added by hand to the URL for this GET; s_type is fixed at 2.
        dialog.show();
        StringBuffer urlBuf = new StringBuffer();
        urlBuf.append("http://api.health-app.example/");
        urlBuf.append("DailyMonitor/get_idp_servers");
        urlBuf.append("?appid=YOUR_APP_ID");
        urlBuf.append("&s_type=2");
        MyNetWorkRequest.sendMyRequest(this, urlBuf.toString(), Request.Method.GET, null, null, dialog, GET_HEALTH, this);
    }

    /**
     * 获取老的健康血糖记录
     */
    private void getSugarMonitor() {
        dialog.show();
        StringBuffer urlBuf = new StringBuffer();
        urlBuf.append("https://api.health-app.example/");
        urlBuf.append("DailyMonitor/get_recordes_by_type");
        urlBuf.append("?appid=YOUR_APP_ID");
        // The stored user id goes into the query without encoding; test_type 2 is the same value
        // the submission sends.
        urlBuf.append("&mid="+SharePrefUtil.readUserID());
        urlBuf.append("&test_type=2");
        MyNetWorkRequest.sendMyRequest(this, urlBuf.toString(), Request.Method.GET, null, null, dialog, GET_SUGAR_MONITOR, this);
    }

    /**
     * 提交本次血糖记录到服务器
     */
    private void submitSugarMonitor() {
        dialog.show();
        // For the POST the parameters go in the map, not the URL.
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        params.put("mid", SharePrefUtil.readUserID());
        params.put("test_type", "2");
        // Cuts the text to one digit after the decimal point. For "5.678", indexOf gives 1, cut is
        // 3, and the length 5 is more than 3, so "5.6" is sent. For "5", indexOf gives -1 and cut
        // is 1, so the text is sent as typed; "5.6" is not longer than cut and is also sent
        // unchanged.
        int cut = sugarLevel.getText().toString().indexOf('.') + 2; // 保留一位小数
        if (cut > 1 && sugarLevel.getText().length() > cut) {
            params.put("sugar_value", sugarLevel.getText().toString().substring(0, cut));
        } else {
            params.put("sugar_value", sugarLevel.getText().toString());
        }
        params.put("type_detail_code", peridTimeIndex);
        params.put("type_code", typeCode);
        MyNetWorkRequest.sendMyRequest(this, "https://api.health-app.example/" + "DailyMonitor/do_idp_records", Request.Method.POST, params, null, dialog, SUBMIT_SUGAR_MONITOR, this);
    }

    /**
     * 创建没有监测记录布局
     */
    private void createNoMonitor() {
        // Inflated with no parent, then added to monitorFrame centred; the field keeps it so
        // removeNoNmonitor can take it out later.
        noMonitorRecord = LayoutInflater.from(this)
                .inflate(R.layout.view_no_monitor_record, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        monitorFrame.addView(noMonitorRecord, layoutParams);
    }

    /**
     * 移除没有监测记录布局
     */
    private void removeNoNmonitor() {
        // The null check lets this run safely when no placeholder was added, and clearing the
        // field stops a second removal.
        if (noMonitorRecord != null) {
            monitorFrame.removeView(noMonitorRecord);
            noMonitorRecord = null;
        }
    }

    /**
     * 餐前点击事件
     *
     * @param view
     */
    public void beforeMealClick(View view) {
        // Selects before-meal and swaps the highlight between the two buttons; afterMealClick does
        // the reverse with typeCode "2".
        typeCode = "1";
        beforeButton.setBackgroundResource(R.drawable.save_button);
        beforeButton.setTextColor(Color.WHITE);
        afterButton.setBackgroundResource(R.drawable.background_corner);
        afterButton.setTextColor(getResources().getColor(R.color.main_text_color));
    }

    /**
     * 餐后点击事件
     *
     * @param view
     */
    public void afterMealClick(View view) {
        typeCode = "2";
        afterButton.setBackgroundResource(R.drawable.save_button);
        afterButton.setTextColor(Color.WHITE);
        beforeButton.setBackgroundResource(R.drawable.background_corner);
        beforeButton.setTextColor(getResources().getColor(R.color.main_text_color));
    }

    /**
     * 弹出时间段选择框
     *
     * @param view
     */
    public void showPeridTime(View view) {
        // Offers the peridTimes labels; the position chosen comes back in sureClick.
        ChooseDialog chooseDialog = new ChooseDialog(this, "请选择时段", null, "确定",
                Arrays.asList(peridTimes));
        chooseDialog.show();
        // The other button is hidden after show(), so only the confirm button is left, which is
        // why otherClick is empty.
        chooseDialog.otherButton.setVisibility(View.GONE);
        chooseDialog.setOnButtonClickListener(this);
    }

    @Override
    public void otherClick() {

    }

    @Override
    public void sureClick(int index) {
        // The index indexes peridTimes directly, so the label shown and the index sent always
        // describe the same entry.
        periodTime.setText(peridTimes[index]);
        this.peridTimeIndex = String.valueOf(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only gets touches that no view handled, so pressing on empty space
        // hides the soft keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //如果当前焦点不为null
            if (getCurrentFocus() != null) {
                //如果有windowToken
                if (getCurrentFocus().getWindowToken() != null) {
                    // Both the focus and its window token are checked first because
                    // hideSoftInputFromWindow needs a token.
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any click not from healthListview is treated as a click on sugarListview, whose position
        // indexes monitorList.
        if (parent == healthListview) {
            HealthServerModel model = healthList.get(position);
            Intent intent = new Intent(this, HealthServerDetailActivity.class);
            Bundle bundle = new Bundle();
            // The whole model is passed as a Serializable extra for the detail screen to read.
            bundle.putSerializable("healthModel", model);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            MonitorModel monitorModel = monitorList.get(position);
            // Replaces the "{NAME}{GENDER}" placeholder in the record's message with the saved
            // user name followed by an honorific, chosen by comparing the saved sex with the
            // R.string.man resource.
            String message = monitorModel.getMessage().replace("{NAME}{GENDER}", SharePrefUtil.readUserName() +
                    (SharePrefUtil.readUserSex().equals(getString(R.string.man))
                            ? "先生" : "女士"));
            ToastAlertDialog toastAlertDialog =
                    new ToastAlertDialog(this, R.style.cleardDialog, message, "信息详情");
            toastAlertDialog.show();
            // The layout parameters are changed after show(), once the dialog's window exists.
            WindowManager.LayoutParams lp = toastAlertDialog.getWindow().getAttributes();
            //设置弹窗宽度为屏幕的3/4
            lp.width = DeviceUtil.getDisplayMetric(this).widthPixels / 4 * 3;
            toastAlertDialog.getWindow().setAttributes(lp);
        }
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // Cancels the shared spinner before parsing, whichever request answered.
        dialog.cancel();
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        // The state field comes as text and is parsed to an int; 0 means success in every branch
        // below.
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));
        switch (myNetWorkRequest.getMySelfFlag()) {
            case GET_SUGAR_MONITOR:
                /**
                 * 将服务器返回的老的血糖监测记录表储存到List集合中
                 */
                monitorList = new ArrayList<>();
                if (state == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray(getString(R.string.data));
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // jsonObject is reused for each array element; the response object is not
                        // needed after this.
                        jsonObject = jsonArray.getJSONObject(i);
                        MonitorModel monitorRecord = new MonitorModel(jsonObject);
                        monitorList.add(monitorRecord);
                    }
                    checkCount.setText("近" + String.valueOf(monitorList.size()) + "次血糖记录");
                    monitorAdater = new MonitorAdater(monitorList,this);
                    sugarListview.setAdapter(monitorAdater);
                    // The list height is set again after every adapter change, here and after a
                    // submission.
                    sugarListview.setListviewHeight(monitorAdater);
                } else {
                    createNoMonitor();
                }
                break;
            case SUBMIT_SUGAR_MONITOR:
                if (state == 0) {
                    Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                    // Clears the input so the same value is not submitted twice by mistake.
                    sugarLevel.setText(null);
                    // Removes the empty-record placeholder now that at least one record exists.
                    removeNoNmonitor();
                    jsonObject = jsonObject.getJSONObject(getString(R.string.data));
                    MonitorModel monitorRecord = new MonitorModel(jsonObject);
                    currentValue = monitorRecord.getRes();
                    // Covers a submission made before the record list has loaded.
                    if (monitorList == null) {
                        monitorList = new ArrayList<>();
                    }
                    // Inserted at index 0 so the newest reading appears first and the count text
                    // goes up by one.
                    monitorList.add(0,monitorRecord);
                    checkCount.setText("近" + String.valueOf(monitorList.size()) + "次血糖记录");
                    // Reuses the existing adapter if there is one; otherwise creates one, as when
                    // the earlier load failed or is still pending.
                    if(monitorAdater!=null){
                        monitorAdater.notifyDataSetChanged();
                    }else {
                        monitorAdater = new MonitorAdater(monitorList,this);
                        sugarListview.setAdapter(monitorAdater);
                    }
                    sugarListview.setListviewHeight(monitorAdater);

                }
                break;
            case GET_HEALTH:
                /**
                 * 将服务器返回的健康服务列表储存到List集合中
                 */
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
