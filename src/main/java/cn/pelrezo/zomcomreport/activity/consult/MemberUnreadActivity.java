/*
 * Shows one member's unread reports, passed in by the caller, and returns a chosen report to the
 * caller through setResult. The report is either an existing one tapped in the list or a new one
 * uploaded from here. initView reads the list and the member from the intent extras. Both a row
 * tap and a successful upload end in backReport, which puts the report under "chooseReport" and
 * finishes. The two result codes tell the caller which of the two cases happened.
 */
package cn.pelrezo.zomcomreport.activity.consult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.activity.upload_report.UploadActivity;
import cn.pelrezo.zomcomreport.adapter.listview.UnreadReportAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberAllReportData;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择成员未解读的报告,或为该成员添加新报告
 */
public class MemberUnreadActivity extends Activity implements AdapterView.OnItemClickListener {

    //返回给ReportReadActivity的结果: 新添加的报告 / 选中已有的报告
    private static final int RESULT_NEW_REPORT = 1001;
    private static final int RESULT_CHOOSE_REPORT = 1002;
    /**
     * Request code for UploadActivity, checked in onActivityResult.
     */
    private static final int REQUEST_ADD_REPORT = 1003;

    private List<MemberAllReportData> unreadList;
    private MemberModelData memberModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_unread);
        initView();
        addEvents();
    }

    @SuppressWarnings("unchecked")
    private void initView() {
        // A missing extra falls back to an empty list, so the adapter still works and the
        // empty_text view shows in place of rows.
        unreadList = (List<MemberAllReportData>) getIntent().getSerializableExtra("unreadList");
        if (unreadList == null) {
            unreadList = new ArrayList<>();
        }
        memberModel = (MemberModelData) getIntent().getSerializableExtra("memberModel");
        TextView memberName = (TextView) findViewById(R.id.unread_member_name);
        // Without a member extra, the title keeps its layout text.
        if (memberModel != null) {
            memberName.setText(memberModel.getName() + "的未解读报告");
        }
        ListView unreadListview = (ListView) findViewById(R.id.unread_report);
        unreadListview.setAdapter(new UnreadReportAdapter(unreadList, this));
        unreadListview.setOnItemClickListener(this);
        unreadListview.setEmptyView(findViewById(R.id.empty_text));
    }

    private void addEvents() {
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position maps directly to an index in unreadList.
        backReport(RESULT_CHOOSE_REPORT, unreadList.get(position));
    }

    /**
     * 为当前成员上传新报告
     */
    public void addReport(View view) {
        Intent intent = new Intent(this, UploadActivity.class);
        // The member is passed on only when it is known; otherwise UploadActivity gets no
        // memberModel extra.
        if (memberModel != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("memberModel", memberModel);
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, REQUEST_ADD_REPORT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //手动上传成功返回1021和chooseReport; 关联报告只返回memberId,不能直接提交解读
        if (requestCode == REQUEST_ADD_REPORT && resultCode == 1021 && data != null) {
            // A result without a report leaves this screen open and returns nothing to the caller.
            MemberAllReportData newReport = (MemberAllReportData) data.getSerializableExtra("chooseReport");
            if (newReport != null) {
                backReport(RESULT_NEW_REPORT, newReport);
            }
        }
    }

    /**
     * Puts the report in a Bundle under "chooseReport", sets the given result code and finishes;
     * the caller reads the same key.
     */
    private void backReport(int resultCode, MemberAllReportData report) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("chooseReport", report);
        intent.putExtras(bundle);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics and push SDK calls are paired with the activity's pause and resume.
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
