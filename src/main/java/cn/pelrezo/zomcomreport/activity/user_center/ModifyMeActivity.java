/*
 * Edits the user's profile: name (through ModifyNameActivity), birthday (date picker), sex
 * (single-choice dialog) and avatar (photo picker, after a camera permission check). The screen
 * starts from values in SharePrefUtil and from a cached avatar file. The right button in the
 * navigation bar calls sendRequest, which posts the profile fields and also uploads the avatar if
 * one was picked. networkCount and allCount make the waiting dialog close and the success toast
 * appear only after every sent request has succeeded. On success the profile values are written
 * back to preferences, and the avatar is scaled and saved to the file that initView loads next
 * time.
 */
package cn.pelrezo.zomcomreport.activity.user_center;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.common_class.BitmpUtil;
import cn.pelrezo.zomcomreport.model.common_class.LocalPathStr;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SexModel;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.button.BaseButton;
import cn.pelrezo.zomcomreport.view.custom.MeItemView;
import cn.pelrezo.zomcomreport.view.custom.NavView;
import cn.pelrezo.zomcomreport.view.dialog.date_time.MyDatePickerDialog;

import com.android.volley.Request;
import com.lling.photopicker.PhotoPickerActivity;
import com.lling.photopicker.utils.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改个人信息
 */
public class ModifyMeActivity extends Activity implements View.OnClickListener, MyNetWorkRequest.MyNetWorkRewuestListener {

    /**
     * REQUEST_CODE_PICK_IMAGE and MODIFY_NAME are activity result request codes, and
     * REQUEST_CAMERA is the permission request code.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1009;
    private static final int REQUEST_CAMERA = 1008;
    /**
     * MODIFY_PHOTO and MODIFY_INFO are passed to MyNetWorkRequest as flags and read back through
     * getMySelfFlag in requestSuccess to tell the responses apart.
     */
    private static final int MODIFY_PHOTO = 1011;
    private static final int MODIFY_NAME = 1012;
    private static final int MODIFY_INFO = 10010;

    //性别当前索引
    private int sexCurrentIndex = 0;

    //用户名修改
    private MeItemView userName;

    //生日修改
    private MeItemView userBirthday;

    //性别修改
    private MeItemView userSex;

    //头像点击跳转相册
    private CircleImageView userPhoto;

    //选择的照片
    private List<String> photoString;

    //等待框
    private ACProgressFlower dialog;

    //当前网络连接个数
    private int networkCount;

    //全部网络连接个数
    private int allCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_me);
        initView();
        addEvents();
    }

    //初始化 view
    private void initView() {
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        userName = (MeItemView) findViewById(R.id.user_name);
        userBirthday = (MeItemView) findViewById(R.id.user_birthday);
        userSex = (MeItemView) findViewById(R.id.user_sex);
        userPhoto = (CircleImageView) findViewById(R.id.user_photho);
        userPhoto.setOnClickListener(this);
        // Loads the avatar saved after an earlier successful upload; if there is no bitmap, the
        // layout's own image stays.
        Bitmap bitmap = BitmpUtil.getDiskBitmap(LocalPathStr.getSDPath(this,"/userPhoto.jpg"));
        if(bitmap != null){
            userPhoto.setImageBitmap(bitmap);
        }
        if(SharePrefUtil.readUserName() != null){
            userName.getContentTextView().setText(SharePrefUtil.readUserName());
        }
        // Converts the stored sex id into display text through SexModel; modifyInfo later maps
        // that text back to a server value.
        userSex.getContentTextView().setText(SexModel.getSexString(this,SharePrefUtil.readUserSex()));
        if(SharePrefUtil.readUserBirthday() != null){
            userBirthday.getContentTextView().setText(SharePrefUtil.readUserBirthday());
        }
    }

    //添加点击事件
    private void addEvents() {
        NavView navView = (NavView) findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                finish();
            }

            @Override
            public void rightOnClick() {
                sendRequest();
            }
        });
    }

    /**
     * 发送修改个人信息的网络请求
     */
    public void sendRequest(){
        // Counters are reset on every send: one request for the info, plus one if a photo was
        // picked. For example, with a photo allCount is 2, and the dialog closes on the second
        // success.
        networkCount = 0;
        allCount = 1;
        dialog.show();
        modifyInfo();
        // photoString is set only after the picker returns RESULT_OK, so without a picked photo
        // only the info request goes out.
        if(photoString != null){
            allCount ++ ;
            modifyPhoto();
        }
    }


    /**
     * 性别选择对话框
     */
    private void genderDialog() {
        final String[] items = {"男", "女"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择性别");
        // Preselects sexCurrentIndex; each tap updates the index at once, but the label changes
        // only when 确定 is pressed.
        builder.setSingleChoiceItems(items, sexCurrentIndex,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sexCurrentIndex = which;
                    }
                });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Index 0 is 男 and index 1 is 女, the same literals that modifyInfo compares
                // against.
                userSex.getContentTextView().setText(items[sexCurrentIndex]);
            }
        });
        builder.create().show();
    }

    /**
     * 日期选择
     */
    private void showDateDialog() {
        // The picker opens on today's date, not on the stored birthday.
        Calendar cal = Calendar.getInstance();
        MyDatePickerDialog dateDlg = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear starts at zero, hence the +1; picking 5 March 2020 gives year 2020,
                // month 2, day 5, which shows as "2020-3-5" without zero padding.
                userBirthday.getContentTextView().setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dateDlg.setTitle("请选择日期");
        dateDlg.show();
    }


    /**
     * 修改用户名
     */
    private void showNameDialog() {
        View contenView = LayoutInflater.from(this).inflate(R.layout.view_modify_name, null);
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth() / 3 * 2;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setContentView(contenView);

        final EditText nameEdit = (EditText) contenView.findViewById(R.id.name_edit);

        BaseButton sureButton = (BaseButton) contenView.findViewById(R.id.sureButton);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameEdit.getText().length() == 0) {
                    Toast.makeText(ModifyMeActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    userName.getContentTextView().setText(nameEdit.getText().toString());
                    dialog.cancel();
                }
            }
        });
    }


    //获取相机权限
    private void getImageFromAlbum() {
        // Runtime permission checks apply from Android M; on older versions the permission is
        // granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCameraPhonePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);
            if (checkCameraPhonePermission == PackageManager.PERMISSION_GRANTED){
                goToCaramePhoto();
                return;
            }else{
                // The user's answer arrives in onRequestPermissionsResult under REQUEST_CAMERA,
                // which opens the picker if access was granted.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);
                return;
            }
        } else {
            goToCaramePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before reading the first entry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goToCaramePhoto();
                } else {
                    Toast.makeText(this, "照相权限不允许,请前往设置允许照相权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 跳转相机
     */
    private void goToCaramePhoto() {
        // Extras for the photo picker library: show the camera and allow at most one image; the
        // result returns under REQUEST_CODE_PICK_IMAGE.
        Intent intent = new Intent(ModifyMeActivity.this, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", true);
        intent.putExtra("select_mode", 1);
        intent.putExtra("max_num", 1);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                // Keeps the picked path list for the upload; only the first entry is previewed, at
                // 200 by 200.
                photoString = data.getStringArrayListExtra("picker_result");
                ImageLoader.getInstance().display(photoString.get(0), userPhoto, 200, 200);
            }
        } else if (requestCode == MODIFY_NAME) {
            // 101 is the code ModifyNameActivity sets on save; leaving that screen any other way
            // keeps the current name.
            if (resultCode == 101) {
                userName.getContentTextView().setText(data.getStringExtra("userName"));
            }
        }
    }

    public void modifyName(View view) {
        startActivityForResult(new Intent(ModifyMeActivity.this, ModifyNameActivity.class), MODIFY_NAME);
    }

    public void modifyBirthday(View view) {
        showDateDialog();
    }

    public void modifySex(View view) {
        genderDialog();
    }


    //修改用户信息
    private void modifyInfo(){
        Map<String,String> params = new HashMap<>();
        params.put("appid","YOUR_APP_ID");
        params.put("mid",SharePrefUtil.readUserID());
        params.put("username",userName.getContentTextView().getText().toString());
        // Maps the displayed sex text to the server values in string resources; any other text,
        // such as an unset label, sends "0".
        if(userSex.getContentTextView().getText().equals("男")){
            params.put("sex",getString(R.string.man));
        }else if(userSex.getContentTextView().getText().equals("女")){
            params.put("sex",getString(R.string.woman));
        }else{
            params.put("sex","0");
        }
        params.put("birthday",userBirthday.getContentTextView().getText().toString());
        // Tagged MODIFY_INFO so requestSuccess knows to save the profile fields locally.
        MyNetWorkRequest.sendMyRequest(this,"http://api.report-service.example/Member/edit_memebr",Request.Method.POST,params,null,dialog,MODIFY_INFO,this);
    }


    //修改用户头像
    private void modifyPhoto(){
        Map<String,String> params = new HashMap<>();
        params.put("appid","YOUR_APP_ID");
        params.put("token",SharePrefUtil.readToken());
        params.put("timestamp",SharePrefUtil.readTimesTamp());
        params.put("mid",SharePrefUtil.readUserID());
        params.put("upload_from",getResources().getString(R.string.android));
        // Sends the picked path list as the file argument, so the image goes along with these form
        // fields.
        MyNetWorkRequest.sendMyRequest(this,"http://api.report-service.example/Member/modify_member_photo",Request.Method.POST,params,photoString,dialog,MODIFY_PHOTO,this);
    }


    //进行网络统计
    private void dialogCance() {
        // Counts one successful response; the dialog closes and the toast shows only when the
        // count reaches the number of requests sent.
        this.networkCount++;
        if (networkCount == allCount) {
            dialog.cancel();
            Toast.makeText(this, "修改个人信息成功", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_photho:
                getImageFromAlbum();
                break;
            default:
                break;
        }
    }


    /**
     * 网络请求成功的回调
     * @param myNetWorkRequest
     * @param jsonObjectStr
     */
    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialogCance();
        // The counter is updated before this branch, so the toast can appear before the local
        // copies are written.
        switch (myNetWorkRequest.getMySelfFlag()) {
            case MODIFY_PHOTO:
                // Scales the uploaded image to 200 by 200 and saves it to the same file initView
                // loads, so the new avatar shows on the next visit.
                Bitmap bitmap = BitmpUtil.setScaleImage(photoString.get(0),200,200);
                BitmpUtil.saveImage(bitmap,LocalPathStr.getSDPath(this,"/userPhoto.jpg"));
                break;
            case MODIFY_INFO:
                // Saves what the screen shows, not the server reply; the sex text is turned back
                // into an id with SexModel.
                SharePrefUtil.writeUserName(userName.getContentTextView().getText().toString());
                SharePrefUtil.writeUserBirthday(userBirthday.getContentTextView().getText().toString());
                SharePrefUtil.writeUserSex(SexModel.getSexId(this,userSex.getContentTextView().getText().toString()));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matched with onResume so the analytics and push SDKs get paired lifecycle calls.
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
