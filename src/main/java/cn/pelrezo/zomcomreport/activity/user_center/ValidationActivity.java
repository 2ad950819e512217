/*
 * Binds a mobile number to the signed-in member in two steps: getCode requests a verification code
 * for the typed number and, on success, keeps the returned send_code and starts a 60-second
 * countdown that blocks the code button. The right nav button calls blind, which checks the typed
 * code against send_code locally before sending the bind request with the number captured when the
 * code was requested. A Timer thread posts each remaining second to mHander, which updates the
 * button on the main thread and re-enables it at zero. When binding succeeds the stored phone, and
 * the user name if it matched the old phone, are updated and the screen finishes with result 1001.
 */
package cn.pelrezo.zomcomreport.activity.user_center;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class ValidationActivity extends Activity implements
        MyNetWorkRequest.MyNetWorkRewuestListener {
    //发送验证码请求标记
    private static final int GET_CODE = 1001;
    //发送绑定手机号码请求标记
    private static final int BLIND = 1002;
    //倒计时任务
    private Timer myTimer;
    //倒计时进行次数控制
    private int count;
    //验证码获取按钮
    private Button codeButton;
    //电话号码和验证码编辑框
    private EditText telePhoneEdit, codeEdit;
    //软键盘布局管理工具，用于管理软键盘的显示与隐藏
    private InputMethodManager manager;
    //进度对话框
    private ACProgressFlower dialog;
    //请求返回的验证码
    private String sendCode = "";
    //获取验证码的手机号码
    private String codeMobile = "";
    /**
     * Created on the main thread while the activity is constructed, so messages from the Timer
     * thread are handled there; msg.what carries the seconds left. Example: the first tick sends
     * 59 and shows "59秒后重新获取", and the message with 0 stops the timer and restores the button.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                myTimer.cancel();
                myTimer = null;
                codeIsClick(true);
            } else {
                codeButton.setText(msg.what + "秒后重新获取");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validation);
        initView();
        addEvents();
    }

    /**
     * 设置布局组件，初始化组件
     */
    private void initView() {
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY)
                .build();
        telePhoneEdit = (EditText) findViewById(R.id.telephone_edit);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        codeButton = (Button) findViewById(R.id.code_button);
        manager = ((InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE));
    }

    /**
     * 给组件设置监听器
     */
    private void addEvents() {
        NavView navView = (NavView) findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                finish();
            }

            @Override
            public void rightOnClick() {
                blind();
            }
        });
    }

    /**
     * 对URL参数进行编码
     */
    private static String encodeParam(String value) {
        // UTF-8 is a charset every Java runtime must support, so the fallback that returns the raw
        // value is not reached in practice.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 请求绑定手机号码
     */
    public void blind() {
        if (codeEdit.length() == 0) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (!codeEdit.getText().toString().equals(sendCode)) {
            Toast.makeText(this, "验证码输入错误", Toast.LENGTH_SHORT).show();
        } else {
            dialog.show();
            // Sends codeMobile, the number captured when the code was requested, rather than the
            // current text, so the bound number is the one the code was sent to.
            MyNetWorkRequest.sendMyRequest(this,
                    "http://api.vip120.com/Member/bind_member_mob?appid=dbg_ios_app&mobile="
                            + encodeParam(codeMobile) + "&code=" + encodeParam(codeEdit.getText().toString())
                            + "&mid=" + SharePrefUtil.readUserID(),
                    Request.Method.GET, null,
                    null, dialog, BLIND, this);
        }
    }

    /**
     * 改变验证码按钮的状态
     *
     * @param isClickAble true表示按钮处于可点击状态，否则不可点击
     */
    private void codeIsClick(boolean isClickAble) {
        if (isClickAble) {
            codeButton.setBackgroundResource(R.drawable.code_button);
            codeButton.setText("获取验证码");
            codeButton.setClickable(true);
        } else {
            codeButton.setBackgroundResource(R.drawable.code_button_unclick);
            // Disabling sets the initial 60-second text itself, because the first timer tick only
            // arrives one second later.
            codeButton.setText("60秒后重新获取");
            codeButton.setClickable(false);
        }
    }

    /**
     * 开始倒计时任务
     */
    private void startTimer() {
        codeIsClick(false);
        // count starts at 60, and the task first runs after one second and then every second, so
        // the button stays blocked for about 60 seconds.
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

    /**
     * 验证码按钮响应事件，请求获取验证码
     *
     * @param view 被点击的按钮
     */
    public void getCode(View view) {
        if (telePhoneEdit.getText().length() == 0) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else {
            // The number is captured before the request, so a later edit does not change which
            // number blind() binds.
            codeMobile = telePhoneEdit.getText().toString();
            dialog.show();
            MyNetWorkRequest.sendMyRequest(this,
                    "http://api.vip120.com/Member/dbg_get_verify_code?appid=dbg_ios_app&mobile="
                            + encodeParam(telePhoneEdit.getText().toString()),
                    Request.Method.GET, null, null,
                    dialog, GET_CODE, this);
        }
    }

    /**
     * 点击空白区域，隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity only receives touches that no view consumed, so a press on blank space
        // hides the keyboard for the focused view; both null checks cover the case where nothing
        // is focused.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null) {
                if (this.getCurrentFocus().getWindowToken() != null) {
                    manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();
        switch (myNetWorkRequest.getMySelfFlag()) {
            case GET_CODE:
                // Keeps the code from data.send_code for blind() to compare against, then starts
                // the countdown only after this success.
                sendCode = JSON.parseObject(jsonObjectStr).getJSONObject(getString(R.string.data))
                        .getString("send_code");
                Toast.makeText(this, "获取验证码成功", Toast.LENGTH_SHORT).show();
                startTimer();
                break;
            case BLIND:
                Toast.makeText(this, "绑定手机号成功", Toast.LENGTH_SHORT).show();
                // The user name is replaced only when it equalled the old stored phone, so a name
                // set separately is kept.
                if (SharePrefUtil.readUserTelephone().equals(SharePrefUtil.readUserName())) {
                    SharePrefUtil.writeUserName(codeMobile);
                }
                SharePrefUtil.writeUserTelephone(codeMobile);
                // Returns result code 1001 to the caller before finishing.
                setResult(1001);
                finish();
                break;
        }
    }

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown task so it no longer posts to mHander once the screen is gone;
        // myTimer is null if no countdown was started or it already reached zero.
        if (myTimer != null) {
            myTimer.cancel();
        }
    }
}
