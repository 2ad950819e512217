package cn.pelrezo.zomcomreport.activity.consult;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.activity.family_member.AddMemberActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.ReportDetailActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.UploadActivity;
import cn.pelrezo.zomcomreport.adapter.listview.UnreadAdapter;
import cn.pelrezo.zomcomreport.adapter.listview.UnreadReportAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MeberAllReport;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberAllReportData;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.view.button.BaseButton;
import cn.pelrezo.zomcomreport.view.custom.MeItemView;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportReadActivity extends Activity implements MyNetWorkRequest.MyNetWorkRewuestListener {
    private MeItemView reportItem,userItem;

    /**
     * 当前选中的member和memberAllReportData,在选中相同成员中切换报告用到
     */
    private MemberModelData currentMember;
    private MemberAllReportData memberAllReportData;

    /**
     * 数据库帮助类实例
     */
    private DbHelper dbHelper;

    private List<MemberModelData> memberModelList;//本地的所有成员
    private List<MemberAllReportData> reportDataList;//选定成员的所有报告


    private ACProgressFlower dialog;
    private MeberAllReport meberAllReport;
    private List<List<MemberAllReportData>> unReadList=new ArrayList<List<MemberAllReportData>>();

    private static final int ADD_MEMBER = 1001;
    private static final int UNREAD_REPORT = 1002;
    private static final int GET_UNREAD_REPORT = 1003;
    private static final int SUBMIT_REPORT = 1004;
    private static final int SUBMIT_SUCCESS = 1005;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_read);
        initView();
        addEvents();
    }

    private void initView() {
        userItem = (MeItemView) findViewById(R.id.user);
        reportItem = (MeItemView) findViewById(R.id.report);

        dbHelper = new DbHelper(ReportReadActivity.this, 1);
        reportDataList=new ArrayList<MemberAllReportData>();
        memberModelList = dbHelper.queryMemberTable(null, null);

        dialog=new ACProgressFlower.Builder(ReportReadActivity.this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        //设置点击外部不能取消
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
        MyNetWorkRequest.sendMyRequest(ReportReadActivity.this,"http://api.report.example/Report/get_my_reports?appid=YOUR_APP_ID&mid="+ SharePrefUtil.readUserID()+"&if_readed=0",Request.Method.GET,null,null,dialog,GET_UNREAD_REPORT,ReportReadActivity.this);
    }

    private void addEvents() {
        NavView navView = (NavView)findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                finish();
            }

            @Override
            public void rightOnClick() {
                submitClick();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            //选择或者添加成员
            case ADD_MEMBER:
                if(resultCode==ADD_MEMBER+1){
                    //重新获取本地memberModelList
                    memberModelList= dbHelper.queryMemberTable(null,null);
                    currentMember =(MemberModelData) data.getSerializableExtra("memberModel");
                    setMemberView();
                    memberAllReportData =null;
                    userItem.getTextView().setText(currentMember.getName());
                    reportItem.getTextView().setText("请选择");
                }
                break;
            //选择报告
            case UNREAD_REPORT:
                if(resultCode==UNREAD_REPORT-1) {
                    memberAllReportData=(MemberAllReportData) data.getSerializableExtra("chooseReport");
                    meberAllReport.getData().add(memberAllReportData);
                    reportDataList.add(memberAllReportData);
                    reportItem.getTextView().setText(memberAllReportData.getName()+"体检报告"+memberAllReportData.getTj_date());
                }else if(resultCode==UNREAD_REPORT){
                    memberAllReportData=(MemberAllReportData) data.getSerializableExtra("chooseReport");
                    reportItem.getTextView().setText(memberAllReportData.getName()+"体检报告"+memberAllReportData.getTj_date());
                }
                break;
            case SUBMIT_SUCCESS:
                for (MemberAllReportData reportData:reportDataList) {
                    if(memberAllReportData.getId().equals(reportData.getId())){
                        reportDataList.remove(reportData);
                        meberAllReport.getData().remove(reportData);
                        memberAllReportData=null;
                        reportItem.getTextView().setText("请选择");
                        break;
                    }
                }
                break;
        }
    }

    public void userClick(View view){
        final Dialog alertDialog=new Dialog(this,R.style.cleardDialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.view_unread_member,null);
        BaseButton addBt = (BaseButton) inflate.findViewById(R.id.add_member);
        addBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent=new Intent(ReportReadActivity.this,AddMemberActivity.class);
                    startActivityForResult(intent, ADD_MEMBER);
                    alertDialog.cancel();
            }
        });

        BaseButton cancleBt = (BaseButton) inflate.findViewById(R.id.cancle);
        cancleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    alertDialog.cancel();
            }
        });

        ListView memberList = (ListView) inflate.findViewById(R.id.unread_listview);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if(currentMember!=null && memberModelList.get(position).getId().equals(currentMember.getId())){
                        alertDialog.cancel();
                        return;
                    }else {
                        memberAllReportData=null;
                        reportItem.getTextView().setText("请选择");
                        currentMember =memberModelList.get(position);
                        setMemberView();
                        alertDialog.cancel();
                    }
            }
        });
        UnreadAdapter unread=new UnreadAdapter(memberModelList,this);
        memberList.setAdapter(unread);

        alertDialog.setContentView(inflate);
        Window window=alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottomToUpstyle);
        alertDialog.show();
    }

    /**
     * 设置账户下报告
     */
    private void setMemberView(){
        reportDataList.clear();
        if(meberAllReport!=null){
            for (MemberAllReportData data:meberAllReport.getData()) {
                if(currentMember.getId().equals(data.getMember_id())){
                    reportDataList.add(data);
                }
            }
        }
        userItem.getTextView().setText(currentMember.getName());
    }

    public void reportClick(View view){
        if(currentMember==null){
            Toast.makeText(this,"请选择会员",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent=new Intent(this,MemberUnreadActivity.class);
        intent.putExtra("unreadList",(Serializable) reportDataList);
        Bundle bundle=new Bundle();
        bundle.putSerializable("memberModel", currentMember);
        intent.putExtras(bundle);
        startActivityForResult(intent, UNREAD_REPORT);
    }

    public void submitClick(){
        if(memberAllReportData==null){
            Toast.makeText(this,"请选择报告",Toast.LENGTH_SHORT).show();
        }else{
            dialog.show();
            MyNetWorkRequest.sendMyRequest(this,"http://api.report.example/Report/do_submit_my_report?appid=YOUR_APP_ID&rep_id="+memberAllReportData.getId(),Request.Method.GET,null,null,dialog,SUBMIT_REPORT,this);
        }
    }

    private void createReportDialog(){
        final AlertDialog alertDialog=new AlertDialog.Builder(this).setTitle("请选择报告").create();
        View inflate = LayoutInflater.from(this).inflate(R.layout.view_unread_report,null);

        UnreadReportAdapter unreadReport=new UnreadReportAdapter(reportDataList,this);

        ListView unreadView = (ListView) inflate.findViewById(R.id.unread_report);
        unreadView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                alertDialog.cancel();
                memberAllReportData =reportDataList.get(position);
                reportItem.getTextView().setText(memberAllReportData.getName()+"体检报告"+memberAllReportData.getTj_date());
            }
        });

        BaseButton addReport = (BaseButton) inflate.findViewById(R.id.add_report);
        addReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                startActivity(new Intent(ReportReadActivity.this,UploadActivity.class));
            }
        });
        BaseButton cancleBt = (BaseButton) inflate.findViewById(R.id.cancle);
        cancleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        unreadView.setAdapter(unreadReport);

        alertDialog.setView(inflate);
        alertDialog.show();
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();
        switch (myNetWorkRequest.getMySelfFlag()){
            case GET_UNREAD_REPORT:
                meberAllReport= JSON.parseObject(jsonObjectStr,MeberAllReport.class);

                if(meberAllReport.getState().equals(getString(R.string.have_data))){
                    for (MemberAllReportData member:meberAllReport.getData()) {
                        member.changeDateToStr();
                    }
                }
                /**
                 * 传入了memberId时选中对应成员和报告
                 */
                if(getIntent().getStringExtra("memberId")!=null){
                    currentMember= dbHelper.queryMemberTable("id",getIntent().getStringExtra("memberId")).get(0);
                    setMemberView();
                    for (MemberAllReportData data:reportDataList) {
                        if(data.getId().equals(getIntent().getStringExtra("reportId"))){
                            memberAllReportData=data;
                            reportItem.getTextView().setText(memberAllReportData.getName()+"体检报告"+memberAllReportData.getTj_date());
                            break;
                        }
                    }
                }
                break;
            case SUBMIT_REPORT:
                Toast.makeText(this,"提交报告成功",Toast.LENGTH_SHORT).show();
                /**
                 * 没有传入memberId时进入详情页,否则返回结果
                 */
                if(getIntent().getStringExtra("memberId")==null){
                    Intent intent=new Intent(this, ReportDetailActivity.class);
                    intent.putExtra("reportId", memberAllReportData.getId());
                    intent.putExtra("memberId", currentMember.getId());
                    startActivityForResult(intent, SUBMIT_SUCCESS);
                }else{
                    Intent intent=new Intent();
                    intent.putExtra("myReportId", memberAllReportData.getId());
                    intent.putExtra("myMemberId", currentMember.getId());
                    setResult(1008, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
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
