/*
 * Body-fat screen: on start it loads the user's past records of test type 6 into a list, and the
 * user can type a new percentage and submit it. Both requests call back into requestSuccess, which
 * tells them apart by the flag given to sendMyRequest. A successful submit puts the new record at
 * the top of the list and stores its result in currentValue. Leaving by the nav bar's left button
 * hands that value back to the caller with result code 1008. A top tab bar switches between the
 * record form and a hint panel, and tapping a record opens its message in a dialog.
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

public class PhysicalManagerActivity extends Activity implements AdapterView.OnItemClickListener, MyNetWorkRequest.MyNetWorkRewuestListener {
    /**
     * Flags sent with each request and read back through getMySelfFlag() in requestSuccess; they
     * only need to differ.
     */
    private final static int GET_PHYSICAL_MONITOR = 1001;
    private final static int SUBMIT_PHYSICAL_MONITOR = 1002;
    private EditText physicalEdit;
    private TextView checkCount, checkTime;
    private ScrollView scrollView;
    private FrameLayout monitorFrame, contentFrame;

    private InputMethodManager manager;

    /**
     * Used by both adapter set-ups and by onItemClick. The adapter holds this same list, so
     * notifyDataSetChanged after an insert shows the new row, and list positions match indices.
     */
    private List<MonitorModel> monitorList = new ArrayList<MonitorModel>();
    /**
     * Both placeholders stay null until first needed; noMonitorRecord is set back to null when it
     * is removed.
     */
    private View noMonitorRecord, noHealthServer;

    private PelrezoListView physicalListview;
    private MonitorAdater monitorAdater;

    /**
     * Null until a submit succeeds, so the caller only gets result 1008 when a new value was saved
     * on this screen.
     */
    private String currentValue;

    private ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_manager);
        initView();
        addEvents();
    }

    private void initView() {
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        physicalEdit = (EditText) findViewById(R.id.physical);
        checkTime = (TextView) findViewById(R.id.check_time);
        checkCount = (TextView) findViewById(R.id.check_count);
        monitorFrame = (FrameLayout) findViewById(R.id.monitor_record);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        physicalListview = (PelrezoListView) findViewById(R.id.weight_listview);

        // Shows the time the screen opened; it is not updated afterwards and is not sent with the
        // submit.
        checkTime.setText(DateModel.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

        getPhysicalMonitor();
    }

    private void addEvents() {
        NavView navView = (NavView) findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                // Without a saved value no result is set, so the caller's onActivityResult does
                // not see 1008 and keeps its display.
                if (currentValue != null) {
                    Intent intent = new Intent();
                    intent.putExtra("monitorValue", currentValue);
                    setResult(1008, intent);
                }
                finish();
            }

            @Override
            public void rightOnClick() {
                // Input must be non-empty and parse to an integer from 0 to 100 inclusive: "25" is
                // submitted, and "150" shows the error toast.
                if (physicalEdit.getText().length() == 0) {
                    Toast.makeText(PhysicalManagerActivity.this, "体脂率不能为空", Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(physicalEdit.getText().toString()) >= 0 && Integer.parseInt(physicalEdit.getText().toString()) <= 100) {
                    submitPhysicaltMonitor();
                } else {
                    Toast.makeText(PhysicalManagerActivity.this, "请输入正确的体脂率", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TopChooseView topChooseView = (TopChooseView) findViewById(R.id.top_choose);
        topChooseView.setTopChooseOnClick(new TopChooseView.TopChooseOnClick() {
            @Override
            public void firstOnClick() {
                scrollView.setVisibility(View.VISIBLE);
                // The hint exists only after the second tab has been chosen once, hence the null
                // check.
                if (noHealthServer != null) {
                    noHealthServer.setVisibility(View.GONE);
                }
            }

            @Override
            public void secondOnClick() {
                scrollView.setVisibility(View.GONE);
                // The form is hidden, and the hint is created or shown again in the content frame.
                cresteNoHealthServer();
            }

            @Override
            public void thirldOnClick() {

            }
        });
        physicalListview.setOnItemClickListener(this);
    }


    private void getPhysicalMonitor() {
        dialog.show();
        // Fetches the record list for test type 6; the reply is handled under
        // GET_PHYSICAL_MONITOR.
        MyNetWorkRequest.sendMyRequest(this, "https://api.healthreport.example/DailyMonitor/get_recordes_by_type?appid=YOUR_APP_ID&mid=" + SharePrefUtil.readUserID() + "&test_type=6", Request.Method.GET, null, null, dialog, GET_PHYSICAL_MONITOR, this);
    }

    /*------------------提交体脂率数据------------------*/
    private void submitPhysicaltMonitor() {
        dialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", "YOUR_APP_ID");
        params.put("mid", SharePrefUtil.readUserID());
        params.put("test_type", "6");
        // The value is sent as typed; rightOnClick range-checks it before calling here.
        params.put("body_fat_value", physicalEdit.getText().toString());
        MyNetWorkRequest.sendMyRequest(this, "https://api.healthreport.example/DailyMonitor/do_idp_records", Request.Method.POST, params, null, dialog, SUBMIT_PHYSICAL_MONITOR, this);
    }

    /*--------------生成无增值服务提示--------*/
    private void cresteNoHealthServer() {
        // Inflated and added only once; later calls just make the same view visible again, so
        // repeated tab taps don't stack copies.
        if (noHealthServer == null) {
            noHealthServer = LayoutInflater.from(this).inflate(R.layout.view_no_monitor_record, null);
            TextView emptyText = (TextView) noHealthServer.findViewById(R.id.empty_text);
            emptyText.setText("没有更多的增值服务");
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            contentFrame.addView(noHealthServer, layoutParams);
        } else {
            noHealthServer.setVisibility(View.VISIBLE);
        }
    }

     /*-----------------生成无测量数据提示--------------------*/

    private void createNoMonitor() {
        // Adds a new hint on each call. It is called only when loading records returns a non-zero
        // state, and removeNoNmonitor takes the hint away again.
        noMonitorRecord = LayoutInflater.from(this).inflate(R.layout.view_no_monitor_record, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        monitorFrame.addView(noMonitorRecord, layoutParams);
    }

    /*---------------移除无测量数据----------------------*/
    private void removeNoNmonitor() {
        // The null check makes this a no-op when no hint is shown; clearing the field means a
        // second call does nothing.
        if (noMonitorRecord != null) {
            monitorFrame.removeView(noMonitorRecord);
            noMonitorRecord = null;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {  //把操作放在用户点击的时候
            View v = getCurrentFocus();          //得到当前页面的焦点,ps:有输入框的页面焦点一般会被输入框占据
            if (v != null && v.getWindowToken() != null) {
                manager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);    //隐藏软键盘
            }
        }
        return super.onTouchEvent(event);
    }


    /*------------------列表点击事件----------------------*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MonitorModel monitorModel = monitorList.get(position);
        // The "{NAME}{GENDER}" placeholder becomes the stored user name plus "先生" when the stored
        // sex equals R.string.man, and "女士" otherwise; for a male user named A the text reads
        // "A先生".
        String message = monitorModel.getMessage().replace("{NAME}{GENDER}", SharePrefUtil.readUserName() + (SharePrefUtil.readUserSex().equals(getString(R.string.man)) ? "先生" : "女士"));
        ToastAlertDialog toastAlertDialog = new ToastAlertDialog(this, R.style.cleardDialog, message, "信息详情");
        toastAlertDialog.show();
        // Window attributes are changed after show(). The width divides before multiplying, so a
        // 1080-pixel screen gives 1080/4*3 = 810, and 1081 also gives 810.
        WindowManager.LayoutParams lp = toastAlertDialog.getWindow().getAttributes();
        //设置dialog宽度 为全屏的4分之3
        lp.width = DeviceUtil.getDisplayMetric(this).widthPixels / 4 * 3;
        toastAlertDialog.getWindow().setAttributes(lp);
    }

    /*--------------网络请求回调---------------------*/
    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));
        MonitorModel monitorRecord;
        // The response is parsed before the switch, so both requests share the state check; a flag
        // not listed falls to default and is ignored.
        switch (myNetWorkRequest.getMySelfFlag()) {
            case GET_PHYSICAL_MONITOR:
                if (state == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray(getString(R.string.data));
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // Each element overwrites jsonObject; the array was already taken out of
                        // the parsed response, so the loop still walks every record.
                        jsonObject = jsonArray.getJSONObject(i);
                        monitorRecord = new MonitorModel(jsonObject);
                        monitorList.add(monitorRecord);
                    }
                    // Shows how many records are loaded, e.g. 5 records give "近5次体脂率记录".
                    checkCount.setText("近" + String.valueOf(monitorList.size()) + "次体脂率记录");
                    monitorAdater = new MonitorAdater(monitorList, this);
                    physicalListview.setAdapter(monitorAdater);
                    // Called after setAdapter here and again after each successful submit, always
                    // with the adapter holding the current list.
                    physicalListview.setListviewHeight(monitorAdater);
                } else {
                    createNoMonitor();
                }
                break;
            case SUBMIT_PHYSICAL_MONITOR:
                // A non-zero submit state leaves the list, the input and currentValue unchanged.
                if (state == 0) {
                    Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                    // The list now has at least one record, so any empty hint is removed and the
                    // input is cleared for the next value.
                    removeNoNmonitor();
                    physicalEdit.setText(null);
                    // The submit response's data holds the stored record; inserting it at index 0
                    // puts the newest record first.
                    jsonObject = jsonObject.getJSONObject(getString(R.string.data));
                    monitorRecord = new MonitorModel(jsonObject);
                    monitorList.add(0, monitorRecord);
                    checkCount.setText("近" + String.valueOf(monitorList.size()) + "次体脂率记录");
                    // Kept for leftOnClick to return to MonitorActivity.
                    currentValue = monitorRecord.getRes();
                    // The adapter is still null if loading records returned a non-zero state, so
                    // the first submit creates it here.
                    if (monitorAdater != null) {
                        monitorAdater.notifyDataSetChanged();
                    } else {
                        monitorAdater = new MonitorAdater(monitorList, this);
                        physicalListview.setAdapter(monitorAdater);
                    }
                    physicalListview.setListviewHeight(monitorAdater);
                }
                break;
            default:
                break;
        }
    }

}
