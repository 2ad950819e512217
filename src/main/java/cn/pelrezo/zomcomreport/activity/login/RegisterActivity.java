/*
 * Registers an account with a phone number, an SMS code and a password. getCode rejects an empty
 * phone, then getCodeAction requests a code. requestSuccess shows the server's message, keeps the
 * code in sendCode and telephoneMap, and starts a 60-second lock on the code button, driven by a
 * Timer and mHander. register checks every field and the code-to-phone match before posting, and
 * on success it returns the phone to LoginActivity with result 1001 and closes.
 */
package cn.pelrezo.zomcomreport.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.login.CodeModel;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends Activity implements MyNetWorkRequest.MyNetWorkRewuestListener{

    private EditText telephoneEdit;
    private EditText codeEdit;
    private EditText paswordEdit;

    private Button codeButton;

    private InputMethodManager manager;

    private ACProgressFlower dialog;

    private static final int GET_CODE = 1001;//获取验证码
    private static final int REGISTER = 1002;//会员注册

    /**
     * Filled on each code response, keyed by the phone text at that moment; entries stay for the
     * life of the activity.
     */
    private Map<String, String> telephoneMap;//有效手机号、验证码对应表

    /**
     * Holds only the latest received code; it is empty before any fetch, so register rejects any
     * typed code until one arrives.
     */
    private String sendCode = "";//验证码

    private int count;//时间单位：秒
    private Timer myTimer;//定时器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        telephoneMap = new HashMap<>();

        initView();
        addEvents();
    }

    private void initView() {
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        telephoneEdit = (EditText) findViewById(R.id.telephone_edit);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        paswordEdit = (EditText) findViewById(R.id.password_edit);
        codeButton = (Button) findViewById(R.id.code_button);

        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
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

    /**
     * The phone is URL-encoded into the GET query; getCode checks that the field is non-empty
     * before calling this.
     */
    public void getCodeAction(){
        dialog.show();
        MyNetWorkRequest.sendMyRequest(this, "http://api.reportapp.example/Member/dbg_get_verify_code?appid=YOUR_APP_ID&mobile=" + Uri.encode(telephoneEdit.getText().toString()),
                Request.Method.GET, null, null, dialog, GET_CODE, this);
    }

    private void codeIsClick(boolean isClickAble){//验证码按钮是否可以点击
        if (isClickAble) {
            codeButton.setBackgroundResource(R.drawable.code_button);
            codeButton.setText("获取验证码");
            codeButton.setClickable(true);
        }else {
            codeButton.setBackgroundResource(R.drawable.code_button_unclick);
            codeButton.setText("60秒后重新获取");
            codeButton.setClickable(false);
        }
    }

    /**
     * The timer thread decrements count every second, starting one second in, and mHander turns
     * the values 59 down to 0 into button updates; at 0 the button unlocks.
     */
    private void startTimer (){
        codeIsClick(false);

        myTimer = new Timer();
        count = 60;
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                count--;
                mHander.sendEmptyMessage(count);
            }
        }, 1000, 1000);
    }

    public void getCode(View view) {
        if (telephoneEdit.getText().length() > 0) {
            getCodeAction();
        }else {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    public void register(View view) {//注册

        // Checks stop at the first failure: empty phone, empty code, empty password, code unlike
        // sendCode, then the phone must map to the same code as sendCode.
        if (telephoneEdit.getText().length() == 0) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }else if(codeEdit.getText().length() == 0) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        }else if (paswordEdit.getText().length() == 0) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        }else if (!sendCode.equals(codeEdit.getText().toString())) {//验证码错误
            Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
        }else if (telephoneMap.get(telephoneEdit.getText().toString()) != null) {
            if (telephoneMap.get(telephoneEdit.getText().toString()).equals(sendCode)) {

                Map<String, String> params = new HashMap<>();
                // The phone goes under the key username here, unlike the mobile key used by the
                // login requests.
                params.put("username", telephoneEdit.getText().toString());
                params.put("password", paswordEdit.getText().toString());
                params.put("code", codeEdit.getText().toString());
                params.put("appid", "YOUR_APP_ID");

                dialog.show();
                MyNetWorkRequest.sendMyRequest(this, "https://api.reportapp.example/Member/member_register", Request.Method.POST, params, null, dialog, REGISTER, this);
            }else {
                noMatch();
            }
        }else {
            noMatch();
        }

    }

    /**
     * The spinner is shown and cancelled at once; no request goes out, only the mismatch toast.
     */
    private void noMatch(){
        dialog.show();
        dialog.cancel();
        Toast.makeText(RegisterActivity.this, "手机号与验证码不匹配", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();

        // Branches on the flag given to sendMyRequest, either GET_CODE or REGISTER.
        switch (myNetWorkRequest.getMySelfFlag()) {
            case GET_CODE:
                // The response maps to CodeModel, whose data part gives both the toast text and
                // the code.
                CodeModel codeModel = JSON.parseObject(jsonObjectStr, CodeModel.class);
                Toast.makeText(this, codeModel.getData().getMsg(), Toast.LENGTH_SHORT).show();
                // Stored under the phone text as it is when the reply arrives, not as it was when
                // the code was requested.
                telephoneMap.put(telephoneEdit.getText().toString(), codeModel.getData().getSend_code());
                sendCode = codeModel.getData().getSend_code();

                startTimer();
                break;
            case REGISTER:
                Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                intent.putExtra("telephone", telephoneEdit.getText().toString());
                // 1001 equals LoginActivity's REGISTER constant, which that screen checks before
                // reading the telephone extra.
                setResult(1001, intent);
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Bound to the main thread, where the activity is constructed, so handleMessage can update
     * codeButton; msg.what is the number of seconds left.
     */
    private Handler mHander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A non-zero value relabels the button; zero cancels and clears the timer, then
            // restores the clickable button.
            if (msg.what != 0) {
                codeButton.setText(String.valueOf(msg.what) + "秒后重新获取");
            }else {

                myTimer.cancel();
                myTimer = null;

                codeIsClick(true);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {//点击空白处收起键盘
        // Only touches that no view consumed reach here, so hiding on ACTION_DOWN closes the
        // keyboard when blank space is tapped.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng and JPush lifecycle hooks, matched by the pair in onResume.
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown if the screen closes before it ends, so the timer thread posts no
        // more ticks.
        if (myTimer != null) {
            myTimer.cancel();
        }
    }
}
