/*
 * Shows one uploaded report fetched by the "reportId" extra and lets the user submit it for
 * interpretation, view the interpretation, or delete it. Every request shares one progress dialog
 * and passes a self flag; requestSuccess switches on that flag. The detail response fills the
 * header texts and the thumbnail grid. It also fills two parallel path lists that the full-size
 * image dialog reads. The read state "0", "1" or "2" decides which button, status banner and
 * delete action are shown. A successful submission triggers a refetch and marks the screen so that
 * leaving it returns result code 1003; deleting returns 1003 as well.
 */
package cn.pelrezo.zomcomreport.activity.upload_report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.activity.consult.ServerTypeActivity;
import cn.pelrezo.zomcomreport.adapter.gridview.DetailReportAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.user.DetailReportModel;
import cn.pelrezo.zomcomreport.model.JsonModel.user.DetailRportModelData;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;
import cn.pelrezo.zomcomreport.model.common_class.DateModel;
import cn.pelrezo.zomcomreport.model.common_class.DeviceUtil;
import cn.pelrezo.zomcomreport.model.common_class.ImageLoad;
import cn.pelrezo.zomcomreport.model.common_class.LocalPathStr;
import cn.pelrezo.zomcomreport.model.common_class.MyFile;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SexModel;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.view.button.BaseButton;
import cn.pelrezo.zomcomreport.view.custom.NavView;
import cn.pelrezo.zomcomreport.view.dialog.alter.ReportDetailDialog;
import cn.pelrezo.zomcomreport.view.dialog.alter.ToastAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.lling.photopicker.utils.OtherUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 报告详情
 */
public class ReportDetailActivity extends Activity implements View.OnClickListener,MyNetWorkRequest.MyNetWorkRewuestListener, AdapterView.OnItemClickListener, DetailReportAdapter.ImageLoadListener {


    /**
     * Request code for ServerTypeActivity, and also the result code sent back on leaving after a
     * submission (1003, the same value the delete path uses as a literal).
     */
    private static final int REQUEST_SERVER_TYPE = 1003;
    /**
     * This flag and DELETE_REPORT are the self flags given to sendMyRequest, so requestSuccess can
     * tell the detail response from the delete response.
     */
    private static final int GET_REPORT_DETAIL = 1004;
    private static final int DELETE_REPORT = 1005;

    private NavView navView;
    private TextView nameReocrd;
    private TextView medicalName;
    private TextView medicalAge;
    private TextView medicalSex;
    private TextView medicalDate;
    private TextView pictureCount;

    private LinearLayout pictureLiner;
    private LinearLayout reportStateLiner;

    private GridView reportGrid;
    private ImageView associateImage;
    private BaseButton medicalButton;

    /**
     * Created on the first grid tap with localList and loadList, then reused for every later tap.
     */
    private ReportDetailDialog reoprtDetailDialog;

    private String reportId;
    /**
     * Width of one of three grid columns in pixels: (screen width − 4dp) / 3. For example, a
     * 1080px screen at density 3 gives (1080 − 12) / 3 = 356.
     */
    private int mColumsWidth;

    /**
     * 是否需要对上一页面进行数据刷新
     */
    private boolean isSubmit;

    /**
     * 当前会员
     */
    private MemberModelData currentMem;

    private DbHelper dbHelper;

    /**
     * Taken from the "myMemberId" extra after a submission and returned as "memberId" by the back
     * button.
     */
    private String currentMemberId;

    private ACProgressFlower dialog;

    private DetailReportModel detailReportModel;

    private AlertDialog alertDialog;

    private ViewPager viewPager;

    /**
     * Parallel lists: index i of each belongs to attachment i. localList holds a
     * /report/<attachment id>.jpg path and loadList the server file path. Both are cleared and
     * refilled on every successful detail response.
     */
    private List<String> localList = new ArrayList<>();
    private List<String> loadList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        initView();
        addEvents();
    }

    private void initView() {


        // One progress dialog for all requests; it is handed to sendMyRequest and cancelled first
        // thing in requestSuccess.
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();

        dialog.setCanceledOnTouchOutside(false);

        dbHelper = new DbHelper(this,1);

        // The age and sex views are filled later from either the local member table or the intent
        // extras.
        nameReocrd = (TextView) findViewById(R.id.name_records);
        medicalName = (TextView) findViewById(R.id.medical_name);
        medicalAge = (TextView) findViewById(R.id.medical_age);
        medicalSex = (TextView) findViewById(R.id.medical_sex);
        medicalDate =  (TextView)findViewById(R.id.medical_time);
        pictureCount=  (TextView)findViewById(R.id.picture_count);
        pictureLiner=  (LinearLayout)findViewById(R.id.picture_liner);
        reportStateLiner = (LinearLayout)findViewById(R.id.report_state_liner);
        associateImage =  (ImageView)findViewById(R.id.associate);

        medicalButton =  (BaseButton)findViewById(R.id.medical_button);

        // When this extra is null no request is sent, so the screen keeps its layout defaults.
        reportId = getIntent().getStringExtra("reportId");

        //清除文件
        MyFile.deleteFile(new File(LocalPathStr.getSDPath(this,"/report")));
        MyFile.deleteFile(new File(LocalPathStr.getSDPath(this,"/reportScale")));

        int screenWidth = OtherUtils.getWidthInPx(getApplicationContext());
        // The 4dp is subtracted before dividing among the three columns.
        mColumsWidth = (screenWidth - OtherUtils.dip2px(getApplicationContext(), 4)) / 3;

        reportGrid = (GridView)findViewById(R.id.report_grid);
        reportGrid.setOnItemClickListener(this);

        if (reportId != null){

            // The dialog is shown before sending; requestSuccess cancels it.
            dialog.show();
            //获取报告详情
            MyNetWorkRequest.sendMyRequest(this, "http://api.health-report.example/Report/get_my_report_details?appid=YOUR_APP_ID&rep_id="+ reportId,
                    Request.Method.GET, null, null, dialog, GET_REPORT_DETAIL,this);

        }


    }

    private void addEvents() {

        navView =  (NavView) findViewById(R.id.nav_view);

        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {

                // The result is set only after a submission, so the previous screen knows to
                // refresh; the memberId extra is added only when the submission returned one.
                if (isSubmit){

                    Intent intent =  new Intent();
                    if (currentMemberId != null)
                    intent.putExtra("memberId",currentMemberId);
                    setResult(REQUEST_SERVER_TYPE,intent);

                }

                finish();

            }

            @Override
            public void rightOnClick() {

                showDeleteDialog();



            }
        });


    }

    /**
     * 展示删除提示框
     */
    private void showDeleteDialog(){

        // Confirmation dialog; the delete request is sent only from its sure() callback.
        ToastAlertDialog toastAlertDialog = new ToastAlertDialog(this, R.style.cleardDialog, "确定删除报告?","友情提示");
        toastAlertDialog.setToastAlertDialogListener(new ToastAlertDialog.ToastAlertDialogListener() {
            @Override
            public void sure() {

                deleteReportAction();
            }
        });
        toastAlertDialog.show();
        // Width is set after show() to three quarters of the screen. Integer division happens
        // first, so 1080px gives 1080 / 4 * 3 = 810.
        WindowManager.LayoutParams lp =  toastAlertDialog.getWindow().getAttributes();
        lp.width = DeviceUtil.getDisplayMetric(this).widthPixels / 4 * 3;
        toastAlertDialog.getWindow().setAttributes(lp);
    }


    /**
     * 删除报告接口
     */
    private void deleteReportAction(){

        // Uses the reportId from the launching intent. The response arrives in requestSuccess
        // under DELETE_REPORT.
        dialog.show();
        //删除报告
        MyNetWorkRequest.sendMyRequest(this,"http://api.health-report.example/Report/del_my_report?appid=YOUR_APP_ID&rep_id=" + reportId ,
                Request.Method.GET,null,null,dialog,DELETE_REPORT,this);
    }


    /**
     * Public with a View parameter, the signature a layout onClick attribute needs. It does
     * nothing until a detail response has been parsed. State "0" opens ServerTypeActivity for a
     * result; every other state opens AlreadyReadActivity.
     */
    public void buttonClick(View view){



        if (detailReportModel !=null){

            if (detailReportModel.getData().getIf_readed().equals("0")){



                Intent intent  =  new Intent(this,ServerTypeActivity.class);
                // The memberId and reportId are passed through unchanged from this screen's own
                // launching intent.
                intent.putExtra("memberId",getIntent().getStringExtra("memberId"));
                intent.putExtra("reportId", getIntent().getStringExtra("reportId"));

                startActivityForResult(intent, REQUEST_SERVER_TYPE);

            }else {

                Intent intent = new Intent(this,AlreadyReadActivity.class);

                intent.putExtra("reportId",reportId);

                startActivity(intent);


            }

        }


    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){

            case REQUEST_SERVER_TYPE:

                // 1008 marks a completed submission. The detail is refetched with the returned
                // "myReportId", and the member id is kept for the back result.
                if (resultCode == 1008){

                    isSubmit = true;

                    if (data.getStringExtra("myReportId") != null){

                        dialog.show();
                        //获取报告详情
                        MyNetWorkRequest.sendMyRequest(this,"http://api.health-report.example/Report/get_my_report_details?appid=YOUR_APP_ID&rep_id=" + data.getStringExtra("myReportId"),
                                Request.Method.GET,null,null,dialog,GET_REPORT_DETAIL,this);
                    }

                    currentMemberId = data.getStringExtra("myMemberId");

                }


                break;

        }




    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {

        dialog.cancel();

        // The response is parsed once here to read the state; the detail case parses it a second
        // time into DetailReportModel.
        JSONObject jsonObject =  JSON.parseObject(jsonObjectStr);

        // The key name comes from the string resource R.string.state. For the detail request any
        // state other than 0 leaves the screen unchanged.
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));

        switch (myNetWorkRequest.getMySelfFlag()){

            case GET_REPORT_DETAIL:

                if (state == 0){

                    detailReportModel =  JSON.parseObject(jsonObjectStr,DetailReportModel.class);

                    // Run before any of the model's getters are read for display.
                    detailReportModel.getData().changeDateType();

                    nameReocrd.setText(detailReportModel.getData().getTj_hospital() + "的体检报告");
                    medicalName.setText("姓名: " + detailReportModel.getData().getName());
                    medicalDate.setText("体检时间: " + detailReportModel.getData().getTj_date());

                    // Age and sex come from the "reportUserBirth" and "reportUserSex" extras when
                    // the caller passed "medicalHospitalName". Otherwise they come from the first
                    // local member row whose id equals the report's member_id.
                    if (getIntent().getStringExtra("medicalHospitalName") == null){

                        currentMem =  dbHelper.queryMemberTable("id",detailReportModel.getData().getMember_id()).get(0);

                        medicalAge.setText("年龄: " + DateModel.getAge(currentMem.getBirthday()));

                        String sexStr =  SexModel.getSexString(this,currentMem.getSex());

                        medicalSex.setText("性别: " + sexStr);

                    }else {

                        medicalAge.setText("年龄: " +DateModel.getAge( getIntent().getStringExtra("reportUserBirth")));

                        String sexStr =  SexModel.getSexString(this, getIntent().getStringExtra("reportUserSex"));

                        medicalSex.setText("性别: " + sexStr);

                    }

                    // With one or more attachments, the grid, the count and the state-dependent
                    // controls are shown; with none, only the associate image is shown.
                    if (detailReportModel.getData().getAttachment().size() > 0){

                        // Clearing first keeps the lists from accumulating entries when a second
                        // detail response arrives after a submission.
                        localList.clear();
                        loadList.clear();
                        for (DetailRportModelData detailRportModelData:detailReportModel.getData().getAttachment()){


                            // The local file name is the attachment id, for example attachment 57
                            // maps to <sd path>/report/57.jpg.
                            String localPath = LocalPathStr.getSDPath(this,"/report") + "/"+ detailRportModelData.getId()  +".jpg";

                            localList.add(localPath);

                            loadList.add(detailRportModelData.getFile_path());

                        }

                        // Shows the attachment count with an "x" prefix, for example 3 attachments
                        // gives "x3".
                        pictureCount.setText("x"+ String.valueOf(detailReportModel.getData().getAttachment().size()));


                        // The adapter reports finished image loads through imageLoadSuccess on
                        // this activity.
                        DetailReportAdapter adapter =  new DetailReportAdapter(detailReportModel.getData().getAttachment(),this,mColumsWidth);
                        adapter.setImageLoadListener(this);
                        reportGrid.setAdapter(adapter);

                        // "0" (not submitted): submit button and delete action shown. "1" (being
                        // read): status banner shown, button and delete hidden. "2" (read): view
                        // button shown, delete hidden. Any other value leaves visibility as it
                        // was.
                        if (detailReportModel.getData().getIf_readed().equals("0")){


                            medicalButton.setText("提交解读");
                            medicalButton.setVisibility(View.VISIBLE);
                            reportStateLiner.setVisibility(View.GONE);
                            navView.getRightFrame().setVisibility(View.VISIBLE);


                        }else if (detailReportModel.getData().getIf_readed().equals("1")){

                            TextView textView =  (TextView) findViewById(R.id.report_status_text);

                            textView.setText("报告正在解读，请耐心等待....");


                            medicalButton.setVisibility(View.GONE);
                            reportStateLiner.setVisibility(View.VISIBLE);
                            navView.getRightFrame().setVisibility(View.GONE);


                        }else if (detailReportModel.getData().getIf_readed().equals("2")){

                            medicalButton.setText("报告已解读!点击查看");
                            medicalButton.setVisibility(View.VISIBLE);
                            reportStateLiner.setVisibility(View.GONE);
                            navView.getRightFrame().setVisibility(View.GONE);
                        }


                        associateImage.setVisibility(View.GONE);
                        pictureLiner.setVisibility(View.VISIBLE);


                    }else {

                        // With no attachments, the button, banner and delete action are all
                        // hidden.
                        associateImage.setVisibility(View.VISIBLE);
                        pictureLiner.setVisibility(View.GONE);
                        medicalButton.setVisibility(View.GONE);
                        reportStateLiner.setVisibility(View.GONE);
                        navView.getRightFrame().setVisibility(View.GONE);

                    }



                }

                break;

            case DELETE_REPORT:


                Toast.makeText(this,"删除报告成功",Toast.LENGTH_SHORT).show();


                // Result 1003 plus the member id when currentMem was loaded, then the screen
                // closes.
                Intent intent =  new Intent();

                if (currentMem != null)
                intent.putExtra("memberId",currentMem.getId());
                setResult(1003,intent);
                finish();

                break;

        }



    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



        // The tapped position selects the entry in both path lists.
        if (reoprtDetailDialog == null){

            reoprtDetailDialog  =  new ReportDetailDialog(this,localList,loadList);

        }

        reoprtDetailDialog.myShow(position);



    }

    /**
     *  大图加载
     * @param bitmapPath
     * @param imageLoad
     */
    @Override
    public void imageLoadSuccess(String bitmapPath, ImageLoad imageLoad) {

        // Forwarded only after the dialog exists, that is, after at least one grid tap; the load
        // flag from ImageLoad goes along with the path.
        if (reoprtDetailDialog != null)
       reoprtDetailDialog.setDialogImage(bitmapPath,imageLoad.getImageLoadFlag());


    }



    /**
     * Pauses and resumes the analytics and push agents together with the activity's lifecycle.
     */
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
