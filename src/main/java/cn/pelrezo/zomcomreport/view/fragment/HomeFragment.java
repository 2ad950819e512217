/*
 * Drives the home screen: on view creation it shows a progress spinner and fetches a
 * recommended-doctor list. When a user ID is stored in preferences it also fetches the family
 * member list and rewrites the local member table from it. Doctors are laid out four per page in a
 * swipeable pager. Responses arrive through requestSuccess and requestFaield, routed by the
 * integer flag each request was sent with, and the spinner closes once the count of successful
 * responses reaches the count of requests sent. Home tiles open upload, records, login or a web
 * page, and results from those screens are passed to the host through HomeFrameListener.
 */
package cn.pelrezo.zomcomreport.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.activity.doctor.DoctorDetailActivity;
import cn.pelrezo.zomcomreport.activity.login.LoginActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.MemberAllReportActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.UploadActivity;
import cn.pelrezo.zomcomreport.activity.webview.MedicalWebActivity;
import cn.pelrezo.zomcomreport.adapter.viewpager.ExpertPagerAdapter;
import cn.pelrezo.zomcomreport.adapter.viewpager.PostersPagerAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.doctor.DoctorModel;
import cn.pelrezo.zomcomreport.model.JsonModel.doctor.DoctorModelData;
import cn.pelrezo.zomcomreport.model.JsonModel.message.MessageModel;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModel;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;
import cn.pelrezo.zomcomreport.model.common_class.LocalPathStr;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.model.system_class.Update;
import cn.pelrezo.zomcomreport.view.custom.ExpertPager;
import cn.pelrezo.zomcomreport.view.custom.HomeImagePager;
import cn.pelrezo.zomcomreport.view.custom.NoNetworkView;
import cn.pelrezo.zomcomreport.view.layout.TouchLiner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment implements View.OnClickListener, MyNetWorkRequest.MyNetWorkRewuestListener,
        MyNetWorkRequest.MyNetWorkFaieldListener, ExpertPager.ExpertPagerListener{

    private static final String DBG = "dbg";
    private static final String PELREZO_TEST_URL = "http://m.checkup-portal.example/GameTest/cjz";
    private static final String MEDICAL_URL = "http://m.checkup-portal.example/#adubaogao";
    private static final String SUGAR_URL = "http://sugar.report-service.example/#adubaogao";
    //添加我的报告
    private static final int REQUEST_ADD_REPORT = 1006;
    //登录界面 登录成功后返回
    private static final int REQUEST_HOME_FRAGMENT = 1002;
    //报告解读
    private static final int REQUEST_MEMBER_ALL_REPORT = 1005;
    //网络请求
    private static final int GET_VERSION = 1001;
    /**
     * Each flag is passed to sendMyRequest and read back with getMySelfFlag, so the shared
     * callbacks can tell doctor and member responses apart.
     */
    private static final int GET_MEMBER = 1004;
    private static final int GET_RECOM_DOCTOR = 1003;
    private static final int GET_MESSAGE_LIST = 1007;

    /**
     * Local member store; every successful member response wipes it and fills it again.
     */
    private DbHelper dbHelper;

    /**
     * Stays null until a doctor request succeeds, yet it is handed to goReportRead from taps and
     * results, so the host may receive null.
     */
    private DoctorModel doctorModel;
    private Map<String, List<MessageModel>> messageMap;

    private List<View> posterList = new ArrayList<View>();
    private List<View> expertList = new ArrayList<View>();

    private Fragment fragment;

    private TouchLiner addReportLiner;

    private FrameLayout doctorFrame;

    private ACProgressFlower dialog;

    private ViewPager expertViewPager;

    private TouchLiner healthRecords, reportRead;

    /**
     * allCount is the number of requests sent in the current round and networkCount the successful
     * responses seen so far; dialogCance compares the two to decide when to hide the spinner.
     */
    private int allCount, networkCount;

    private Button medicalWeb;

    /**
     * May be null; every call site checks it before use.
     */
    private HomeFrameListener homeFrameListener;

    /**
     * Callbacks to the host for navigation after report-reading taps, after an added report, and
     * after a login made from this screen.
     */
    public interface HomeFrameListener {
        void goReportRead(DoctorModel doctorModel);

        void goAllMember(String memberId);

        void loginSuccess();
    }

    public void setHomeFrameListener(HomeFrameListener homeFrameListener) {
        this.homeFrameListener = homeFrameListener;
    }

    public HomeFragment() {
    }

    /**
     * Non-null only while the retry view is attached to doctorFrame; requestSuccess uses this to
     * know whether to remove it.
     */
    private NoNetworkView noNetworkView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_home, container, false);
        initView(mView);
        addEvents();
        return mView;
    }

    private void initView(View view) {
        dbHelper = new DbHelper(getContext(), 1);
        addReportLiner = (TouchLiner) view.findViewById(R.id.add_report);
        doctorFrame = (FrameLayout) view.findViewById(R.id.doctor_frame);

        dialog = new ACProgressFlower.Builder(getContext())
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        // Shown before any request is sent, so the spinner covers both the doctor request and the
        // member request.
        dialog.show();

        // Sent before expertViewPager is looked up; initDoctorRecom relies on the response
        // arriving after initView has finished.
        getRecomDoctorList();

        HomeImagePager homeImagePager1 = new HomeImagePager(getContext(), R.drawable.banner);

        // The fields outlive the view, so the lists are emptied each time the view is rebuilt to
        // avoid stacking old pages.
        posterList.clear();
        expertList.clear();
        posterList.add(homeImagePager1);

        PostersPagerAdapter posterAdapter = new PostersPagerAdapter(posterList);

        expertViewPager = (ViewPager) view.findViewById(R.id.expert_view_pager);

        healthRecords = (TouchLiner) view.findViewById(R.id.health_record);
        reportRead = (TouchLiner) view.findViewById(R.id.report_read);

        medicalWeb = (Button) view.findViewById(R.id.medical_webivew);

        // Only a logged-in user triggers the member request, which raises allCount to 2 so the
        // spinner waits for both responses.
        if (SharePrefUtil.readUserID() != null) {
            allCount++;
            MyNetWorkRequest.sendMyRequest(getContext(), "http://api.report-service.example/"
                    + "Member/get_family_member?appid=YOUR_APP_ID" + "&mid=" + SharePrefUtil.readUserID(),
                    Request.Method.GET, null, null, dialog, GET_MEMBER, this);
        }
    }

    public DoctorModel getDoctorModel() {
        return doctorModel;
    }

    public void setDoctorModel(DoctorModel doctorModel) {
        this.doctorModel = doctorModel;
    }

    public void sendRequest() {


    }

    private void addEvents() {
        addReportLiner.setOnClickListener(this);
        healthRecords.setOnClickListener(this);
        reportRead.setOnClickListener(this);
        medicalWeb.setOnClickListener(this);
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Raises allCount before sending. This request is the only one that registers the failure
     * listener, so requestFaield reacts only to it.
     */
    public void getRecomDoctorList() {
        allCount++;
        MyNetWorkRequest myNetWorkRequest = MyNetWorkRequest.sendMyRequest(getContext(), "http://api.report-service.example/"
                + "Doctor/get_doctor_list?appid=YOUR_APP_ID", Request.Method.GET, null, null, dialog, GET_RECOM_DOCTOR, this);
        myNetWorkRequest.setMyNetWorkFaieldListener(this);
    }

    /**
     * Builds one ExpertPager per group of four doctors and installs them in the expert pager.
     */
    private void initDoctorRecom(List<DoctorModelData> doctorModelList) {

        List<List<DoctorModelData>> lists = new ArrayList<>();
        List<DoctorModelData> myList = null;

        // Split the doctors into pages of four
        for (int i = 1; i < doctorModelList.size() + 1; i++) {
            // i runs from 1, so a new page starts at i = 1, 5, 9 and so on. For 10 doctors that
            // gives pages holding 0–3, 4–7 and 8–9, which is 3 pages; an empty list gives no
            // pages.
            if (i % 4 == 1) {
                myList = new ArrayList<>();
                lists.add(myList);
            }
            // The first pass always has i = 1 and creates a page, so myList is set before any add.
            if (myList != null){
                myList.add(doctorModelList.get(i - 1));
            }
        }
        // Appends to expertList, which only initView clears.
        for (List<DoctorModelData> list2 : lists) {
            ExpertPager expertPager = new ExpertPager(getContext(), list2);
            expertPager.setExpertPagerListener(this);
            expertList.add(expertPager);
        }
        ExpertPagerAdapter adapter = new ExpertPagerAdapter(expertList);
        expertViewPager.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Return from the login screen started by the health record tile; nothing happens unless a
        // user ID is now stored.
        if (requestCode == REQUEST_HOME_FRAGMENT) {
            if (SharePrefUtil.readUserID() != null) {
                // Only the member request is pending in this round, so the counters restart at 1
                // and 0 for dialogCance.
                allCount = 1;
                networkCount = 0;
                dialog.show();
                if (homeFrameListener != null) {
                    homeFrameListener.loginSuccess();
                }
                MyNetWorkRequest.sendMyRequest(getContext(), "http://api.report-service.example/"
                                + "Member/get_family_member?appid=YOUR_APP_ID" + "&mid=" + SharePrefUtil.readUserID(),
                        Request.Method.GET, null, null, dialog, GET_MEMBER, this);
            }
        } else if (requestCode == REQUEST_MEMBER_ALL_REPORT) {
            // Only the unread-report result from the records screen forwards to report reading.
            if (resultCode == MemberAllReportActivity.RESULT_UNREAD_REPORT && homeFrameListener != null) {
                homeFrameListener.goReportRead(doctorModel);
            }
        } else if (requestCode == REQUEST_ADD_REPORT && resultCode == 1021 && homeFrameListener != null) {
            // The upload screen returns the member to show under the "memberId" extra, which is
            // read only when the result code is 1021.
            homeFrameListener.goAllMember(data.getStringExtra("memberId"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_report:
                MobclickAgent.onEvent(getContext(), getString(R.string.mob_addreport));
                startActivityForResult(new Intent(getContext(), UploadActivity.class), REQUEST_ADD_REPORT);
                break;
            case R.id.health_record:
                MobclickAgent.onEvent(getContext(), getString(R.string.mob_health_record));
                // Without a stored user ID the login screen opens instead, and its result is
                // handled by the REQUEST_HOME_FRAGMENT branch above.
                if (SharePrefUtil.readUserID() != null) {
                    startActivityForResult(new Intent(getContext(), MemberAllReportActivity.class), REQUEST_MEMBER_ALL_REPORT);
                } else {
                    startActivityForResult(new Intent(getContext(), LoginActivity.class), REQUEST_HOME_FRAGMENT);
                }
                break;
            case R.id.report_read:
                MobclickAgent.onEvent(getContext(), getString(R.string.mob_report_read));
                if (homeFrameListener != null) {
                    homeFrameListener.goReportRead(doctorModel);
                }
                break;
            case R.id.medical_webivew:
                MobclickAgent.onEvent(getContext(), getString(R.string.mob_medical_appoint));
                Intent intent = new Intent(getContext(), MedicalWebActivity.class);
                intent.putExtra("url", MEDICAL_URL);
                startActivity(intent);
                break;
            // Retry from the no-network view: the counters are reset to 0 and getRecomDoctorList
            // raises allCount to 1.
            case R.id.refresh_button:
                dialog.show();
                allCount = 0;
                networkCount = 0;
                getRecomDoctorList();
                break;
        }
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // Counted before the isAdded check, so the spinner can still close after the fragment has
        // been detached.
        dialogCance();
        if (!isAdded()) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        // The state field is read with a key taken from string resources; if it is absent or not
        // numeric, parseInt throws.
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));
        switch (myNetWorkRequest.getMySelfFlag()) {
            case GET_RECOM_DOCTOR:
                if (noNetworkView != null) {
                    doctorFrame.removeView(noNetworkView);
                    noNetworkView = null;
                }
                // A successful response clears any retry view first and then rebuilds the doctor
                // pages from the parsed data.
                doctorModel = JSON.parseObject(jsonObjectStr, DoctorModel.class);
                initDoctorRecom(doctorModel.getData());

                // The app update check runs only after a successful doctor response.
                Update update = new Update(getContext(), LocalPathStr.getSDPath(getContext(), "/dbg.apk"));
                update.checkUpdate();
                break;

            case GET_MEMBER:
                // Passing null arguments to deleteMember clears the member table. The logged-in
                // user is then stored first from preference values, with an empty ID card.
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
                // Family rows are added only when state is 0. Otherwise the table is left holding
                // just the user's own row.
                if (state == 0) {
                    MemberModel memberModel = JSON.parseObject(jsonObjectStr, MemberModel.class);
                    for (MemberModelData model : memberModel.getData()) {
                        // Each member passes through changeDateToStr before it is stored.
                        model.changeDateToStr();
                        dbHelper.insertMemberTable(model);
                    }
                }
                break;
        }
    }

    @Override
    public void requestFaield(MyNetWorkRequest myNetWorkRequest) {
        if (!isAdded()) {
            return;
        }
        // Failures of other requests are ignored here and do not advance networkCount.
        switch (myNetWorkRequest.getMySelfFlag()) {
            case GET_RECOM_DOCTOR:
                creatNoNetwork();
                break;
        }
    }

    private void creatNoNetwork() {
        noNetworkView = new NoNetworkView(getContext());
        // The retry button reports to this fragment's onClick.
        noNetworkView.refreshButton.setOnClickListener(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Centered in doctorFrame at content width and full height, above the doctor pager.
        layoutParams.gravity = Gravity.CENTER;
        doctorFrame.addView(noNetworkView, layoutParams);
    }

    /**
     * Hides the spinner only when networkCount equals allCount exactly. For example, with both
     * requests sent allCount is 2, so the dialog closes on the second success.
     */
    private void dialogCance() {
        networkCount++;
        if (networkCount == allCount) {
            dialog.cancel();
        }
    }

    @Override
    public void expertClick(DoctorModelData model) {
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
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics page timing for "home" matches the
        // visible period.
        MobclickAgent.onPageStart("home");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("home");
    }
}
