/*
 * Runs the app's main screen: a launch image held for three seconds, a three-page guide on first
 * run, and a tab area where the home, discover, me and report-reading fragments share one
 * container. Tab clicks, nav-bar clicks and fragment callbacks all go through switchContent, which
 * hides the visible fragment and adds or shows the next one while mContent records which is
 * visible. The home fragment is added to the container when the launch delay ends with no guide,
 * or when the guide's last button is pressed. Login and home-activity results with a stored user
 * id fetch the family member list, and requestSuccess writes it to the local member table.
 */
package cn.pelrezo.zomcomreport.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.activity.login.LoginActivity;
import cn.pelrezo.zomcomreport.activity.message.MessageListActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.MemberAllReportActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.UploadActivity;
import cn.pelrezo.zomcomreport.adapter.viewpager.GuidePagerAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.doctor.DoctorModel;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModel;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;
import cn.pelrezo.zomcomreport.model.common_class.MyFile;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.view.custom.NavView;
import cn.pelrezo.zomcomreport.view.custom.TabBarView;
import cn.pelrezo.zomcomreport.view.fragment.FindFragment;
import cn.pelrezo.zomcomreport.view.fragment.HomeFragment;
import cn.pelrezo.zomcomreport.view.fragment.MeFragment;
import cn.pelrezo.zomcomreport.view.fragment.UpReoprtFragment;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class HomeActivity extends FragmentActivity implements HomeFragment.HomeFrameListener, MyNetWorkRequest.MyNetWorkRewuestListener, MeFragment.MeFragReadReportListener, UpReoprtFragment.UpReoprtFragmentListener {
    /**
     * What of the message the delay thread sends after 3000 ms; handleMessage acts on no other
     * value.
     */
    private static final int DELAY_WHAT = 101;
    /**
     * Request codes that onActivityResult matches; 1002 and 1001 both reload the member list when
     * a user id is stored.
     */
    private static final int UP_LOAD_REPORT = 1003;
    private static final int REQUEST_LOGIN = 1001;
    private static final int REQUEST_HOME_ACTIVITY = 1002;
    private NavView navView;
    /**
     * Fragment now visible in home_frame; it starts as homeFragment, and switchContent hides it
     * before showing another.
     */
    private Fragment mContent;
    private HomeFragment homeFragment;
    private MeFragment meFragment;
    private UpReoprtFragment upReportFragment;
    private Fragment findFragment;
    private ACProgressFlower dialog;

    private ViewPager guidePager;
    private GuidePagerAdapter guidePagerAdapter;
    private CircleIndicator circleIndicator;
    private TabBarView tabBarView;

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime;
    private ImageView startImage;
    private  DbHelper dbHelper;

    /**
     * Created with the activity on the main thread, so the message from delay's background thread
     * is handled on the UI thread, where views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DELAY_WHAT) {
                startImage.setVisibility(View.GONE);
                //如果没有引导页，则直接加载首页
                if (guidePagerAdapter == null) {
                    // commitAllowingStateLoss lets the commit go through if the three seconds end
                    // after the activity saved its state, where a plain commit would throw.
                    getSupportFragmentManager().beginTransaction().add(R.id.home_frame, homeFragment).commitAllowingStateLoss();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView builds the tabs anew, so the fragments of a saved state are not restored under them
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        initView();
        addEvents();

    }

    private void initView() {
        MobclickAgent.enableEncrypt(true);
        // The member table is created here, before getMemberList can lead to requestSuccess
        // writing rows into it.
        dbHelper = new DbHelper(this,1);


        dbHelper.createMemberTable();

        // Shown while the member list request runs and cancelled in requestSuccess; touches
        // outside it do not dismiss it.
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE).themeColor(Color.WHITE).fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        guidePager = (ViewPager) findViewById(R.id.guide);
        startImage = (ImageView) findViewById(R.id.start_image);
        // The delay thread reads homeFragment only after three seconds, and by then the lines
        // below have assigned it.
        delay();
        upReportFragment = new UpReoprtFragment();
        homeFragment = new HomeFragment();
        meFragment = new MeFragment();
        homeFragment.setHomeFrameListener(this);
        upReportFragment.setUpReoprtFragmentListener(this);
        meFragment.setMeFragReadReportListener(this);
        findFragment = new FindFragment();
        // The flag is written before the guide is built, so the guide appears on one launch only;
        // on later launches guidePagerAdapter stays null and the handler adds the home fragment
        // instead.
        if (!SharePrefUtil.readGuide()) {
            SharePrefUtil.writeGuide(true);
            initGuide();
        }
        MyFile.creatFileDir(this, "/report");
        MyFile.creatFileDir(this, "/consult");
        MyFile.creatFileDir(this,"/reportScale");

        mContent = homeFragment;
    }

    private void initGuide() {
        // Three pages come from the same layout, and only the third makes go_app_button visible.
        List<View> guideList = new ArrayList<>();
        View view = LayoutInflater.from(this).inflate(R.layout.view_guide, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.guide_image);
        imageView.setImageResource(R.drawable.guide1);
        guideList.add(view);
        view = LayoutInflater.from(this).inflate(R.layout.view_guide, null);
        imageView = (ImageView) view.findViewById(R.id.guide_image);
        imageView.setImageResource(R.drawable.guide2);
        guideList.add(view);
        view = LayoutInflater.from(this).inflate(R.layout.view_guide, null);
        imageView = (ImageView) view.findViewById(R.id.guide_image);
        Button goApp = (Button) view.findViewById(R.id.go_app_button);
        goApp.setVisibility(View.VISIBLE);
        goApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidePager.setVisibility(View.GONE);
                circleIndicator.setVisibility(View.GONE);
                // The click happens while the activity is in front, so a plain commit is used
                // here.
                getSupportFragmentManager().beginTransaction().add(R.id.home_frame, homeFragment).commit();
            }
        });
        imageView.setImageResource(R.drawable.guide3);
        guideList.add(view);
        guidePagerAdapter = new GuidePagerAdapter(guideList);
        guidePager.setAdapter(guidePagerAdapter);
        // The indicator is bound after the adapter is set, so it has the three pages to draw dots
        // for.
        circleIndicator = (CircleIndicator) findViewById(R.id.guide_indicator);
        circleIndicator.setViewPager(guidePager);
    }

    /**
     * 延时进入
     */
    private void delay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sleeping on a separate thread keeps the UI responsive; if the sleep is
                    // interrupted, no message is sent and the start image stays visible.
                    Thread.sleep(3000);
                    handler.sendEmptyMessage(DELAY_WHAT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 切换当前显示的Fragment
     *
     * @param to 要显示的Fragment
     */
    private void switchContent(Fragment to) {
        // Fragments are hidden, not removed, so each keeps its views and state. For example, going
        // from home to find the first time adds find; going back to home only shows it again.
        if (mContent != to) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(mContent).add(R.id.home_frame, to).commit();
            } else {
                transaction.hide(mContent).show(to).commit();
            }
            mContent = to;
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_HOME_ACTIVITY) {
            if (SharePrefUtil.readUserID() != null) {
                getMemberList();
            }
        }
        else if (requestCode == UP_LOAD_REPORT) {
            // The unread mark is checked again on return from the upload screen.
            showUnreadMark();
            // Result code 1021 carries a memberId extra, which is passed on to open that member's
            // reports.
            if (resultCode == 1021) {
                String mid = data.getStringExtra("memberId");
                Intent intent = new Intent(this, MemberAllReportActivity.class);
                intent.putExtra("memberId", mid);
                startActivity(intent);
            }
        } else if (requestCode == REQUEST_LOGIN) {
            if (SharePrefUtil.readUserID() != null) {
                getMemberList();
            }
        }

    }

    public void getMemberList() {
        // The dialog is handed to sendMyRequest together with this activity as listener;
        // requestSuccess cancels it.
        dialog.show();
        // The stored user id is appended as the mid parameter of the request.
        MyNetWorkRequest.sendMyRequest(this, "http://api.report.example/Member/get_family_member?appid=YOUR_APP_ID&mid=" + SharePrefUtil.readUserID(), Request.Method.GET, null, null, dialog, 0, this);
    }

    private void addEvents() {
        navView = (NavView) findViewById(R.id.nav_view);
        showUnreadMark();
        // Clicks can only arrive after addEvents returns, so tabBarView, assigned further down, is
        // set by the time leftOnClick uses it.
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                navView.getLeftFrame().setVisibility(View.GONE);
                switchContent(homeFragment);
                navView.setMiddleTitle("读报告");
                tabBarView.homeClick(true);
            }

            @Override
            public void rightOnClick() {
                // With no stored user id, login opens for a result, and onActivityResult then
                // loads the member list.
                if (SharePrefUtil.readUserID() == null) {
                    startActivityForResult(new Intent(HomeActivity.this, LoginActivity.class), REQUEST_LOGIN);
                } else {
                    navView.getUnreadImage().setVisibility(View.GONE);
                    startActivity(new Intent(HomeActivity.this, MessageListActivity.class));
                }
            }
        });
        tabBarView = new TabBarView(this);
        tabBarView.setTabBarOnClick(new TabBarView.TabBarOnClick() {
            @Override
            public void homeClick() {
                navView.getLeftFrame().setVisibility(View.GONE);
                navView.setMiddleTitle("读报告");
                switchContent(homeFragment);
            }

            @Override
            public void reportClick() {
                // The home fragment's doctor model is copied to the report fragment before the
                // upload screen opens.
                upReportFragment.setDoctorModel(homeFragment.getDoctorModel());
                startActivityForResult(new Intent(HomeActivity.this, UploadActivity.class), UP_LOAD_REPORT);
            }

            @Override
            public void findClick() {
                navView.setMiddleTitle("发现");
                navView.getLeftFrame().setVisibility(View.GONE);
                switchContent(findFragment);
            }

            @Override
            public void meClick() {
                navView.setMiddleTitle("我的");
                navView.getLeftFrame().setVisibility(View.GONE);
                // A stored unread consult count is shown in brackets, for example "(3)", when the
                // fragment's count view exists.
                if (SharePrefUtil.readUnReadConsult()!= null) {
                    if (meFragment.getConsultCount() != null) {
                        meFragment.getConsultCount().setText("(" + SharePrefUtil.readUnReadConsult() + ")");
                    }
                }
                // A me fragment that has not finished loading is replaced by a new instance, which
                // needs the read-report listener set again.
                if(!meFragment.isLoadFinish()){
                    meFragment = new MeFragment();
                    meFragment.setMeFragReadReportListener(HomeActivity.this);
                }
                switchContent(meFragment);
            }
        });
    }

    /**
     * The mark is shown only for a signed-in user who has not read the app intro; this method
     * never hides it, and rightOnClick hides it when messages open.
     */
    private void showUnreadMark() {
        if (SharePrefUtil.readUserID() != null) {
            if(!SharePrefUtil.readAppIntroRead()) {
                navView.getUnreadImage().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 监听home界面跳往报告解读界面
     *
     * @param doctorModel
     */
    @Override
    public void goReportRead(DoctorModel doctorModel) {
        // The left frame is made visible here, so leftOnClick can return from report reading to
        // home.
        tabBarView.homeClick(false);
        navView.setMiddleTitle("报告解读");
        navView.getLeftFrame().setVisibility(View.VISIBLE);
        upReportFragment.setDoctorModel(doctorModel);
        switchContent(upReportFragment);
    }

    @Override
    public void goAllMember(String mid) {
        Intent intent = new Intent(HomeActivity.this, MemberAllReportActivity.class);
        intent.putExtra("memberId", mid);
        startActivity(intent);
    }

    @Override
    public void loginSuccess() {
        showUnreadMark();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // With exitTime at 10000 ms, a press at 11500 ms is 1500 ms later, not over 2000, so
            // the app exits; a press at 13000 ms shows the toast again and resets exitTime.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                return true;
            } else {
                this.finish();
                // System.exit ends the process right after finish, so the code after this branch
                // is not reached.
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();
        // Rows are written in order: deleteMember is called with null arguments, then the
        // signed-in user, built from stored preferences with an empty id card, is inserted, then
        // each returned member after changeDateToStr.
        MemberModel memberModel = JSON.parseObject(jsonObjectStr, MemberModel.class);
        dbHelper.deleteMember(null,null);
        MemberModelData myModel = new MemberModelData();
        myModel.setSex(SharePrefUtil.readUserSex());
        myModel.setName(SharePrefUtil.readUserName());
        myModel.setRelationship(SharePrefUtil.readUserRelation());
        myModel.setId(SharePrefUtil.readUserID());
        myModel.setBirthday(SharePrefUtil.readUserBirthday());
        myModel.setMobile(SharePrefUtil.readUserTelephone());
        myModel.setId_card("");

        dbHelper.insertMemberTable(myModel);
        for(MemberModelData data : memberModel.getData()){
            data.changeDateToStr();
            dbHelper.insertMemberTable(data);
        }
    }

    @Override
    public void goToReadReport() {
        // MeFragment calls this; it sets the tab bar with meClick(false) and shows the same report
        // fragment that goReportRead uses.
        tabBarView.meClick(false);
        navView.setMiddleTitle("报告解读");
        navView.getLeftFrame().setVisibility(View.VISIBLE);
        switchContent(upReportFragment);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics and push sessions follow the activity lifecycle, paired with the resume calls
        // below.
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
