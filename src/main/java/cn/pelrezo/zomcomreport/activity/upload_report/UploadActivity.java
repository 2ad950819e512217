/*
 * Lets a logged-in user pick a family member and either upload report photos or associate an
 * existing report. The user id, name, sex and birthday come from SharePrefUtil; while no id is
 * stored, each action opens LoginActivity first. After login returns, the family members are
 * fetched and the local member table is rebuilt with the user's own row first, then the list is
 * reloaded. The manual path checks camera permission, opens the photo picker, and passes the
 * chosen paths to PictureUpActivity. Both the upload and associate screens receive any incoming
 * "memberModel" extra. When either returns 1021, the result is relayed to this screen's caller and
 * this screen closes.
 */
package cn.pelrezo.zomcomreport.activity.upload_report;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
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
import cn.pelrezo.zomcomreport.activity.associated_report.StartAssociatedActivity;
import cn.pelrezo.zomcomreport.activity.login.LoginActivity;
import cn.pelrezo.zomcomreport.adapter.listview.MemberAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModel;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;
import cn.pelrezo.zomcomreport.model.common_class.BitmpUtil;
import cn.pelrezo.zomcomreport.model.common_class.LocalPathStr;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.lling.photopicker.PhotoPickerActivity;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传报告到网络
 */
public class UploadActivity extends Activity implements AdapterView.OnItemClickListener, MyNetWorkRequest.MyNetWorkRewuestListener {

    /**
     * REQUEST_CAMERA is a permission request code. The others are activity request codes handled
     * in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1008;
    private static final int REQUEST_CAMERA = 1009;
    private static final int REQUEST_ASSOCIATE = 1010;
    private static final int REQUEST_HAND_LAOD = 1012;
    private static final int REQUEST_LOGIN = 1011;


    private TextView userName;
    private CircleImageView userPhoto;

    private ListView memberListview;

    /**
     * 本地数据库
     */
    private DbHelper dbHelper;

    /**
     * Replaced in full by initMemberList. The position in onItemClick indexes this list.
     */
    private List<MemberModelData> memberList = new ArrayList<>();

    private String mid;

    private String userNameStr;

    private String userSex;
    private String userBirth;

    private ACProgressFlower dialog;


    private MemberAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        initView();
        addEvents();


    }


    private void initView() {



        // Read once here. Only userNameStr changes later, when a member is picked.
        mid = SharePrefUtil.readUserID();

        userNameStr = SharePrefUtil.readUserName();

        userSex = SharePrefUtil.readUserSex();

        userBirth = SharePrefUtil.readUserBirthday();


        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();

        dialog.setCanceledOnTouchOutside(false);


        // Local member table, version 1; the member list and the family-member response both read
        // and write it.
        dbHelper =  new DbHelper(this, 1);

        userName = (TextView) findViewById(R.id.user_name);
        memberListview = (ListView) findViewById(R.id.member_listview);

        memberListview.setOnItemClickListener(this);


        // The member list is loaded from the local database only when a user id is stored.
        if (SharePrefUtil.readUserID() != null){


            //读取本地头像
          BitmpUtil.getDiskBitmap(LocalPathStr.getSDPath(this,"/userPhoto.jpg"));
          initMemberList();

        }

    }



    private void addEvents(){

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



    /**
     *
     * 选择图片后回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        switch (requestCode){

            case REQUEST_HAND_LAOD:

                // 1021 from PictureUpActivity means the upload finished. The data intent is handed
                // on unchanged to this screen's caller and the screen closes.
                if (resultCode == 1021){

                    Log.i("zhugeMid",data.getStringExtra("memberId"));

                    setResult(resultCode,data);
                    finish();

                }

                break;

            case REQUEST_LOGIN:

                // The user id is checked again regardless of the login result code. The list
                // request uses self flag 0, and requestSuccess treats any response as the
                // family-member list.
                if (SharePrefUtil.readUserID() != null){

                    dialog.show();


                    //会员列表
                    MyNetWorkRequest.sendMyRequest(this, "http://api.health-report.example/Member/get_family_member?appid=YOUR_APP_ID&mid="+SharePrefUtil.readUserID(),
                            Request.Method.GET, null, null, dialog, 0,this);

                }



                break;



            case REQUEST_ASSOCIATE:

                // Same relay as the upload path, for StartAssociatedActivity.
                if (resultCode == 1021){


                    setResult(resultCode,data);
                    finish();
                }


                break;

            case REQUEST_CODE_PICK_IMAGE:


                if (resultCode == RESULT_OK) {

                    // Cleared first so reportList holds only the paths from this selection.
                    reportList.clear();
                    List<String> list = data.getStringArrayListExtra("picker_result");
                    reportList.addAll(list);

                    //跳转到图片上传区
                    Intent intent =  new Intent(this,PictureUpActivity.class);
                    intent.putStringArrayListExtra("reportList", (ArrayList<String>) reportList);
                    // The member chosen by this screen's caller, if any, is forwarded to the
                    // upload screen.
                    if (getIntent().getSerializableExtra("memberModel") != null){

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("memberModel",getIntent().getSerializableExtra("memberModel"));
                        intent.putExtras(bundle);
                    }
                    startActivityForResult(intent, REQUEST_HAND_LAOD);

                }

                break;


        }



    }


    /**
     * Latest picked image paths; goToCaramePhoto also uses its size to cap the next pick. For
     * example, after 5 photos were picked, the next picker allows 20 − 5 = 15.
     */
    private List<String>reportList =  new ArrayList<>();

    /**
     * 点击会员
     * @param view
     */
    public void memberList(View view){


        // Without a stored user id the login screen opens; otherwise the member list is expanded
        // or collapsed.
        if (SharePrefUtil.readUserID() == null){

            Intent intent =  new Intent(this, LoginActivity.class);
            startActivityForResult(intent,REQUEST_LOGIN);

        }else {

            memberScaleAnnimation(memberListview);

        }


    }

    /**
     * 会员名点击隐藏显示效果
     */
    private void memberScaleAnnimation(View view) {

        // GONE becomes VISIBLE while scaling height from 0 to 1; VISIBLE becomes GONE while
        // scaling from 1 to 0. Each animation lasts 1000 ms. Visibility changes before the
        // animation starts.
        Animation scaleAnimation = null ;

        if (view.getVisibility() == View.GONE) {

            view.setVisibility(View.VISIBLE);

            scaleAnimation = new ScaleAnimation(1, 1, 0, 1);

        } else if (view.getVisibility() == View.VISIBLE) {


            view.setVisibility(View.GONE);

            scaleAnimation = new ScaleAnimation(1, 1, 1, 0);

        }

        scaleAnimation.setDuration(1000);

        view.startAnimation(scaleAnimation);
    }




    /**
     *
     * 手动上传报告
     * @param view
     */
    public void handUpload(View view){

        // Same login gate as memberList; once logged in, the flow leads to the camera permission
        // check.
        if (SharePrefUtil.readUserID() == null){

            Intent intent =  new Intent(this, LoginActivity.class);
            startActivityForResult(intent,REQUEST_LOGIN);

        }else {

            getImageFromAlbum();

        }

    }




    public void associatedReport(View view){

        // Same login gate. The associate screen gets the caller's "memberModel" when present and
        // is started for a result.
        if (SharePrefUtil.readUserID() == null){

            Intent intent =  new Intent(this, LoginActivity.class);
            startActivityForResult(intent,REQUEST_LOGIN);

        }else {

            //关联报告
            Intent intent =  new Intent(this,StartAssociatedActivity.class);

            if (getIntent().getSerializableExtra("memberModel") != null){

                Bundle bundle = new Bundle();
                bundle.putSerializable("memberModel",getIntent().getSerializableExtra("memberModel"));
                intent.putExtras(bundle);
            }


            startActivityForResult(intent,REQUEST_ASSOCIATE);

        }



    }


    /**
     *  从图库获取图片
     */
    private void getImageFromAlbum() {

            //检查相机权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and later without the CAMERA permission, a request is made and this
                // method returns. The picker is then opened from onRequestPermissionsResult once
                // permission is granted.
                int checkCameraPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                if (checkCameraPhonePermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                    return;
                }

            }
            goToCaramePhoto();

    }

    /**
     * 调用相机权限申请的回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CAMERA:


                // An empty grantResults, which Android returns when the request is interrupted,
                // falls into the denied branch and shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goToCaramePhoto();
                } else {

                    Toast.makeText(this, "照相权限不允许,请前往设置允许照相权限", Toast.LENGTH_SHORT).show();
                }

                break;

            // Permission results for other codes go to the default handling.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }


    }

    /**
     * 跳转至拍照界面
     */

    private void goToCaramePhoto() {
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        // The picker is asked to show its camera entry and use select mode 1. max_num limits the
        // pick to 20 minus the paths already held.
        intent.putExtra("is_show_camera", true);
        intent.putExtra("select_mode", 1);
        intent.putExtra("max_num", 20 - reportList.size());
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }


    /**
     * 会员名点击
     * @param adapterView
     * @param view
     * @param position
     * @param l
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {


        // Collapses the list before updating the label.
        memberScaleAnnimation(adapterView);

        MemberModelData memberModel = memberList.get(position);

        // The user's own entry shows only the name; any other member shows "relationship-name".
        if (memberModel.getId().equals(SharePrefUtil.readUserID())) {

            userName.setText(memberModel.getName());

        } else {

            userName.setText(memberModel.getRelationship() + "-" + memberModel.getName());


        }

        userNameStr = memberModel.getName();


    }



    /**
     * 初始化会员列表
     */
    private void initMemberList(){

        //从本地数据库读取会员
        memberList =  dbHelper.queryMemberTable(null,null);

        adapter =  new MemberAdapter(memberList,this);
        memberListview.setAdapter(adapter);
    }

    /**
     * 家庭成员请求回调
     * @param myNetWorkRequest
     * @param jsonObjectStr
     */
    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {




            // The progress dialog is cancelled before the table is rebuilt.
            dialog.cancel();

            // Clears the member table, then inserts the user's own row from preferences with an
            // empty id card. The fetched members follow, each converted by changeDateToStr before
            // insertion. Finally the list view is refreshed from the table.
            dbHelper.deleteMember(null,null);

            MemberModel memberModel = JSON.parseObject(jsonObjectStr, MemberModel.class);

            MemberModelData myModel = new MemberModelData();

            myModel.setSex(SharePrefUtil.readUserSex());

            myModel.setName(SharePrefUtil.readUserName());

            myModel.setRelationship(SharePrefUtil.readUserRelation());

            myModel.setId(SharePrefUtil.readUserID());

            myModel.setBirthday(SharePrefUtil.readUserBirthday());

            myModel.setMobile(SharePrefUtil.readUserTelephone());

            myModel.setId_card("");

            dbHelper.insertMemberTable(myModel);

            for (MemberModelData model : memberModel.getData()) {

                model.changeDateToStr();


                dbHelper.insertMemberTable(model);

            }

            initMemberList();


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
