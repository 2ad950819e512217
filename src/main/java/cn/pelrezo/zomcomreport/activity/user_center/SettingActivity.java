/*
 * Settings menu that opens the feedback, password reset and about screens, and offers a logout
 * button. The logout button is shown only when a user id is stored. exit calls
 * SharePrefUtil.toLogin and then closes this screen, and the lifecycle methods forward pause and
 * resume to the analytics and push SDKs.
 */
package cn.pelrezo.zomcomreport.activity.user_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.activity.login.ResetPasswordActivity;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.button.BaseButton;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.umeng.analytics.MobclickAgent;

/**
 * 设置界面
 */
public class SettingActivity extends Activity {

    //设置退出按钮
    private BaseButton setButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        addEvents();
    }

    //初始化 view
    private void initView(){
        setButton = (BaseButton)findViewById(R.id.set_button);
        // A stored user id is taken to mean a logged-in user; without one the button is GONE and
        // takes no space.
        if(SharePrefUtil.readUserID() != null){
            setButton.setVisibility(View.VISIBLE);
        }else{
            setButton.setVisibility(View.GONE);
        }
    }

    private void addEvents(){
        NavView navView = (NavView)findViewById(R.id.nav_view);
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
     * These public methods take one View, the signature android:onClick handlers need; each one
     * just opens another screen on top of this one.
     */
    public void feedBack(View view){
        startActivity(new Intent(this,FeedBackActivity.class));
    }

    public void modifyPassword(View view){
        startActivity(new Intent(this, ResetPasswordActivity.class));
    }

    public void aboutUs(View view){
        startActivity(new Intent(this,AboutUsActivity.class));
    }

    public void exit(View view){
        // finish runs after toLogin, so this settings screen does not stay in the back stack.
        SharePrefUtil.toLogin(this);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the analytics and push SDK lifecycle calls paired with those in onResume.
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
