/*
 * Shows one family member's reports, grouped by upload date, and lets the user switch members,
 * open a report, open an example report or add a new one. Members come from the local database.
 * One network request fetches reports for the logged-in user's id, and chooseCurrentList filters
 * them by the selected member on the device. currentModel is the shared selection:
 * getCurrentMember sets it from an intent extra, a member click replaces it, and the detail,
 * example and upload screens read it. When the detail or upload screen returns certain codes, the
 * member is reloaded and the reports are fetched again.
 */
package cn.pelrezo.zomcomreport.activity.upload_report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.adapter.listview.AllReportAdapter;
import cn.pelrezo.zomcomreport.adapter.listview.MemberAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MeberAllReport;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberAllReportData;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;
import cn.pelrezo.zomcomreport.model.adapter.AllReportAdapterModel;
import cn.pelrezo.zomcomreport.model.common_class.BitmpUtil;
import cn.pelrezo.zomcomreport.model.common_class.DateModel;
import cn.pelrezo.zomcomreport.model.common_class.LocalPathStr;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.common_class.SortingModel;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.view.custom.EmptyReportView;
import cn.pelrezo.zomcomreport.view.custom.NavView;
import cn.pelrezo.zomcomreport.view.layout.TouchLiner;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MemberAllReportActivity extends Activity implements AdapterView.OnItemClickListener,
        View.OnClickListener, MyNetWorkRequest.MyNetWorkRewuestListener
        , EmptyReportView.EmptyReportViewListener {
    private TextView userName;
    private  ListView memberListview;
    private  List<MemberModelData> memberList;
    /**
     * The grouped rows on screen. It starts empty so changeEmptyReportVisibity works before any
     * response arrives, and chooseCurrentList replaces it with a new list rather than filling it.
     */
    private List<AllReportAdapterModel> currentList = new ArrayList<>();
    private  ListView memberReportListview;
    private  AllReportAdapter allReportAdapter;
    /**
     * The last parsed response, null until the first requestSuccess. Member clicks made before
     * then only update the header.
     */
    private  MeberAllReport meberAllReport;
    private EmptyReportView emptyReportView;
    private DbHelper dbHelper;
    private  final static int REPORT_DETAIL=1001;
    private  final static int REQUEST_ADD_REPORT=1002;
    /**
     * Result this screen hands its caller when the report detail returns code 1004.
     */
    public final static int RESULT_UNREAD_REPORT=1011;
    private ACProgressFlower dialog;
    private CircleImageView userPhoto;
    /**
     * The selected member. It is read by onClick, addReport and the report-row branch of
     * onItemClick.
     */
    private MemberModelData currentModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_all_report);
        initView();
        addEvents();
    }
    /**
    * @describe 初始化view
    **/
    private void initView() {
        // Shown before each fetch and passed into sendMyRequest. requestSuccess cancels it.
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        // Taps outside the spinner cannot close it while a request is running.
        this.dialog.setCanceledOnTouchOutside(false);
        dbHelper=new DbHelper(this,1);
        // Loaded once. MemberAdapter and the member branch of onItemClick both index this same
        // list, so list positions match member entries.
        memberList=dbHelper.queryMemberTable(null,null);
        userPhoto=(CircleImageView)findViewById(R.id.user_photho);
        userName=(TextView)findViewById(R.id.user_name);
        emptyReportView=(EmptyReportView)findViewById(R.id.add_reoprt_view);
        emptyReportView.getDateTextview().setText(DateModel.getCurrentTime("yyyy-MM-dd"));
        userName.setText(SharePrefUtil.readUserName());
        initPhoto();
        // getCurrentMember throws when no member row matches. The catch shows that message, sends
        // the user to login and closes this screen.
        try {
            getCurrentMember(getIntent().getStringExtra("memberId"));
            //初始化成员列表
            memberListview=(ListView)findViewById(R.id.member_listview);
            MemberAdapter memberAdapter=new MemberAdapter(memberList,this);
            memberListview.setAdapter(memberAdapter);
            memberListview.setOnItemClickListener(this);

            //初始化所有报告列表
            memberReportListview=(ListView)findViewById(R.id.member_report);
            dialog.show();
            // The query uses the logged-in user's id, not the selected member's, so one response
            // can serve every member. The last argument routes the reply to requestSuccess.
            MyNetWorkRequest.sendMyRequest(this, "http://api.example/Report/get_my_reports?appid=YOUR_APP_ID&mid=" + SharePrefUtil.readUserID(), Request.Method.GET,
                    null, null, dialog, 0, this);

        } catch (Exception e) {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
            SharePrefUtil.toLogin(this);
            finish();
        }
    }
    /**
    * @describe 初始化用户头像
    **/
    private void initPhoto() {
        // Uses the cached photo file if it can be read. When getDiskBitmap returns null it falls
        // back to the bundled drawable.
        Bitmap bitmap= BitmpUtil.getDiskBitmap(LocalPathStr.getSDPath(this,"/userPhoto.jpg"));
        if (bitmap!=null){
            userPhoto.setImageBitmap(bitmap);
        }
        else {
            userPhoto.setImageResource(R.drawable.me_photo);
        }
    }

    private void addEvents() {
        emptyReportView.setEmptyReportViewListener(this);
        //添加导航栏事件
        NavView navView=(NavView)findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                finish();
            }

            @Override
            public void rightOnClick() {

            }
        });
        //示例报告入口
        TouchLiner liner=(TouchLiner)findViewById(R.id.example_liner);
        // A tap on the example entry goes to onClick.
        liner.setOnClickListener(this);
    }
    /**
    * @describe 选择要显示报告日期列表
    **/
    private List<AllReportAdapterModel> chooseCurrentList(MeberAllReport meberAllReport, String mid) {
        //筛选出要显示的列表
        List<MemberAllReportData> tempList = new ArrayList<>();
        // Keeps only records whose member id equals mid. Empty data gives an empty result.
        for (MemberAllReportData model : meberAllReport.getData()) {
            if (model.getMember_id().equals(mid)) {
                tempList.add(model);
            }
        }
        //按时间排序,从大到小
        SortingModel.descending(tempList, "upload_date");
        //整合为要显示的列表
        List<AllReportAdapterModel> tempListgroup = new ArrayList<>();
        AllReportAdapterModel allReport = null;
        // Consecutive records with equal dates form one group. For example, dates 05, 05, 03 give
        // two groups, the first with two items and the second with one. Each new group is built
        // from its first record and then adds that same record as an item.
        for (int i = 0; i < tempList.size(); i++) {
            MemberAllReportData model = tempList.get(i);
            if (i == 0) {
                allReport = new AllReportAdapterModel(model);
                allReport.addItem(model);
                tempListgroup.add(allReport);
            } else {
                MemberAllReportData lastModel = tempList.get(i - 1);
                //不同组
                if (!model.getUpload_date().equals(lastModel.getUpload_date())) {
                    allReport = new AllReportAdapterModel(model);
                    allReport.addItem(model);
                    tempListgroup.add(allReport);
                } else {
                    allReport.addItem(model);
                }
            }
        }
        return tempListgroup;
    }

    /**
    * @describe 点击成员将显示成员列表
    **/
    public void  memberList(View view){
        memberScaleAnnimation(memberListview);
    }
    /**
    * @describe 成员列表显隐动画
    **/
    private  void memberScaleAnnimation(View view){
        Animation animation=null;
        // GONE becomes visible with a vertical scale from 0 to 1. VISIBLE becomes gone with a
        // scale from 1 to 0. The visibility changes before the 1000 ms animation starts.
        if (view.getVisibility()==View.GONE){
            view.setVisibility(View.VISIBLE);
            animation=new ScaleAnimation(1.0f,1.0f,0.0f,1.0f);
        }
        else if(view.getVisibility()==View.VISIBLE){
            view.setVisibility(View.GONE);
            animation=new ScaleAnimation(1.0f,1.0f,1.0f,0.0f);
        }
        animation.setDuration(1000);
        view.startAnimation(animation);
    }

    /**
    * @describe 成员列表与成员报告列表的点击事件
    **/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this listener, and the parent tells them apart. A member tap re-filters
        // the cached response without a new request.
        if (parent==memberListview){
            currentList.clear();
            currentModel=memberList.get(position);
            changeNameText();
            memberScaleAnnimation(memberListview);
            if (meberAllReport!=null){
                currentList =chooseCurrentList(meberAllReport,currentModel.getId());
                changeEmptyReportVisibity();
                allReportAdapter=new AllReportAdapter(currentList, this);
                memberReportListview.setAdapter(allReportAdapter);
            }
        }
        else {
            // The report adapter returns a single report record at this position, and its id plus
            // the member id are all the detail screen receives.
            MemberAllReportData model=(MemberAllReportData)allReportAdapter.getItem(position);
            Intent intent=new Intent(this,ReportDetailActivity.class);
            intent.putExtra("memberId",currentModel.getId());
            intent.putExtra("reportId",model.getId());
            startActivityForResult(intent,REPORT_DETAIL);
        }
    }
    /**
    * @describe 切换成员时更新名字，仅本人显示头像
    **/
    private void changeNameText(){
        // Only the logged-in user's own entry shows the photo. Other members show
        // "relationship-name" instead.
        if (currentModel.getId().equals(SharePrefUtil.readUserID())){
            userPhoto.setVisibility(View.VISIBLE);
            userName.setText(currentModel.getName());
        }
        else {
            userPhoto.setVisibility(View.GONE);
            userName.setText(currentModel.getRelationship()+"-"+currentModel.getName());
        }
    }
    /**
    * @describe 从报告详情或添加报告返回的回调情况执行不同操作
    **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1004 from the detail screen is passed on to the caller as RESULT_UNREAD_REPORT, and this
        // screen closes.
        if (requestCode==REPORT_DETAIL&&resultCode==1004){
            setResult(RESULT_UNREAD_REPORT);
            finish();
        }
        else if (requestCode==REPORT_DETAIL&&resultCode==1003){
            try {
                getCurrentMember(data.getStringExtra("memberId"));
                dialog.show();
                MyNetWorkRequest.sendMyRequest(this, "http://api.example/Report/get_my_reports?appid=YOUR_APP_ID&mid=" + SharePrefUtil.readUserID(), Request.Method.GET,
                        null, null, dialog, 0, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (requestCode==REQUEST_ADD_REPORT&&resultCode==1021){
            try {
                getCurrentMember(data.getStringExtra("memberId"));
                dialog.show();
                MyNetWorkRequest.sendMyRequest(this, "http://api.example/Report/get_my_reports?appid=YOUR_APP_ID&mid=" + SharePrefUtil.readUserID(), Request.Method.GET,
                        null, null, dialog, 0, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
    * @describe 根据id从数据库查找当前成员，id为空时使用用户id，查找不成功时抛出异常
    **/
    private void getCurrentMember(String id)  throws Exception{
        // A missing id falls back to the logged-in user.
        if (id==null){
            id=SharePrefUtil.readUserID();
        }
        try {
//            查询数据库记录
            currentModel=dbHelper.queryMemberTable("id",id).get(0);
            changeNameText();
        }
        catch (Exception e){
            throw new Exception("成员写入错误");
        }
    }

    /**
    * @describe 网络请求成功时取得用户报告
    **/
    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // Parses the full response with fastjson and converts each record's date before the
        // records are grouped.
        dialog.cancel();
        meberAllReport= JSON.parseObject(jsonObjectStr, MeberAllReport.class);
        //时间格式化
        for (MemberAllReportData data:meberAllReport.getData()){
            data.changeDateToStr();
        }
        // Without a selected member, the previous currentList is shown again.
        if (currentModel!=null){
            currentList =chooseCurrentList(meberAllReport,currentModel.getId());
        }
        changeEmptyReportVisibity();
        allReportAdapter=new AllReportAdapter(currentList, this);
        memberReportListview.setAdapter(allReportAdapter);
        // The report list gets its click listener only once the first response has arrived.
        memberReportListview.setOnItemClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Opens the detail screen for the example report with fixed display values, without
        // waiting for a result.
        Intent intent=new Intent(this,ReportDetailActivity.class);
        intent.putExtra("memberId",currentModel.getId());
        intent.putExtra("reportId",getString(R.string.example_id));
        intent.putExtra("medicalHospitalName","示例医院");
        intent.putExtra("reortUserName", "13800000000");
        intent.putExtra("reportUserBirth","1970-01-01");
        intent.putExtra("reportUserSex", "2");
        intent.putExtra("reortTime","2016-01-05");
        startActivity(intent);
    }
    @Override
    public void addReport() {
        Intent intent=new Intent(this,UploadActivity.class);
        Bundle bundle=new Bundle();
        // The selected member goes to UploadActivity as a Serializable. A 1021 result is handled
        // in onActivityResult.
        bundle.putSerializable("memberModel",currentModel);
        intent.putExtras(bundle);
        startActivityForResult(intent,REQUEST_ADD_REPORT);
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

    /**
     * Shows the empty-report view only when the selected member has no grouped rows.
     */
    private void changeEmptyReportVisibity() {
        if (currentList.size()>0){
            emptyReportView.setVisibility(View.GONE);
        }
        else {
            emptyReportView.setVisibility(View.VISIBLE);
        }
    }
}
