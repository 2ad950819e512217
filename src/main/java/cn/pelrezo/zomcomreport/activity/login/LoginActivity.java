/*
 * Password login screen that also leads to registration, password reset and SMS-code login. login
 * checks that both fields are filled, then loginAction posts appid, phone and password.
 * requestSuccess saves the returned user info, registers the push alias and the Umeng profile,
 * fetches the avatar, and closes the screen. onActivityResult links the child screens back: a
 * phone returned by RegisterActivity fills the field, and result 1008 from CodeLoginActivity with
 * a stored user id closes this screen too.
 */
package cn.pelrezo.zomcomreport.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.user.UserInfo;
import cn.pelrezo.zomcomreport.model.common_class.ImageLoad;
import cn.pelrezo.zomcomreport.model.common_class.LocalPathStr;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity implements MyNetWorkRequest.MyNetWorkRewuestListener{

    private EditText telephone;
    private EditText password;

    private InputMethodManager manager;
    private ACProgressFlower dialog;

    //会员头像
    private CircleImageView imageView;

    /**
     * Serves as both the request code and the result code that RegisterActivity sets, so
     * onActivityResult compares both values with it.
     */
    private static final int REGISTER = 1001;//注册
    /**
     * Request code for CodeLoginActivity, whose success result is 1008.
     */
    private static final int CODE_LOGIN_SUCCESS = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        addEvents();
    }

    private void initView() {
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        telephone = (EditText) findViewById(R.id.telephone_edit);
        password = (EditText) findViewById(R.id.password_edit);

        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        // An outside touch cannot dismiss the spinner.
        dialog.setCanceledOnTouchOutside(false);
    }

    public CircleImageView getImageView() {
        return imageView;
    }

    public void setImageView(CircleImageView imageView) {
        this.imageView = imageView;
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

    public void forgotPassword(View view) {
        startActivity(new Intent(this, ResetPasswordActivity.class));
    }

    private void loginAction(){
        dialog.show();
        Map<String,String> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        params.put("mobile", telephone.getText().toString());
        params.put("password", password.getText().toString());
        // Flag 0 is passed because this screen sends only one kind of request, so requestSuccess
        // does not switch on it.
        MyNetWorkRequest.sendMyRequest(this, "https://api.reportapp.example/Member/dbg_login", Request.Method.POST, params, null, dialog, 0, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For code login, finishing needs both the 1008 result and a saved user id, which
        // CodeLoginActivity stores before it sets that result.
        if (requestCode == CODE_LOGIN_SUCCESS) {
            if (resultCode == 1008 && SharePrefUtil.readUserID() != null) {
                finish();
            }
        }else if (requestCode == REGISTER) {
            // Only a 1001 result carries the intent with the telephone extra; leaving registration
            // any other way keeps the default result and leaves the field unchanged.
            if (resultCode == REGISTER) {
                telephone.setText(data.getStringExtra("telephone"));
            }
        }
    }

    public void login(View view) {//登陆
        String telephoneText = telephone.getText().toString();
        String passwordText = password.getText().toString();
        // Only emptiness is checked before sending.
        if (telephoneText.length() == 0) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }else if(passwordText.length() == 0) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        }else {
            loginAction();
        }
    }

    public void register(View view) {//注册
        Intent intent = new Intent(this, RegisterActivity.class);
        // Started for a result so that the registered phone number can come back into the login
        // form.
        startActivityForResult(intent, REGISTER);
    }

    public void codeLogin(View view) {//验证码登陆

        // Started for a result so that onActivityResult can close this screen after a successful
        // code login.
        startActivityForResult(new Intent(this, CodeLoginActivity.class), CODE_LOGIN_SUCCESS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {//点击空白处收起键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }


    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // Any success response is treated as a login: the spinner closes, then the phone text
        // becomes the JPush alias and the Umeng profile id.
        dialog.cancel();
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();

        JPushInterface.setAliasAndTags(this, telephone.getText().toString(), null);//推送注册别名
        MobclickAgent.onProfileSignIn(telephone.getText().toString());//设置友盟统计别名

        UserInfo userInfo = JSON.parseObject(jsonObjectStr, UserInfo.class);
        // Stored through SharePrefUtil, the same store that readUserID reads in onActivityResult.
        SharePrefUtil.saveUserInfo(userInfo);

        // The avatar is fetched to userPhoto.jpg only when the response includes an image path.
        if (userInfo.getData().getS_img() != null) {//加载会员头像
            ImageLoad imageLoad = new ImageLoad(null, userInfo.getData().getS_img(), LocalPathStr.getSDPath(this, "/userPhoto.jpg"), 0, 500, 500, R.drawable.me_photo, null);
            imageLoad.imageLoad();
        }

        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session and JPush hooks follow the activity's pause and resume.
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
