/*
 * Collects a new family member's details in a form, validates them and posts them to the server;
 * on success it stores the member locally and returns it to the caller. saveClick checks each
 * field in turn and calls addMember only once all are filled. addMember sends the form together
 * with the saved token, timestamp and user id. A successful reply yields the new member id, which
 * goes into a MemberModelData that is inserted through DbHelper and handed back with result code
 * 1002 before the screen closes. The chosen sex lives in memberSex, which the two sex buttons set.
 */
package cn.pelrezo.zomcomreport.activity.family_member;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;
import cn.pelrezo.zomcomreport.model.common_class.DateModel;
import cn.pelrezo.zomcomreport.model.common_class.ErrorMap;
import cn.pelrezo.zomcomreport.model.common_class.MethodStr;
import cn.pelrezo.zomcomreport.model.common_class.MyCommonModel;
import cn.pelrezo.zomcomreport.model.common_class.MyRelationTable;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.model.system_class.MyApplication;
import cn.pelrezo.zomcomreport.view.button.BaseButton;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AddMemberActivity extends Activity  {
    private EditText memberNameText;
    private TextView memberBirthText;
    private TextView memberRelationTex;
    private EditText memberCardText;
    private EditText memberMobileText;
    /**
     * Holds the R.string.man or R.string.woman text; it starts as man in initView and is sent as
     * the sex parameter.
     */
    private String memberSex;
    private ACProgressFlower dialog;
    private BaseButton manButton;
    private BaseButton womanButton;
    /**
     * Local database where the member is recorded after the server accepts it.
     */
    private DbHelper dbHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);
        initView();
        addEvents();
    }

    private void initView(){
        dbHelper=new DbHelper(this,1);
        dialog=new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        memberNameText= (EditText) findViewById(R.id.member_name);
        memberBirthText= (TextView) findViewById(R.id.member_birthday);
        memberRelationTex= (TextView) findViewById(R.id.member_relation);
        memberMobileText= (EditText) findViewById(R.id.member_mobile);
        memberCardText= (EditText) findViewById(R.id.member_card);
        manButton= (BaseButton) findViewById(R.id.sex_man_button);
        womanButton= (BaseButton) findViewById(R.id.sex_woman_button);
        memberSex=getString(R.string.man);
    }

    private void addEvents(){
        NavView navView=(NavView)findViewById(R.id.nav_view);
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
     * Highlights the man button, resets the woman button to its border style and records the
     * choice; womanClick mirrors this.
     */
    public void manClick(View view){
        manButton.setBackgroundResource(R.drawable.save_button);
        womanButton.setBackgroundResource(R.drawable.info_edit_bordder);
        memberSex=getString(R.string.man);
    }

    public void womanClick(View view){
        womanButton.setBackgroundResource(R.drawable.save_button);
        manButton.setBackgroundResource(R.drawable.info_edit_bordder);
        memberSex=getString(R.string.woman);
    }

    /**
     * isDialog only decides whether the spinner is shown here; saveClick passes true.
     */
    public void addMember(boolean isDialog) {
        // Parameters are captured once when the call is made and getParams returns this same map,
        // so a Volley retry resends identical values, including the token.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", "YOUR_APP_ID");
        params.put("token", SharePrefUtil.readToken());
        params.put("timestamp", SharePrefUtil.readTimesTamp());
        params.put("mid", SharePrefUtil.readUserID());
        params.put("name",memberNameText.getText().toString());
        params.put("sex",memberSex);
        params.put("birthday",memberBirthText.getText().toString());
        params.put("relationship",memberRelationTex.getText().toString());
        params.put("mobile",memberMobileText.getText().toString());
        params.put("id_card",memberCardText.getText().toString());
        if (isDialog) {
            dialog.show();
        }
        StringRequest addMemberRequest = new StringRequest(Request.Method.POST, "https://api.report-service.example/Member/add_family_member", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = JSON.parseObject(s);
                String state = jsonObject.getString(getString(R.string.state));
                String errorCode=jsonObject.getString(getString(R.string.errcode));
                // A non-null state closes the dialog. Only a have_data state goes on; any other
                // state leaves the form open with no message.
                if (state!=null) {
                    dialog.cancel();
                    if (state.equals(getString(R.string.have_data))) {
                        // m_id inside the data object is the server's id for the new member; it
                        // becomes the model's id and the memberId extra.
                        jsonObject = jsonObject.getJSONObject(getString(R.string.data));
                        // The local record is built from the form fields as they read at this
                        // point, not from the server reply.
                        MemberModelData newModel=new MemberModelData();
                        newModel.setSex(memberSex);
                        newModel.setName(memberNameText.getText().toString());
                        newModel.setRelationship(memberRelationTex.getText().toString());
                        newModel.setId(jsonObject.getString("m_id"));
                        newModel.setBirthday(memberBirthText.getText().toString());
                        newModel.setMobile(memberMobileText.getText().toString());
                        newModel.setId_card(memberCardText.getText().toString());
                        dbHelper.insertMemberTable(newModel);
                        Toast.makeText(AddMemberActivity.this, "添加成员成功", Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent();
                        intent.putExtra("memberName",memberNameText.getText().toString());
                        intent.putExtra("memberId",jsonObject.getString("m_id"));
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("memberModel",newModel);
                        intent.putExtras(bundle);
                        // Result code 1002 carries memberName, memberId and the serialized model
                        // back to the calling screen.
                        setResult(1002,intent);
                        finish();
                    }
                } else {
                    // A null state is treated as an error carrying errcode. An expired token goes
                    // to MyCommonModel.getToken with this method's MethodStr identifier and the
                    // dialog, which is left open here.
                    if (errorCode.equals(getString(R.string.token_overdue))) {
                        MyCommonModel.getToken(MethodStr.METHOD_ADDMEMBERACTIVITY_ADD_MEMBER, AddMemberActivity.this, dialog);
                    } else {
                        dialog.cancel();
                        // Any other code is shown using ErrorMap's message for that code.
                        Toast.makeText(AddMemberActivity.this, ErrorMap.errorMap.get(errorCode), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport failures, including a timeout after the retry, close the dialog and
                // ask the user to check the network.
                dialog.cancel();
                Toast.makeText(AddMemberActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Uses the timeout from resources, one retry and the default backoff. With a 10000 ms
        // timeout the first try waits 10000 ms and the retry 20000 ms, so at most two attempts are
        // made.
        addMemberRequest.setRetryPolicy(new DefaultRetryPolicy(getResources().getInteger(R.integer.volley_timeout), 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getRequestQueue().add(addMemberRequest);
    }

    /**
     * Checks fields in screen order and toasts only the first empty one. Only length is checked,
     * so a field holding just a space counts as filled.
     */
    public void saveClick(View view){
        if(memberNameText.getText().length()==0){
            Toast.makeText(this, "请输入成员姓名", Toast.LENGTH_SHORT).show();
        }else if(memberBirthText.getText().length()==0){
            Toast.makeText(this, "请输入成员生日", Toast.LENGTH_SHORT).show();
        }else if(memberRelationTex.getText().length()==0){
            Toast.makeText(this, "请输入成员关系", Toast.LENGTH_SHORT).show();
        }else if(memberMobileText.getText().length()==0){
            Toast.makeText(this, "请输入成员手机号", Toast.LENGTH_SHORT).show();
        }else if(memberCardText.getText().length()==0){
            Toast.makeText(this, "请输入成员证件号", Toast.LENGTH_SHORT).show();
        }else{
            addMember(true);
        }
    }

    /**
     * Hands the birthday field to DateModel.showDateDialog; saveClick later reads whatever text
     * that field holds.
     */
    public void birthClick(View view){
        DateModel.showDateDialog(AddMemberActivity.this, memberBirthText);
    }

    /**
     * Same pattern as birthClick for the relationship field, through MyRelationTable.
     */
    public void relationClick(View view){
        MyRelationTable.showRelationDialog(this, memberRelationTex);
    }

    /**
     * Reports the pause to the analytics and push SDKs, paired with onResume.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }
}
