/*
 * Lets the user type a new name and returns it to the caller under the "userName" extra with
 * result code 101, which ModifyMeActivity checks for. Empty input shows a toast and keeps the
 * screen open, and the left navigation button closes the screen without setting a result.
 */
package cn.pelrezo.zomcomreport.activity.user_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.umeng.analytics.MobclickAgent;

/**
 * 用户名修改
 */
public class ModifyNameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        addEvents();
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

            }
        });
    }

    //保存用户信息
    public void save(View view){
        // The field is looked up on each tap rather than kept in a field.
        EditText userName = (EditText)findViewById(R.id.username_edit);
        if(userName.getText().length() == 0){
            Toast.makeText(this,"用户名不能为空",Toast.LENGTH_SHORT).show();
        }else{
            Intent intent = new Intent();
            intent.putExtra("userName",userName.getText().toString());
            // 101 must match the result code ModifyMeActivity tests before it reads the name.
            setResult(101,intent);
            finish();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the analytics and push SDKs, paired with onResume.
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
