/*
 * Edits one family member whose data arrives as the "familyMember" intent extra. initView copies
 * the member into the form and keeps its id and sex in fields. Taps on the sex buttons and pickers
 * update that form state, and saveClick checks every field before editMember POSTs it. A delete
 * goes through a confirmation dialog and then a GET request. Both requests share one progress
 * dialog and report back to requestSuccess, which tells them apart by their flag, changes the
 * local database to match and finishes the screen.
 */
package cn.pelrezo.zomcomreport.activity.family_member;

import android.app.Activity;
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
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.MyRelationTable;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.view.button.BaseButton;
import cn.pelrezo.zomcomreport.view.custom.NavView;
import cn.pelrezo.zomcomreport.view.dialog.alter.ToastAlertDialog;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑成员信息
 */
public class EditMemberActivity extends Activity implements MyNetWorkRequest.MyNetWorkRewuestListener {

    /**
     * Flags handed to sendMyRequest and read back through getMySelfFlag in requestSuccess to tell
     * which call finished, so the two values must stay distinct.
     */
    private static final int DELETE_MEMBER = 1001;
    /**
     * editMember
     */
    private static final int EDIT_MEMBER = 1002;
    /**
     * 会员姓名
     */
    private EditText memberNameText;
    /**
     * 生日
     */
    private TextView memberBirthText;
    /**
     * 与会员的关系
     */
    private TextView memberRelationTex;
    /**
     * 手机号码
     */
    private EditText memberMobileText;
    /**
     * 身份证号码
     */
    private EditText memberCardText;

    //成员性别
    private String memberSex;
    //成员ID
    private String mid;
    //网络请求动画
    private ACProgressFlower dialog;
    //男按钮
    private BaseButton manButton;
    //女按钮
    private BaseButton womanButton;
    //数据库
    private DbHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_edit_member);
        initView();
        addEvents();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Local copy of the member table, changed only in requestSuccess after the server has
        // accepted a change.
        dbHelper = new DbHelper(this, 1);
        //网络请求动画
        dialog = new ACProgressFlower.Builder(this).
                direction(ACProgressConstant.DIRECT_CLOCKWISE).
                themeColor(Color.WHITE).
                fadeColor(Color.DKGRAY).
                build();
        // Taps outside the spinner don't close it, so it stays up until requestSuccess cancels it.
        // The same dialog is also handed to each request.
        dialog.setCanceledOnTouchOutside(false);
        memberNameText = (EditText) findViewById(R.id.member_name);
        memberBirthText = (TextView) findViewById(R.id.member_birthday);
        memberRelationTex = (TextView) findViewById(R.id.member_relation);
        memberMobileText = (EditText) findViewById(R.id.member_mobile);
        memberCardText = (EditText) findViewById(R.id.member_card);
        manButton = (BaseButton)findViewById(R.id.sex_man_button);
        womanButton = (BaseButton)findViewById(R.id.sex_woman_button);
        // The caller must put this extra; if it is missing, the getSex call on the next line
        // throws NullPointerException.
        MemberModelData familyMember = (MemberModelData) this.getIntent().getSerializableExtra("familyMember");
        memberSex = familyMember.getSex();
        mid = familyMember.getId();
        // A null field is skipped, so the view keeps its layout text, and saveClick later rejects
        // that field if the text is empty.
        if (familyMember.getName() != null)
            memberNameText.setText(familyMember.getName());
        if (familyMember.getBirthday() != null)
            memberBirthText.setText(familyMember.getBirthday());
        if (familyMember.getRelationship() != null)
            memberRelationTex.setText(familyMember.getRelationship());
        if (familyMember.getMobile() != null)
            memberMobileText.setText(familyMember.getMobile());
        if (familyMember.getId_card() != null)
            memberCardText.setText(familyMember.getId_card());
    }

    /**
     * 添加事件
     */
    private void addEvents() {
        NavView navView = (NavView) findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                // Leaves without saving and without setting a result; FamilyMemberActivity reloads
                // its list whatever the result code.
                EditMemberActivity.this.finish();
            }

            @Override
            public void rightOnClick() {
                deleteCilck();
            }
        });
    }

    /**
     * 男性按钮的点击事件
     * @param view
     */
    public void manClick(View view){
        // The chosen button gets the save_button background and the other goes back to the border.
        // memberSex holds the localized string, which is the value sent as "sex".
        manButton.setBackgroundResource(R.drawable.save_button);
        womanButton.setBackgroundResource(R.drawable.info_edit_bordder);
        memberSex = getString(R.string.man);
    }

    /**
     * 女性按钮的点击事件
     * @param view
     */
    public void womanClick(View view){
        womanButton.setBackgroundResource(R.drawable.save_button);
        manButton.setBackgroundResource(R.drawable.info_edit_bordder);
        memberSex = getString(R.string.woman);
    }

    /**
     * 提交编辑后的成员信息
     */
    public void editMember() {
        // Shown before the request so the user sees that work is in progress; requestSuccess
        // cancels it.
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        params.put("id", mid);
        // Every value is read from the views as text at send time, including birthday and
        // relation, which the pickers write straight into their TextViews.
        params.put("name", memberNameText.getText().toString());
        params.put("sex", memberSex);
        params.put("birthday", memberBirthText.getText().toString());
        params.put("relationship", memberRelationTex.getText().toString());
        params.put("mobile", memberMobileText.getText().toString());
        params.put("id_card", memberCardText.getText().toString());
        // A success comes back to requestSuccess carrying the EDIT_MEMBER flag.
        MyNetWorkRequest.sendMyRequest(
                EditMemberActivity.this,
                "https://api.health.example/Member/edit_family_member",
                Request.Method.POST,
                params,
                null,
                dialog,
                EDIT_MEMBER,
                EditMemberActivity.this
        );
    }

    /**
     * 删除的点击事件
     */
    public void deleteCilck() {
        // A delete never starts from the nav tap directly; the user must first confirm in
        // showDeleteDialog.
        showDeleteDialog();
    }

    /**
     * 显示删除成员对话框
     */
    private void showDeleteDialog() {
        ToastAlertDialog toastAlertDialog = new ToastAlertDialog(this, R.style.cleardDialog, "删除成员信息，会一并删除该成员的健康档案，请谨慎操作", "友情提示");
        toastAlertDialog.setToastAlertDialogListener(new ToastAlertDialog.ToastAlertDialogListener() {
            @Override
            public void sure() {
                // Only sure() is handled, so closing the dialog any other way deletes nothing.
                deleteTheMember();
            }
        });
        toastAlertDialog.show();
    }

    /**
     * 删除成员
     */
    private void deleteTheMember() {
        dialog.show();
        // The member id is appended to the query string, and a success comes back to
        // requestSuccess with the DELETE_MEMBER flag.
        MyNetWorkRequest.sendMyRequest(
                EditMemberActivity.this,
                "http://api.health.example/Member/del_family_member?appid=YOUR_APP_ID&mid=" + mid,
                Request.Method.GET,
                null,
                null,
                dialog,
                DELETE_MEMBER,
                EditMemberActivity.this
        );
    }

    /**
     * 保存的点击事件，并且判断，当哪个没填时提示
     *
     * @param view
     *
     */
    public void saveClick(View view) {
        // The checks run in form order and only the first empty field is reported. For example, a
        // name with no birthday shows the birthday toast and sends nothing. Text made only of
        // spaces passes as filled.
        if (memberNameText.getText().length() == 0) {
            Toast.makeText(this, "请输入成员姓名", Toast.LENGTH_SHORT).show();
        } else if (memberBirthText.getText().length() == 0) {
            Toast.makeText(this, "请输入成员生日", Toast.LENGTH_SHORT).show();
        } else if (memberRelationTex.getText().length() == 0) {
            Toast.makeText(this, "请输入成员关系", Toast.LENGTH_SHORT).show();
        } else if (memberMobileText.getText().length() == 0) {
            Toast.makeText(this, "请输入成员手机号", Toast.LENGTH_SHORT).show();
        } else if (memberCardText.getText().length() == 0) {
            Toast.makeText(this, "请输入成员证件号", Toast.LENGTH_SHORT).show();
        } else {
            editMember();
        }
    }

    /**
     * 生日的点击事件
     *
     * @param view
     */
    public void birthClick(View view) {
        // The dialog writes the chosen date into memberBirthText, which saveClick and editMember
        // read later.
        DateModel.showDateDialog(this, memberBirthText);
    }

    /**
     * 关系的点击事件
     *
     * @param view
     */
    public void relationClick(View view) {
        MyRelationTable.showRelationDialog(this, memberRelationTex);
    }

    /**
     * 网络请求成功的回调
     *
     * @param myNetWorkRequest
     * @param jsonObjectStr
     */
    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // The spinner is closed first, whichever request finished.
        dialog.cancel();
        switch (myNetWorkRequest.getMySelfFlag()) {
            case DELETE_MEMBER:
                Toast.makeText(EditMemberActivity.this, "删除会员成功", Toast.LENGTH_SHORT).show();
                // The local row whose "id" column equals mid is removed only after the server
                // confirms the delete.
                dbHelper.deleteMember("id", mid);
                finish();
                break;
            case EDIT_MEMBER:
                // The saved row is rebuilt from the current form, not from the intent object, so
                // the local copy matches exactly what was posted.
                MemberModelData modelData = new MemberModelData();
                modelData.setId(mid);
                modelData.setSex(memberSex);
                modelData.setName(memberNameText.getText().toString());
                modelData.setRelationship(memberRelationTex.getText().toString());
                modelData.setBirthday(memberBirthText.getText().toString());
                modelData.setMobile(memberMobileText.getText().toString());
                modelData.setId_card(memberCardText.getText().toString());
                dbHelper.updateMember(modelData);
                Toast.makeText(EditMemberActivity.this, "编辑成员成功", Toast.LENGTH_SHORT).show();
                // Finishing returns to FamilyMemberActivity, whose onActivityResult reloads the
                // list from this database.
                finish();
                break;
            default:
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume calls to the analytics and push libraries are kept in pairs with
        // onResume.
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
