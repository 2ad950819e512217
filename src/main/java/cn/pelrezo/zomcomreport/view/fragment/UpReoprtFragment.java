/*
 * Builds the report-upload screen. Creating the view shows a progress dialog and requests the
 * total count of read reports. It then either uses a preset DoctorModel or fetches recommended
 * doctors, and lays them out as ViewPager pages of four. Every request goes through
 * MyNetWorkRequest with this fragment as listener and a flag that requestSuccess switches on,
 * while allCount and networkCount track issued versus answered requests so the dialog closes after
 * the last one. Three rows open the doctor list, or, when a user ID is stored, report reading and
 * free consultation; otherwise they start login. When login returns with a user ID, the host is
 * notified and the family member list is fetched into the local database.
 */
package cn.pelrezo.zomcomreport.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.activity.consult.FreeConsultActivity;
import cn.pelrezo.zomcomreport.activity.consult.ReportReadActivity;
import cn.pelrezo.zomcomreport.activity.doctor.DoctorDetailActivity;
import cn.pelrezo.zomcomreport.activity.doctor.DoctorListActivity;
import cn.pelrezo.zomcomreport.activity.login.LoginActivity;
import cn.pelrezo.zomcomreport.adapter.viewpager.ExpertPagerAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.doctor.DoctorModel;
import cn.pelrezo.zomcomreport.model.JsonModel.doctor.DoctorModelData;
import cn.pelrezo.zomcomreport.model.JsonModel.other.AllAnswerReport;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModel;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.view.custom.ExpertPager;
import cn.pelrezo.zomcomreport.view.layout.TouchLiner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UpReoprtFragment extends Fragment implements View.OnClickListener, ExpertPager.ExpertPagerListener, MyNetWorkRequest.MyNetWorkRewuestListener {

    /**
     * Doctor list behind the pager; if set through setDoctorModel before the view is built,
     * initView uses it instead of fetching, and a successful fetch overwrites it.
     */
    private DoctorModel doctorModel;

    /**
     * Lets the host react when a login started from this fragment succeeds.
     */
    public interface UpReoprtFragmentListener {
        void loginSuccess();
    }

    private UpReoprtFragmentListener upReoprtFragmentListener;
    private ACProgressFlower dialog;
    private FrameLayout frameLayout;
    private ViewPager expertViewPager;
    private List<View> expertList = new ArrayList<>();

    private static final int NETWORK_COUNT = 2;
    /**
     * allCount counts requests issued in the current batch and networkCount counts successful
     * answers; both are reset to zero before a new batch.
     */
    private int networkCount, allCount;
    /**
     * Flags handed to MyNetWorkRequest and read back with getMySelfFlag to tell responses apart;
     * REQUEST_LOGIN is the request code for the login activity.
     */
    private static final int GET_MEMBER = 1005;
    private static final int GET_READ_COUNT = 1006;
    private static final int GET_RECOM_DOCTOR = 1007;
    private static final int REQUEST_LOGIN = 1008;
    private boolean nonetworkToast;
    /**
     * Local store whose member table is rewritten after a login.
     */
    private DbHelper dbHelper;

    public void setUpReoprtFragmentListener(UpReoprtFragmentListener upReoprtFragmentListener) {
        this.upReoprtFragmentListener = upReoprtFragmentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_up_reoprt, container, false);
        initView(mView);
        addEvents(mView);
        return mView;
    }

    public DoctorModel getDoctorModel() {
        return doctorModel;
    }

    public void setDoctorModel(DoctorModel doctorModel) {
        this.doctorModel = doctorModel;
    }

    private void initView(View view) {
        dialog = new ACProgressFlower.Builder(getContext())
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        dbHelper = new DbHelper(getContext(), 1);
        frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        expertViewPager = (ViewPager) view.findViewById(R.id.expert_view_pager);
        // Fields outlive the view, so counters and pages are reset here; without clearing
        // expertList a recreated view would show old pages ahead of new ones.
        networkCount = 0;
        allCount = 0;
        expertList.clear();
        dialog.show();
        // With a preset doctorModel only this request is counted (allCount 1), otherwise two are
        // (allCount 2), and the dialog waits for that many answers.
        getAllAnswerReport();
        if (doctorModel != null) {
            initDoctorRecom(doctorModel.getData());
        } else {
            getRecomDoctor();
        }
    }

    private void addEvents(View view) {
        TouchLiner freeReadLiner = (TouchLiner) view.findViewById(R.id.free_read_liner);
        freeReadLiner.setOnClickListener(this);

        TouchLiner freeConsult = (TouchLiner) view.findViewById(R.id.free_consult);
        freeConsult.setOnClickListener(this);

        TouchLiner findDoctor = (TouchLiner) view.findViewById(R.id.find_doctor);
        findDoctor.setOnClickListener(this);
    }

    public void getAllAnswerReport() {
        // Incremented before sending so dialogCance knows how many answers to wait for.
        allCount++;
        MyNetWorkRequest.sendMyRequest(getContext(), "http://api.report.example/Doctor/get_total_report_unscramble_num?appid=YOUR_APP_ID", Request.Method.GET, null, null, dialog, GET_READ_COUNT, this);
    }

    // Hides the progress dialog once every pending request has answered
    private void dialogCance() {
        // Example: with two requests, the first answer makes 1 of 2 and the dialog stays; the
        // second makes 2 == 2 and cancels it.
        ++networkCount;
        if (networkCount == allCount) dialog.cancel();
    }

    private void getRecomDoctor() {
        allCount++;
        MyNetWorkRequest.sendMyRequest(getContext(), "http://api.report.example/Doctor/get_doctor_list?appid=YOUR_APP_ID", Request.Method.GET, null, null, dialog, GET_RECOM_DOCTOR, this);
    }

    /**
     * Shows the total as a row of digit tiles centred at the bottom of frameLayout, one TextView
     * per character; "1024" yields four tiles. Each call adds a new row without removing earlier
     * ones.
     */
    private void initReportCount(String numStr) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        frameLayout.addView(linearLayout, frameParams);
        char[] numChar = numStr.toCharArray();
        for (int i = 0; i < numChar.length; i++) {
            TextView textView = new TextView(getContext());
            textView.setText(String.valueOf(numChar[i]));
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(getResources().getDimensionPixelSize(R.dimen.report_count_padding), 0, getResources().getDimensionPixelSize(R.dimen.report_count_padding), 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            textView.setBackgroundResource(R.drawable.report_count);
            LinearLayout.LayoutParams linerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linerParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.report_count_padding), 0);
            linearLayout.addView(textView, linerParams);
        }
    }

    // Splits the doctors into pages of four
    private void initDoctorRecom(List<DoctorModelData> doctorModelList) {
        List<List<DoctorModelData>> lists = new ArrayList<>();
        List<DoctorModelData> myList = null;
        // Counting from 1 makes i % 4 == 1 true at 1, 5, 9…, where a page opens; item i - 1 joins
        // the current page. Six doctors give pages of 4 and 2, and an empty list adds no pages.
        for (int i = 1; i < doctorModelList.size() + 1; i++) {
            if (i % 4 == 1) {
                myList = new ArrayList<>();
                lists.add(myList);
            }
            // The first iteration always opens a page, so myList is set from then on.
            if (myList != null) {
                myList.add(doctorModelList.get(i - 1));
            }
        }
        // Each page becomes an ExpertPager whose taps come back to expertClick.
        for (List<DoctorModelData> list2 : lists) {
            ExpertPager expertPager = new ExpertPager(getContext(), list2);
            expertPager.setExpertPagerListener(this);
            expertList.add(expertPager);
        }
        ExpertPagerAdapter adapter = new ExpertPagerAdapter(expertList);
        expertViewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_doctor:
                startActivity(new Intent(getContext(), DoctorListActivity.class));
                break;
            case R.id.free_read_liner:
                // A stored user ID counts as logged in; otherwise login is started for result so
                // onActivityResult can continue afterwards.
                if (SharePrefUtil.readUserID() != null)
                    startActivity(new Intent(getContext(), ReportReadActivity.class));
                else
                    startActivityForResult(new Intent(getContext(), LoginActivity.class), REQUEST_LOGIN);
                break;
            case R.id.free_consult:
                if (SharePrefUtil.readUserID() != null)
                    startActivity(new Intent(getContext(), FreeConsultActivity.class));
                else
                    startActivityForResult(new Intent(getContext(), LoginActivity.class), REQUEST_LOGIN);
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when a user ID is stored after the login request returns; the result code is
        // not checked.
        if (requestCode == REQUEST_LOGIN && SharePrefUtil.readUserID() != null) {
            if (upReoprtFragmentListener != null)
                upReoprtFragmentListener.loginSuccess();
            // Counters reset so the dialog waits for the member request alone.
            networkCount = 0;
            allCount = 0;
            getMemberList();
        }
    }

    private void getMemberList() {
        allCount++;
        // Shown again because the first batch already cancelled it; the stored user ID is appended
        // as mid.
        dialog.show();
        MyNetWorkRequest.sendMyRequest(getContext(), "http://api.report.example/Member/get_family_member?appid=YOUR_APP_ID&mid=" + SharePrefUtil.readUserID(), Request.Method.GET, null, null, dialog, GET_MEMBER, this);
    }

    @Override
    public void expertClick(DoctorModelData model) {
        // Copies the tapped doctor's fields into extras under these keys for the detail screen.
        Intent intent = new Intent(getContext(), DoctorDetailActivity.class);
        intent.putExtra("doctorName", model.getName());
        intent.putExtra("doctorJob", model.getDoc_job());
        intent.putExtra("doctorDepa", model.getDoc_depa());
        intent.putExtra("hosptalName", model.getHospital_name());
        intent.putExtra("doctorId", model.getDoc_id());
        intent.putExtra("doctorPhoto", model.getDoc_head_img());
        startActivity(intent);
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // Counted before the isAdded check, so an answer arriving after detachment still counts
        // toward closing the dialog.
        dialogCance();
        if (!isAdded()) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        // The state field, looked up by the R.string.state name, is parsed as an int; 0 is taken
        // as success in every branch below.
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));
        switch (myNetWorkRequest.getMySelfFlag()) {
            case GET_MEMBER:
                // The table is emptied and the user's own record, built from stored preferences,
                // goes in first even when state is nonzero; server members are added after it only
                // on state 0, each after changeDateToStr.
                dbHelper.deleteMember(null, null);
                MemberModelData myModel = new MemberModelData();
                myModel.setSex(SharePrefUtil.readUserSex());
                myModel.setName(SharePrefUtil.readUserName());
                myModel.setRelationship(SharePrefUtil.readUserRelation());
                myModel.setId(SharePrefUtil.readUserID());
                myModel.setBirthday(SharePrefUtil.readUserBirthday());
                myModel.setMobile(SharePrefUtil.readUserTelephone());
                myModel.setId_card("");
                dbHelper.insertMemberTable(myModel);
                if (state == 0) {
                    MemberModel memberModel = JSON.parseObject(jsonObjectStr, MemberModel.class);
                    for (MemberModelData model : memberModel.getData()) {
                        model.changeDateToStr();
                        dbHelper.insertMemberTable(model);
                    }
                }
                break;
            case GET_READ_COUNT:
                if (state == 0) {
                    AllAnswerReport allAnswerReport = JSON.parseObject(jsonObjectStr, AllAnswerReport.class);
                    initReportCount(allAnswerReport.getData().getTotal_num());
                }
                break;
            case GET_RECOM_DOCTOR:
                if (state == 0) {
                    // Kept in the field so getDoctorModel returns the fetched list.
                    doctorModel = JSON.parseObject(jsonObjectStr, DoctorModel.class);
                    initDoctorRecom(doctorModel.getData());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so analytics times the "upload" page while it is
        // visible.
        MobclickAgent.onPageStart("upload");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("upload");
    }
}
