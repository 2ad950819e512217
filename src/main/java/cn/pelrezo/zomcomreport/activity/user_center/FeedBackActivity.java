/*
 * Sends the user's feedback text to the server together with the stored token, timestamp and
 * member id. The right button in the navigation bar calls publishClick, which rejects empty text
 * and otherwise calls feedBack to post the form. requestSuccess closes the waiting dialog and
 * shows a toast when the reply's state is 0. onPause and onResume pass lifecycle events on to the
 * analytics and push SDKs.
 */
package cn.pelrezo.zomcomreport.activity.user_center;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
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
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedBackActivity extends Activity implements MyNetWorkRequest.MyNetWorkRewuestListener {

    //内容框
    private EditText feedEdit;

    //等待框
    private ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
        addEvents();
    }

    //初始化 view
    private void initView(){
        feedEdit = (EditText)findViewById(R.id.content_edit);
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        // Tapping outside does not close the dialog, so it stays up until the response callback
        // cancels it.
        dialog.setCanceledOnTouchOutside(false);
    }


    //添加点击事件
    private void addEvents(){
        NavView navView = (NavView)findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                finish();
            }

            @Override
            public void rightOnClick() {
                publishClick();
            }
        });
    }


    //意见反馈
    public void feedBack(){
        dialog.show();
        // These values form the POST body; the token, timestamp and member id come from shared
        // preferences.
        Map<String,String> params = new HashMap<>();
        String networkStr = "http://api.report-service.example/Consult/feedback";
        params.put("appid","YOUR_APP_ID");
        params.put("token",SharePrefUtil.readToken());
        params.put("timestamp",SharePrefUtil.readTimesTamp());
        params.put("mid",SharePrefUtil.readUserID());
        params.put("content",feedEdit.getText().toString());
        // Passes no file list and flag 0, since this screen makes only one kind of request.
        MyNetWorkRequest.sendMyRequest(this,networkStr,Request.Method.POST,params,null,dialog,0,this);
    }


    //提交意见
    public void publishClick(){
        if(feedEdit.getText().toString().length() == 0){
            Toast.makeText(this,"意见不能为空",Toast.LENGTH_SHORT).show();
        }else{
            feedBack();
        }
    }


    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        // The state value arrives as a string and is parsed, so a non-numeric value throws
        // NumberFormatException; any state other than 0 closes the dialog without a message.
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));
        if(state == 0){
            Toast.makeText(this,"反馈意见成功",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the calls in onResume, so both SDKs see matching pause and resume events.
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
