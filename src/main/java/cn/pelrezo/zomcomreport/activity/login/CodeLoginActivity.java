/*
 * Logs a user in with a phone number and an SMS code. getCode asks the server for a code. On
 * success, requestSuccess records the code against the phone number then typed, and startTimer
 * locks the code button for 60 seconds. The countdown ticks reach the main thread through mHander.
 * codeLogin checks the typed code against the last received one, and the phone against
 * telephoneMap, before posting the login. The login response is saved as the user's info, result
 * code 1008 is set and the screen closes, which lets LoginActivity close too.
 */
package cn.pelrezo.zomcomreport.activity.login;

import android.app.Activity;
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
import cn.pelrezo.zomcomreport.model.JsonModel.user.UserInfo;
import cn.pelrezo.zomcomreport.model.common_class.ImageLoad;
import cn.pelrezo.zomcomreport.model.common_class.LocalPathStr;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CodeLoginActivity extends Activity implements MyNetWorkRequest.MyNetWorkRewuestListener{

    private EditText telephoneEdit;
    private EditText codeEdit;
    private Button codeButton;

    private InputMethodManager manager;
    private ACProgressFlower dialog;

    private static final int GET_CODE = 1001;//获取验证码
    private static final int CODE_LOGIN = 1002;//验证码登陆

    /**
     * Keyed by the phone text at the moment each code response arrives; entries are never removed,
     * so an earlier phone keeps its earlier code.
     */
    private Map<String, String> telephoneMap;//有效手机号、验证码对应表

    /**
     * Holds only the code from the latest successful response; it is empty until then, so
     * codeLogin rejects every non-empty code before the first fetch.
     */
    private String sendCode = "";//验证码

    /**
     * Seconds left in the lock-out; the timer thread writes it and sends it to mHander as the
     * message code.
     */
    private int count;
    /**
     * Non-null only while a countdown runs; mHander clears it at zero and onDestroy cancels it.
     */
    private Timer myTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_login);

        telephoneMap = new HashMap<>();

        initView();
        addEvents();
    }

    private void initView() {
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        // Touches outside the spinner do not dismiss it, so it stays up until code cancels it.
        dialog.setCanceledOnTouchOutside(false);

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
     * Sends the typed phone, URL-encoded, as a query parameter on a GET; unlike RegisterActivity,
     * this screen does not check for an empty number first.
     */
    public void getCode(View view) {//获取验证码
        dialog.show();
        MyNetWorkRequest.sendMyRequest(this, "http://api.reportapp.example/Member/dbg_get_verify_code?appid=YOUR_APP_ID&mobile=" + Uri.encode(telephoneEdit.getText().toString()),
                Request.Method.GET, null, null, dialog, GET_CODE, this);
    }

    public void codeLogin(View view) {//验证码登陆
        String telephone = telephoneEdit.getText().toString();
        String code = codeEdit.getText().toString();

        // Checks run in order and stop at the first failure, each showing one toast: empty phone,
        // empty code, code differing from sendCode, then the phone-to-code match.
        if (telephone.length() == 0) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }else if(code.length() == 0) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        }else if (!sendCode.equals(codeEdit.getText().toString())) {//验证码错误
            Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
        }else if (telephoneMap.get(telephoneEdit.getText().toString()) != null){
            if (telephoneMap.get(telephoneEdit.getText().toString()).equals(sendCode)) {

                Map<String,String> params = new HashMap<>();
                params.put("mobile", telephoneEdit.getText().toString());
                params.put("code", codeEdit.getText().toString());
                params.put("appid", "YOUR_APP_ID");

                // The spinner is shown before the POST, and requestSuccess cancels it.
                dialog.show();
                MyNetWorkRequest.sendMyRequest(this, "http://api.reportapp.example/Member/dbg_sms_login", Request.Method.POST, params, null, dialog, CODE_LOGIN, this);
            }else {
                noMatch();
            }
        }else {
            noMatch();
        }

    }

    /**
     * Changes background, label and clickability together; false gives the locked state at the
     * start of a countdown, and true restores the idle state.
     */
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
     * The first tick comes one second after scheduling and then once a second. The TimerTask runs
     * on the Timer's own thread, so it only decrements count and posts it, leaving the view update
     * to mHander. Starting from 60, ticks post 59 down to 0, so the button unlocks after about 60
     * seconds.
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

    /**
     * Shows and at once cancels the spinner before the mismatch toast; no request is sent.
     */
    private void noMatch(){
        dialog.show();
        dialog.cancel();
        Toast.makeText(CodeLoginActivity.this, "手机号与验证码不匹配", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();

        // The cases are the flag constants passed to sendMyRequest, so each response goes to the
        // branch for the request that made it.
        switch (myNetWorkRequest.getMySelfFlag()) {
            case GET_CODE:
                JSONObject jsonObject = JSON.parseObject(jsonObjectStr).
                        getJSONObject(getString(R.string.data));
                // The key is the phone text when the response arrives, not when getCode was
                // tapped, so editing the field while waiting ties the code to the new text.
                telephoneMap.put(telephoneEdit.getText().toString(), jsonObject.getString("send_code"));
                sendCode = jsonObject.getString("send_code");

                // The countdown starts only after a successful code response.
                startTimer();

                Toast.makeText(this, "获取验证码成功", Toast.LENGTH_SHORT).show();
                break;
            case CODE_LOGIN:
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();

                // The whole response body maps to UserInfo, whose data part supplies the avatar
                // path below.
                UserInfo userInfo = JSON.parseObject(jsonObjectStr, UserInfo.class);

                JPushInterface.setAliasAndTags(this, telephoneEdit.getText().toString(), null);//推送注册别名

                SharePrefUtil.saveUserInfo(userInfo);//保存登录信息

                // The avatar download runs only when the response has an image path, and it writes
                // to userPhoto.jpg under the path from LocalPathStr.
                if (userInfo.getData().getS_img() != null) {//加载会员头像
                    ImageLoad imageLoad = new ImageLoad(null, userInfo.getData().getS_img(), LocalPathStr.getSDPath(this, "/userPhoto.jpg"), 0, 500, 500, R.drawable.me_photo, null);
                    imageLoad.imageLoad();
                }


                // 1008 tells LoginActivity, which started this screen for a result, that login
                // succeeded; LoginActivity then closes itself if a user id was saved.
                setResult(1008);
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so
     * handleMessage runs there and may touch codeButton; msg.what carries the seconds left.
     */
    private Handler mHander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any non-zero count only relabels the button; zero stops and drops the timer, then
            // unlocks the button.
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
        // Activity.onTouchEvent only sees touches that no view consumed, and acting on ACTION_DOWN
        // hides the keyboard once per tap.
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
        // Umeng session tracking and JPush are paused and resumed in step with the activity
        // lifecycle.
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
        // Stops the ticks if the screen closes mid-countdown, so the timer thread posts no further
        // messages.
        if (myTimer != null) {
            myTimer.cancel();
        }
    }
}
