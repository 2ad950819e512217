/*
 * Collects who was examined, the exam date and the exam institution for report images passed in
 * the launching intent under "reportList", then uploads them and returns the created report to the
 * caller. The examinee id `mid` starts from the intent's "memberModel" or, without it, from the
 * stored login user. It can then be replaced by picking a member from the local member table
 * through ChooseDialog, or by creating a new member in the add-member dialog. Both network calls
 * go through MyNetWorkRequest with this activity as listener, and requestSuccess tells them apart
 * by the ADD_MEMBER or SUBMIT_REPORT flag. A successful submit finishes the activity with result
 * code 1021 and a serialized MemberAllReportData.
 */
package cn.pelrezo.zomcomreport.activity.upload_report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.adapter.listview.RelationAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberAllReportData;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.view.button.BaseButton;
import cn.pelrezo.zomcomreport.view.custom.NavView;
import cn.pelrezo.zomcomreport.view.dialog.alter.ChooseDialog;
import cn.pelrezo.zomcomreport.view.dialog.date_time.MyDatePickerDialog;
import cn.pelrezo.zomcomreport.view.layout.TouchRelativ;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoEditActivity extends Activity implements MyNetWorkRequest.MyNetWorkRewuestListener, ChooseDialog.OnButtonClickListener {

    private TextView userName;           //选择的报告体检人
    private TextView time;               //体检时间
    private EditText hospitalName;       //体检机构
    private DbHelper dbHelper;           //数据库
    /**
     * Members loaded from DbHelper; its order is the order of names shown in ChooseDialog, so the
     * index passed to sureClick is a position in this list.
     */
    private List<MemberModelData> memberModelDataList; //列表数据

    private static final int REQUEST_REPORT_READ = 1001;

    /**
     * Member id sent as "mid" with the report; initView, sureClick and a successful add-member
     * reply each overwrite it, so the latest choice wins.
     */
    private String mid;
    private String userSex;
    /**
     * Sex for the member being added; set to R.string.man in initView and switched by the two sex
     * buttons. It is not reset when the add dialog is reopened, so a second new member starts with
     * the previous choice.
     */
    private String addMemberSex;

    private String userNameStr;
    private String userBirth;

    private TextView addMemberBirthText;
    private TextView addMemberRelationTex;
    private EditText addMemberNameText;
    private EditText addMemberMobileText;
    private EditText addMemberCardText;

    /**
     * Progress spinner shown before each request; it is handed to sendMyRequest and cancelled in
     * requestSuccess.
     */
    private ACProgressFlower dialog;

    private int currentIndex;

    /**
     * Flags passed to sendMyRequest and read back through getMySelfFlag in requestSuccess to pick
     * the matching branch.
     */
    private static final int ADD_MEMBER = 1002;
    private static final int SUBMIT_REPORT = 1003;

    /**
     * The open add-member dialog, or null; it is nulled after closing so requestSuccess cancels it
     * at most once.
     */
    private AlertDialog addDialog;

    private InputMethodManager manager;

    /**
     * Member passed in from the previous screen; when non-null the examinee is fixed and showName
     * does nothing.
     */
    private MemberModelData currentModel;

    private TextView userReport; //报告类型

    private FrameLayout mainFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_edit);

        initView();

        addEvents();
    }

    private void initView() {
        manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        // Tapping outside cannot dismiss the spinner while a request is running.
        dialog.setCanceledOnTouchOutside(false);
        dbHelper = new DbHelper(this, 1);
        // Null arguments to queryMemberTable; the result is reloaded after a member is added so
        // the next picker includes it.
        memberModelDataList = dbHelper.queryMemberTable(null, null);
        currentModel = (MemberModelData) this.getIntent().getSerializableExtra("memberModel"); //跳过来的活动
        userName = (TextView) this.findViewById(R.id.name);
        time = (TextView) this.findViewById(R.id.time);
        addMemberSex = getString(R.string.man);
        userReport = (TextView) findViewById(R.id.report_type);
        hospitalName = (EditText) findViewById(R.id.hospital_name);
        mainFrame = (FrameLayout) findViewById(R.id.main_frame);
        // With no member in the intent the logged-in user is the default examinee; otherwise the
        // passed member's id and name are used.
        if (currentModel == null) { //第一次进入
            mid = SharePrefUtil.readUserID();
            userName.setText(SharePrefUtil.readUserName());
        } else {                  //通过存档跳回此页面
            mid = currentModel.getId();
            userName.setText(currentModel.getName());
        }
    }

    private void addEvents() {
        NavView navView = (NavView) this.findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                InfoEditActivity.this.finish();
            }

            @Override
            public void rightOnClick() {

            }
        });
    }

    /**
     * 提交报告
     */
    public void submitAction() {
        // Image list received from the launching screen; it is sent alongside the form fields in
        // the same request.
        ArrayList<String> stringList = this.getIntent().getStringArrayListExtra("reportList");
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        params.put("mid", mid);
        params.put("upload_from", this.getResources().getString(R.string.android));
        params.put("tj_hospital", hospitalName.getText().toString());
        // The date is the text shown in the field, written by showDateDialog as year-month-day
        // with no zero padding.
        params.put("tj_date", time.getText().toString());
        dialog.show();
        MyNetWorkRequest.sendMyRequest(this, "https://api.healthreport.example/Report/do_upload_report", Request.Method.POST, params, stringList, dialog, SUBMIT_REPORT, this);
    }

    /**
     * 显示使用人弹出窗
     */
    public void showName(View view) {
        // The picker is rebuilt on each call from the current member list, so members added since
        // the last call appear.
        if (currentModel == null) {
            List<String> stringList = new ArrayList<>();
            // Names are added in list order so the chosen index maps straight back in sureClick.
            for (int i = 0; i < memberModelDataList.size(); i++) {
                MemberModelData memberModelData = memberModelDataList.get(i);
                stringList.add(memberModelData.getName());
            }
            ChooseDialog chooseDialog = new ChooseDialog(this, "请选择成员", "新增成员", "确定", stringList);
            chooseDialog.show();
            chooseDialog.setOnButtonClickListener(this);
        }
    }

    private void showAddMemberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A fresh dialog is built on every call, and the field references below are rebound to its
        // views, so addMember and requestSuccess read the dialog that is currently open.
        this.addDialog = builder.create();
        View outerView = LayoutInflater.from(this).inflate(R.layout.view_add_member, null);
        addDialog.setView(outerView);
        addDialog.show();
        addMemberNameText = (EditText) outerView.findViewById(R.id.member_name);
        addMemberBirthText = (TextView) outerView.findViewById(R.id.member_birthday);
        addMemberRelationTex = (TextView) outerView.findViewById(R.id.member_relation);
        addMemberMobileText = (EditText) outerView.findViewById(R.id.member_mobile);
        addMemberCardText = (EditText) outerView.findViewById(R.id.member_card);
        //生日弹出器
        TouchRelativ chooseBirthday = (TouchRelativ) outerView.findViewById(R.id.choose_birthday);
        chooseBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(addMemberBirthText);
            }
        });
        //关系弹出器
        TouchRelativ relation = (TouchRelativ) outerView.findViewById(R.id.relation_relative);
        relation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRelationDialog();
            }
        });

        final BaseButton womanButton = (BaseButton) outerView.findViewById(R.id.sex_woman_button);
        final BaseButton manButton = (BaseButton) outerView.findViewById(R.id.sex_man_button);
        BaseButton closeButton = (BaseButton) outerView.findViewById(R.id.close_button);
        BaseButton saveButton = (BaseButton) outerView.findViewById(R.id.save_button);
        //性别选择
        manButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manButton.setBackgroundResource(R.drawable.save_button);
                womanButton.setBackgroundResource(R.drawable.info_edit_bordder);
                addMemberSex = InfoEditActivity.this.getString(R.string.man);
            }
        });

        womanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                womanButton.setBackgroundResource(R.drawable.save_button);
                manButton.setBackgroundResource(R.drawable.info_edit_bordder);
                addMemberSex = InfoEditActivity.this.getString(R.string.woman);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.cancel();
                addDialog = null;
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order and the first empty one shows a toast and stops.
                // addMember runs only when all five have text, and a field holding only spaces
                // still passes.
                if (addMemberNameText.getText().length() == 0)
                    Toast.makeText(InfoEditActivity.this, "会员名称不能为空", Toast.LENGTH_SHORT).show();
                else if (addMemberBirthText.getText().length() == 0)
                    Toast.makeText(InfoEditActivity.this, "会员生日不能为空", Toast.LENGTH_SHORT).show();
                else if (addMemberRelationTex.getText().length() == 0)
                    Toast.makeText(InfoEditActivity.this, "会员关系不能为空", Toast.LENGTH_SHORT).show();
                else if (addMemberMobileText.getText().length() == 0)
                    Toast.makeText(InfoEditActivity.this, "会员手机号不能为空", Toast.LENGTH_SHORT).show();
                else if (addMemberCardText.getText().length() == 0)
                    Toast.makeText(InfoEditActivity.this, "会员证件号不能为空", Toast.LENGTH_SHORT).show();
                else {//添加
                    addMember();
                }
            }
        });
    }

    //添加成员
    public void addMember() {
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        // The new member is registered under the logged-in user id, not under the current `mid`,
        // which may already be a family member.
        params.put("mid", SharePrefUtil.readUserID());
        params.put("name", addMemberNameText.getText().toString());
        params.put("sex", addMemberSex);
        params.put("birthday", addMemberBirthText.getText().toString());
        params.put("relationship", addMemberRelationTex.getText().toString());
        params.put("mobile", addMemberMobileText.getText().toString());
        params.put("id_card", addMemberCardText.getText().toString());
        dialog.show();
        // No files go with this request; the ADD_MEMBER flag routes the reply to its branch in
        // requestSuccess.
        MyNetWorkRequest.sendMyRequest(this, "https://api.healthreport.example/Member/add_family_member", Request.Method.POST, params, null, dialog, ADD_MEMBER, this);
    }

    //保存
    public void save(View view) {
        // Date is checked before institution, so with both empty only the date message shows. The
        // report is written locally only after the upload succeeds.
        if (time.getText().length() == 0)
            Toast.makeText(this, "体检时间不能为空", Toast.LENGTH_SHORT).show();
        else if (hospitalName.getText().length() == 0)
            Toast.makeText(this, "体检机构名称不能为空", Toast.LENGTH_SHORT).show();
        else {
            submitAction(); //先提交，完成后保存
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 1021 for request code REQUEST_REPORT_READ is forwarded. The same code
        // is passed up and this screen closes, so the screen above also sees 1021.
        if (requestCode == REQUEST_REPORT_READ && resultCode == 1021) { //传递成功
            this.setResult(1021); //向上级主执昂进行传值，即建立档案通知
            this.finish();
        }
    }

    public void showType(View view) {
    }

    public void showTime(View view) {
        showDateDialog(time);
    }

    private void showDateDialog(final TextView textView) {
        // The picker opens on the current day.
        Calendar cal = Calendar.getInstance();
        MyDatePickerDialog dialog = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based, hence the +1: picking month index 0, day 9
                // writes year-1-9.
                textView.setText(year + "-" + (month + 1) + "-" + day);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle("请选择日期");
        dialog.show();
    }

    private void showRelationDialog() {
        ListView relationListview = new ListView(this);
        // The adapter and the click handler use the same array, so the clicked position selects
        // the label that was shown.
        final String[] relationArr = this.getResources().getStringArray(R.array.relationArr);
        RelationAdapter relationAdapter = new RelationAdapter(relationArr, this);
        relationListview.setAdapter(relationAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        dialog.setView(relationListview);
        dialog.show();
        relationListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addMemberRelationTex.setText(relationArr[position]);
                dialog.cancel();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so a press on empty
        // space hides the keyboard of the focused view. The window-token check avoids calling
        // hideSoftInputFromWindow with no focused window.
        if (event.getAction() == MotionEvent.ACTION_DOWN) { //触摸屏幕外执行隐藏键盘动作
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null)
                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void otherClick() { //新增成员点击 弹出窗口
        showAddMemberDialog();
    }

    @Override
    public void sureClick(int index) { //已有成员点击 赋值
        // Index is a position in memberModelDataList, which matches the name order built in
        // showName.
        MemberModelData modelData = memberModelDataList.get(index);
        mid = modelData.getId();
        userNameStr = modelData.getName();
        userSex = modelData.getSex();
        userBirth = modelData.getBirthday();
        userName.setText(modelData.getName());
        dialog.cancel();
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();
        // Both branches read from the object stored under the key in R.string.data, so that object
        // must exist in every successful reply.
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        jsonObject = jsonObject.getJSONObject(InfoEditActivity.this.getString(R.string.data));
        switch (myNetWorkRequest.getMySelfFlag()) {

            // The server id "m_id" becomes the examinee. The member is stored in the local table
            // with the dialog's values, and the list is reloaded so later pickers show it.
            case ADD_MEMBER: { //每次提交后都会新生成一个member，并保存，再将此member赋予mid，作为此报告的体检者
                mid = jsonObject.getString("m_id");
                userNameStr = addMemberNameText.getText().toString();
                userSex = addMemberSex;
                userBirth = addMemberBirthText.getText().toString();
                MemberModelData newModel = new MemberModelData();
                newModel.setSex(addMemberSex);
                newModel.setName(userNameStr);
                newModel.setRelationship(addMemberRelationTex.getText().toString());
                newModel.setId(mid);
                newModel.setBirthday(userBirth);
                dbHelper.insertMemberTable(newModel);
                memberModelDataList = dbHelper.queryMemberTable(null, null); //重新读取数据库

                userName.setText(newModel.getName());
                Toast.makeText(this, "添加成员成功", Toast.LENGTH_SHORT).show();
                // Guarded because the close button may already have dismissed and nulled the
                // dialog before the reply arrived.
                if (addDialog != null) {
                    addDialog.cancel();
                    addDialog = null;
                }
                break;
            }

            // The caller receives "memberId" plus a "chooseReport" built from the server's "rid"
            // and the values shown on screen, not values echoed by the server.
            case SUBMIT_REPORT: { //提交成功 向上发送消息
                Toast.makeText(this, "报告保存成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("memberId", mid);
                MemberAllReportData memberAllReportData = new MemberAllReportData();
                memberAllReportData.setId(jsonObject.getString("rid"));
                memberAllReportData.setName(userName.getText().toString());
                memberAllReportData.setTj_date(time.getText().toString());
                memberAllReportData.setTj_hospital(hospitalName.getText().toString());
                memberAllReportData.setMember_id(mid);
                Bundle bundle = new Bundle();
                bundle.putSerializable("chooseReport", memberAllReportData);
                intent.putExtras(bundle);
                // 1021 is the success code this screen also forwards in onActivityResult.
                this.setResult(1021, intent);
                this.finish();
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics and push libraries are paused and resumed in step with the activity
        // lifecycle.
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
