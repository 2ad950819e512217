/*
 * Discovery tab that shows two featured article images fetched from a web API and sends taps on to
 * the monitor, assessment, activity and web pages. onCreateView first runs initView, which shows a
 * progress dialog and starts the article request, and then addEvents, which wires the click
 * targets. addEvents relies on views that initView found. Network replies arrive through
 * requestSuccess and requestFaield, which tell them apart by the flag given to each request.
 * Entries that need a login open the login screen for a result, and on return a logged-in user's
 * family member list is fetched and written to the local database.
 */
package cn.pelrezo.zomcomreport.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.activity.find.MonitorActivity;
import cn.pelrezo.zomcomreport.activity.find.PelrezoAtActivity;
import cn.pelrezo.zomcomreport.activity.login.LoginActivity;
import cn.pelrezo.zomcomreport.activity.webview.MedicalWebActivity;
import cn.pelrezo.zomcomreport.model.JsonModel.find.WeekCookModel;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModel;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;
import cn.pelrezo.zomcomreport.model.common_class.BitmapCache;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.model.system_class.MyApplication;
import cn.pelrezo.zomcomreport.view.custom.NoNetworkView;
import cn.pelrezo.zomcomreport.view.layout.TouchLiner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends Fragment implements View.OnClickListener, MyNetWorkRequest.MyNetWorkRewuestListener, MyNetWorkRequest.MyNetWorkFaieldListener {

    private ImageView firstWeekCook;
    private ImageView secondWeekCook;

    private Button moreButton;

    private ACProgressFlower dialog;
    private NoNetworkView noNetworkView;
    private FrameLayout weekCookFrame;

    /**
     * Base address for the assessment page. The user's telephone number is appended after "/mob/"
     * when the page is opened.
     */
    private final String PELREZO_MONITOR_URL = "http://portal.example/Poll/p_lst";
    private final String WEEK_COOK_MORE = "http://m.news.example/news-zt/list.html";


    /**
     * These flags are given to MyNetWorkRequest and read back through getMySelfFlag to route
     * replies. LOGIN_REQUEST is instead the request code for the login activity.
     */
    private final int GET_WEEK_COOK = 1001;
    private final int LOGIN_REQUEST = 1002;
    private final int GET_MEMBER = 1003;


    private DbHelper dbHelper;


    /**
     * Articles parsed from replies, appended in server order. Entries 0 and 1 back the two image
     * views and their click handlers.
     */
    private List<WeekCookModel> weekCookList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_find,container,false);
        initView(mView);
        addEvents(mView);
        return mView;
    }

    // 实例化各种控件
    private void initView(View view) {
        // The progress dialog is passed to the requests as an argument, and touching outside it
        // does not dismiss it.
        dialog = new ACProgressFlower.Builder(getContext())
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);

        dbHelper = new DbHelper(getContext(),1);

        firstWeekCook = (ImageView) view.findViewById(R.id.first_week_cook);
        secondWeekCook = (ImageView) view.findViewById(R.id.second_week_cook);

        moreButton = (Button) view.findViewById(R.id.more_button);

        weekCookFrame = (FrameLayout) view.findViewById(R.id.week_cook_frame);
        // The dialog is shown before the first request starts, and requestSuccess cancels it.
        dialog.show();
        getWeekCook();

    }

    // 添加事件响应
    private void addEvents(View view) {
        TouchLiner monitorLiner = (TouchLiner)view.findViewById(R.id.monitor_liner);
        TouchLiner assessmentLiner = (TouchLiner)view.findViewById(R.id.assessment_liner);
        TouchLiner activityLiner = (TouchLiner)view.findViewById(R.id.activity_liner);

        monitorLiner.setOnClickListener(this);
        assessmentLiner.setOnClickListener(this);
        activityLiner.setOnClickListener(this);

        firstWeekCook.setOnClickListener(this);
        secondWeekCook.setOnClickListener(this);

        moreButton.setOnClickListener(this);
    }

    private void getWeekCook(){
        // Sends the article request with the GET_WEEK_COOK flag. The failure listener is attached
        // after the send. The member request in onActivityResult gets no failure listener.
        MyNetWorkRequest myNetWorkRequest = MyNetWorkRequest.sendMyRequest(getContext(),"http://api.example/NewsZt/getNews?appid=YOUR_APP_ID",Request.Method.GET,null,null,dialog,GET_WEEK_COOK,this);
        myNetWorkRequest.setMyNetWorkFaieldListener(this);
    }


    @Override
    public void onClick(View v) {
        // Monitor and assessment need a stored user id. Without one, the login screen opens with
        // LOGIN_REQUEST, and onActivityResult then only fetches members; the requested page does
        // not open.
        switch (v.getId()) {
            case R.id.monitor_liner:
                if (SharePrefUtil.readUserID() != null) {
                    startActivity(new Intent(getContext(), MonitorActivity.class));
                } else {
                    startActivityForResult(new Intent(getContext(), LoginActivity.class), LOGIN_REQUEST);
                }
                break;
            case R.id.assessment_liner:
                if (SharePrefUtil.readUserID() != null) {
                    // For example, a stored telephone of 555 opens the base address followed by
                    // "/mob/555".
                    goToPelrezoWeb(PELREZO_MONITOR_URL + "/mob/" + SharePrefUtil.readUserTelephone());
                } else {
                    startActivityForResult(new Intent(getContext(), LoginActivity.class), LOGIN_REQUEST);
                }
                break;
            case R.id.activity_liner:
                startActivity(new Intent(getContext(), PelrezoAtActivity.class));
                break;
            case R.id.more_button:
                goToPelrezoWeb(WEEK_COOK_MORE);
                break;
            case R.id.first_week_cook:
                // The size checks stop taps that come before the reply, or when the reply held
                // fewer articles, from indexing past the end of the list.
                if (weekCookList.size() >= 1) {
                    WeekCookModel model = weekCookList.get(0);
                    goToPelrezoWeb(model.getWeekUrl());
                }
                break;
            case R.id.second_week_cook:
                if (weekCookList.size() >= 2) {
                    WeekCookModel model = weekCookList.get(1);
                    goToPelrezoWeb(model.getWeekUrl());
                }
                break;
            // refresh_button belongs to the NoNetworkView added in creatNoNetwork. The handler
            // removes that view and repeats the request, without showing the progress dialog
            // again.
            case R.id.refresh_button:
                weekCookFrame.removeView(noNetworkView);
                getWeekCook();
                break;
            default:
                break;
        }
    }

    private void goToPelrezoWeb(String url){
        Intent intent = new Intent(getContext(), MedicalWebActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
    }


    @Override
    public void requestFaield(MyNetWorkRequest myNetWorkRequest) {
        // Returns early once the fragment is detached, because creatNoNetwork needs its context
        // and views.
        if (!isAdded()) {
            return;
        }
        // Only a failed article request shows the no-network view. Other failures are ignored
        // here.
        switch (myNetWorkRequest.getMySelfFlag()){
            case GET_WEEK_COOK:
                creatNoNetwork();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the member fetch runs whenever a user id is stored after
        // returning from the login screen.
        if (requestCode == LOGIN_REQUEST && SharePrefUtil.readUserID()!=null){
            MyNetWorkRequest.sendMyRequest(getContext(),"http://api.example/Member/get_family_member?appid=YOUR_APP_ID&mid=" + SharePrefUtil.readUserID(),Request.Method.GET,null,null,dialog,GET_MEMBER,this);
        }
    }

    /**
     * Adds a no-network view centred over the article area. Its refresh button routes into
     * onClick.
     */
    private void creatNoNetwork(){
        noNetworkView = new NoNetworkView(getContext());
        noNetworkView.refreshButton.setOnClickListener(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        weekCookFrame.addView(noNetworkView,layoutParams);
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // The dialog is cancelled before the isAdded check, so it closes even when the fragment is
        // gone.
        dialog.cancel();
        if (!isAdded()) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        // state is read as a string under the key named by R.string.state and then parsed, so a
        // missing or non-numeric value throws NumberFormatException here. A state of 0 is the
        // success case for both requests.
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));
        switch (myNetWorkRequest.getMySelfFlag()){
            case GET_WEEK_COOK:
                if (state == 0){
                    JSONArray jsonArray = jsonObject.getJSONArray(getString(R.string.data));
                    ImageLoader imageLoader = new ImageLoader(MyApplication.getRequestQueue(),new BitmapCache());
                    for (int i=0 ; i<jsonArray.size() ; i++){
                        // jsonObject is reused for each array element, since the top-level object
                        // is no longer needed.
                        jsonObject = jsonArray.getJSONObject(i);
                        WeekCookModel model = new WeekCookModel(jsonObject);
                        weekCookList.add(model);
                        ImageLoader.ImageListener imageListener = null;
                        // Only the first two articles get images, loaded into firstWeekCook and
                        // secondWeekCook with week_default as both placeholder and error image.
                        // Later articles are kept in the list only.
                        if (i==0) {
                            imageListener = ImageLoader.getImageListener(firstWeekCook,R.drawable.week_default,R.drawable.week_default);
                        } else if (i == 1) {
                            imageListener = ImageLoader.getImageListener(secondWeekCook,R.drawable.week_default,R.drawable.week_default);
                        }
                        if (imageListener != null) {
                            imageLoader.get(model.getWeekImage(),imageListener);
                        }
                    }
                }
                break;
            case GET_MEMBER:
                // The local member table is rebuilt in stages. deleteMember is called with null
                // arguments, and then the logged-in user is inserted from saved preferences with
                // an empty id card, whatever the state. Family members from the reply are added
                // only when state is 0.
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
                if(state == 0){
                    MemberModel memberModel = JSON.parseObject(jsonObjectStr,MemberModel.class);
                    for (MemberModelData model : memberModel.getData()){
                        // Each model's dates are converted to strings before it is stored.
                        model.changeDateToStr();
                        dbHelper.insertMemberTable(model);
                    }
                }
        }
    }
}
