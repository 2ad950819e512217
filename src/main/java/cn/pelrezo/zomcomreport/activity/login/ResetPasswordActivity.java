/*
 * Runs the first step of a password reset. The user requests a verification code for a phone
 * number, then submits the phone and code to be verified before moving on to ResetSuccessActivity.
 * Both network calls go through MyNetWorkRequest with this activity as listener, and
 * requestSuccess tells them apart by the GET_CODE or RESET_PASSWORD flag sent with each request. A
 * successful code request stores the returned code in sendCode and in telePhoneMap, and starts a
 * 60-second countdown that locks the code button; nextStep later checks the typed values against
 * both.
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
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordActivity extends Activity implements MyNetWorkRequest.MyNetWorkRewuestListener {
    private EditText telephoneEdit;
    private EditText codeEdit;
    private Button codeButton;
    private ACProgressFlower dialog;
    private InputMethodManager manager;
    /**
     * Code returned by the latest successful code request; empty until one succeeds.
     */
    private String sendCode = "";
    /**
     * Maps each phone number that received a code to the last code returned for it, so a code only
     * passes with the number it was requested for.
     */
    private Map<String, String> telePhoneMap = new HashMap<String, String>();
    private Timer myTimer;
    /**
     * Seconds left in the countdown; decremented on the timer thread and handed to mHander as the
     * message's what.
     */
    private int count;
    /**
     * Flags passed to sendMyRequest and read back through getMySelfFlag in requestSuccess.
     */
    private static final int GET_CODE = 1001;
    private static final int RESET_PASSWORD = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initView();
        addEvents();
    }

    private void initView() {
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        codeButton = (Button) findViewById(R.id.code_button);
        telephoneEdit = (EditText) findViewById(R.id.telephone_edit);
        codeEdit = (EditText) findViewById(R.id.code_edit);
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
     * Click handler that sends the typed phone and code to the server. The code must equal
     * sendCode and also the code stored for that phone. Suppose phone A got 1234 and then phone B
     * got 5678: A with 5678 passes the first check but fails the map check, and A with 1234 fails
     * the first.
     */
    public void nextStep(View view) {
        if (telephoneEdit.getText().length() == 0) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }
        if (codeEdit.getText().length() == 0) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        }
        if (codeEdit.getText().length() == 0) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        }
        if (!sendCode.equals(codeEdit.getText().toString())) {
            Toast.makeText(this, "验证码输入错误", Toast.LENGTH_SHORT).show();
        } else {
            // the code must have been requested for this very phone number
            if (telePhoneMap.get(telephoneEdit.getText().toString()) != null) {
                if (telePhoneMap.get(telephoneEdit.getText().toString()).equals(sendCode)) {
                    dialog.show();
                    // Both values are URI-encoded into the query; success arrives in
                    // requestSuccess under RESET_PASSWORD.
                    MyNetWorkRequest.sendMyRequest(this, "http://api.report.example/"
                            + "Member/verify_member?appid=YOUR_APP_ID&username="
                            +Uri.encode(telephoneEdit.getText().toString())
                            + "&code=" + Uri.encode(codeEdit.getText().toString()), Request.Method.GET, null, null, dialog, RESET_PASSWORD, this);
                } else {
                    noMatch();
                }
            } else {
                noMatch();
            }
        }
    }

    private void noMatch() {
        dialog.show();
        dialog.cancel();
        Toast.makeText(this, "手机号与验证码不匹配", Toast.LENGTH_SHORT).show();
    }

    /**
     * Click handler that asks the server for a code for the typed phone; the result arrives in
     * requestSuccess under GET_CODE.
     */
    public void getCode(View view) {
        if (telephoneEdit.getText().length() == 0) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            dialog.show();
            MyNetWorkRequest.sendMyRequest(this, "http://api.report.example/"
                            + "Member/dbg_get_verify_code?appid=YOUR_APP_ID&mobile="
                            + Uri.encode(telephoneEdit.getText().toString()), Request.Method.GET,
                    null, null, dialog, GET_CODE, this);
        }
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();
        // Dispatches on the flag the request was sent with; any other flag only closes the dialog.
        switch (myNetWorkRequest.getMySelfFlag()) {
            case GET_CODE:
                JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
                // The payload sits under the key named by the data string resource.
                jsonObject = jsonObject.getJSONObject(getString(R.string.data));
                // Keyed by the phone field's text as it reads when the response arrives.
                telePhoneMap.put(telephoneEdit.getText().toString(), jsonObject.getString("send_code"));
                sendCode = jsonObject.getString("send_code");
                startTimer();
                Toast.makeText(this, "获取验证码成功", Toast.LENGTH_SHORT).show();
                break;
            case RESET_PASSWORD:
                // Phone and code travel as extras to the next screen, which sends them with the
                // new password; finishing drops this step from the back stack.
                Intent intent = new Intent(this, ResetSuccessActivity.class);
                intent.putExtra("username", telephoneEdit.getText().toString());
                intent.putExtra("code", codeEdit.getText().toString());
                startActivity(intent);
                finish();
                break;
        }
    }

    // counts down once per second from 60; the handler updates the button text
    private void startTimer() {
        // Locks the button first, so no second request can start during the countdown.
        codeIsClick(false);
        myTimer = new Timer();
        count = 60;
        // The first tick runs after one second and then once per second, so the messages carry 59
        // down to 0 and the button unlocks after 60 ticks.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                count--;
                mHander.sendEmptyMessage(count);
            }
        }, 1000, 1000);
    }

    /**
     * Built on the activity's main thread, so handleMessage runs there and may update the button,
     * while the timer thread only posts counts to it.
     */
    private Handler mHander = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A count of 0 ends the countdown: the timer is stopped and nulled so onDestroy skips
            // it, and the button is restored.
            if (msg.what != 0) {
                codeButton.setText(msg.what + "秒后重新获取");
            } else {
                myTimer.cancel();
                myTimer = null;
                codeIsClick(true);
            }
        }
    };

    /**
     * Switches the code button between its enabled look and a locked look that shows the full 60
     * seconds before the first tick.
     */
    private void codeIsClick(boolean isClickAble) {
        if (isClickAble) {
            codeButton.setBackgroundResource(R.drawable.code_button);
            codeButton.setText("获取验证码");
            codeButton.setClickable(true);
        } else {
            codeButton.setBackgroundResource(R.drawable.code_button_unclick);
            codeButton.setText("60秒后重新获取");
            codeButton.setClickable(false);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view consumed, so a tap on empty
        // space hides the soft keyboard of the focused view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (ResetPasswordActivity.this.getCurrentFocus() != null
                    && ResetPasswordActivity.this.getCurrentFocus().getWindowToken() != null ) {
                manager.hideSoftInputFromWindow(ResetPasswordActivity.this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the analytics and push SDK sessions in step with the activity's pause and resume.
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
        // Stops a still-running countdown so the timer thread no longer posts to mHander after the
        // activity is destroyed.
        if (myTimer != null) {
            myTimer.cancel();
        }
    }
}
