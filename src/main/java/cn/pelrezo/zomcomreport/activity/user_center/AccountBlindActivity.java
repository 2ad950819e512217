/*
 * Shows the bound phone number with its middle digits masked, asks the server for a verification
 * code, and lets the user continue to ValidationActivity only when the typed code equals the one
 * the server returned. getCode sends a GET request, and requestSuccess stores the returned
 * send_code and starts a 60-second countdown. A Timer thread lowers count once a second and posts
 * it to the Handler, which updates the button text on the main thread. At zero the Handler cancels
 * the timer and enables the button again, and onDestroy cancels any timer still running.
 */
package cn.pelrezo.zomcomreport.activity.user_center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 账户绑定
 */
public class AccountBlindActivity extends Activity implements MyNetWorkRequest.MyNetWorkRewuestListener {

    //手机号
    private TextView telephone;

    //获取验证码按钮
    private Button codeButton;

    //验证码输入框
    private EditText codeEdit;

    //虚拟键盘控制
    private InputMethodManager manager;

    /**
     * Holds the code from the last successful request, and validation compares input against it;
     * because empty input is rejected first, the initial empty value never matches an entry.
     */
    private String sendCode = "";

    //等待框
    private ACProgressFlower dialog;

    /**
     * Seconds left in the countdown: set to 60 by startTimer, then decremented on the Timer
     * thread.
     */
    private int count;

    /**
     * Non-null only while a countdown runs; the Handler cancels it and sets it back to null when
     * the count reaches zero.
     */
    private Timer myTimer;

    /**
     * Created with the activity on the main thread, so its messages run there and may touch views;
     * msg.what carries the seconds remaining, not a message type.
     */
    private Handler mHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Zero ends the countdown: after 60 ticks count has gone 59, 58 … 0, so the timer
            // stops and the button is enabled again.
            if (msg.what == 0) {
                myTimer.cancel();
                myTimer = null;
                codeIsClick(true);
            } else {
                // For example, msg.what 42 shows "42秒后重新获取".
                codeButton.setText(String.valueOf(msg.what) + "秒后重新获取");
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_blind);
        initView();
        addEvents();
    }

    //初始化view
    private void initView(){
        dialog = new ACProgressFlower.Builder(this).direction(ACProgressConstant.DIRECT_CLOCKWISE).themeColor(Color.WHITE).fadeColor(Color.DKGRAY).build();
        telephone = (TextView) findViewById(R.id.telephone);
        codeButton = (Button)findViewById(R.id.code_button);
        codeEdit  = (EditText)findViewById(R.id.code_edit);
        String myTele = getIntent().getStringExtra("telephone");
        // Needs a telephone extra of at least 11 characters, otherwise substring throws; for
        // 12345678901 the label reads 123****8901.
        telephone.setText(myTele.substring(0,3) + "****" + myTele.substring(7,11));
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    //添加点击事件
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



    //获取验证码
    public void getCode(View view){
        dialog.show();
        // Uses flag 0 and this activity as listener, so the reply arrives in requestSuccess; the
        // full, unmasked number is sent.
        MyNetWorkRequest.sendMyRequest(this, "http://api.report-service.example/Member/dbg_get_verify_code?appid=YOUR_APP_ID&mobile=" + getIntent().getStringExtra("telephone"), Request.Method.GET, null, null,dialog,0, this);
    }

    //验证验证码
    public void validation(View view){
        // Checks in order: empty input, then mismatch with the stored code, and only then moves on
        // and closes this screen.
        if(codeEdit.getText().length() == 0){
            Toast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();
        }else if(!codeEdit.getText().toString().equals(sendCode)){
            Toast.makeText(this,"验证码输入错误",Toast.LENGTH_SHORT).show();
        }else{
            startActivity(new Intent(this,ValidationActivity.class));
            finish();
        }
    }


    /************************验证码倒计时**************************/
    private void startTimer(){
        // The button is disabled before the timer starts, so a repeat tap cannot start a second
        // countdown.
        codeIsClick(false);
        myTimer = new Timer();
        count = 60;
        // The first tick comes after one second and then every second; the task runs off the main
        // thread, so it only posts the count to the Handler.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                count -- ;
                mHander.sendEmptyMessage(count);
            }
        },1000,1000);
    }

    /**
     * 触摸事件，让键盘消失
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the soft keyboard on a touch-down that no child view consumed, but only when a
        // focused view with a window token exists.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(getCurrentFocus() != null){
                if(getCurrentFocus().getWindowToken() != null){
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }


    /**
     * 获取验证码按钮是否可以点击
     * @param flag 是否可以点击
     */
    private void codeIsClick(boolean flag){
        if(flag){
            codeButton.setBackgroundResource(R.drawable.code_button);
            codeButton.setText("获取验证码");
            codeButton.setClickable(true);
        }else{
            codeButton.setBackgroundResource(R.drawable.code_button_unclick);
            // Matches count's starting value, so the text is right before the first tick.
            codeButton.setText("60秒后重新获取");
            codeButton.setClickable(false);
        }
    }


    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();
        // Reads send_code from the object under the key named by the R.string.data resource, then
        // starts the countdown.
        sendCode = JSON.parseObject(jsonObjectStr).getJSONObject(getString(R.string.data)).getString("send_code");
        startTimer();
        Toast.makeText(this,"获取验证码成功",Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so it does not keep posting to the Handler after the activity is gone.
        if (myTimer != null) {
            myTimer.cancel();
        }
    }
}
