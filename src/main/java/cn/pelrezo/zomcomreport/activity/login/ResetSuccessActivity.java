/*
 * Runs the second step of the password reset. It collects a new password twice and sends it to the
 * reset endpoint, together with the username and code that ResetPasswordActivity put in the
 * intent. The request goes through MyNetWorkRequest with this activity as listener, and
 * requestSuccess closes the dialog, confirms the change and finishes.
 */
package cn.pelrezo.zomcomreport.activity.login;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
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
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

public class ResetSuccessActivity extends Activity implements MyNetWorkRequest.MyNetWorkRewuestListener {
    private EditText newPassword;
    private EditText surePassword;
    private ACProgressFlower dialog;
    private InputMethodManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_success);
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
        newPassword = (EditText) findViewById(R.id.new_password_edit);
        surePassword = (EditText) findViewById(R.id.sure_password);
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
     * Click handler whose checks are exclusive, so only the first failure is reported: an empty
     * new password, then an empty confirmation, then a mismatch between the two.
     */
    public void nextStep(View view) {
        if (newPassword.getText().length() == 0) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (surePassword.getText().length() == 0) {
            Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!newPassword.getText().toString().equals(surePassword.getText().toString())) {
            Toast.makeText(this, "两次输入不一致", Toast.LENGTH_SHORT).show();
        } else {
            dialog.show();
            // Username and code come from the extras set by the previous screen, and the new
            // password and code are URI-encoded. requestSuccess does not read the flag, since
            // there is only one request.
            MyNetWorkRequest.sendMyRequest(this, "https://api.report.example/"
                    + "Member/reset_password?appid=YOUR_APP_ID&username="
                    +getIntent().getStringExtra("username")
                    + "&password="
                    +Uri.encode(newPassword.getText().toString())
                    + "&code=" + Uri.encode(getIntent().getStringExtra("code")), Request.Method.GET, null, null, dialog, 0, this);
        }
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // Finishing returns to whatever screen lies beneath, because the previous step already
        // finished itself.
        dialog.cancel();
        Toast.makeText(this, "重置密码成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the soft keyboard when a tap lands on space that no view consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (ResetSuccessActivity.this.getCurrentFocus() != null
                    && ResetSuccessActivity.this.getCurrentFocus().getWindowToken() != null ) {
                manager.hideSoftInputFromWindow(ResetSuccessActivity.this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the analytics and push SDK sessions in step with the activity's lifecycle.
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
