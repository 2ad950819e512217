/*
 * Lists the family members stored in the local database. The first row is taken to be the
 * logged-in user, so it is dropped from the list and shown separately as meItemView, using the
 * name kept in shared preferences. Tapping a member opens EditMemberActivity with that member. The
 * nav's right button opens AddMemberActivity, and tapping meItemView opens ModifyMeActivity.
 * onActivityResult uses the request code to decide whether to reload the list from the database or
 * only refresh the shown user name.
 */
package cn.pelrezo.zomcomreport.activity.family_member;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.activity.user_center.ModifyMeActivity;
import cn.pelrezo.zomcomreport.adapter.listview.FamilyMemberAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.view.custom.MeItemView;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 家属成员
 */
public class FamilyMemberActivity extends Activity implements FamilyMemberAdapter.FamilyMemberListener, View.OnClickListener {

    /**
     * Request codes for the screens started here; edit and add share one reload path in
     * onActivityResult.
     */
    private static final int REQUEST_EDIT_MEMBER = 1003;
    private static final int REQUEST_MODIFY_INFO = 1004;
    private static final int REQUEST_ADD_MEMBER = 1005;

    private ListView memberListview;
    //会员
    private List<MemberModelData> memberList;
    //适配器
    private FamilyMemberAdapter familyMemberAdapter;
    //我的自己
    private MeItemView meItemView;
    //数据库
    private DbHelper dbHelper;
    //网络请求动画
    private ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_family_member);
        initView();
        addEvents();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        //网络请求动画
        dialog = new ACProgressFlower.Builder(FamilyMemberActivity.this).
                direction(ACProgressConstant.DIRECT_CLOCKWISE).
                themeColor(Color.WHITE).
                fadeColor(Color.DKGRAY).
                build();
        dialog.setCanceledOnTouchOutside(false);
        //数据库
        dbHelper = new DbHelper(FamilyMemberActivity.this, 1);
        meItemView = (MeItemView) findViewById(R.id.myself);
        // The user's name comes from shared preferences, not from the database row removed below.
        meItemView.getTextView().setText(SharePrefUtil.readUserName());
        meItemView.setOnClickListener(FamilyMemberActivity.this);
        //显示数据库中的成员信息，第一条为登录者本人
        memberList = dbHelper.queryMemberTable(null, null);
        memberList.remove(0);
        memberListview = (ListView) findViewById(R.id.member_listview);
        familyMemberAdapter = new FamilyMemberAdapter(memberList, FamilyMemberActivity.this);
        familyMemberAdapter.setFamilyMemberListener(this);
        memberListview.setAdapter(familyMemberAdapter);
    }

    /**
     * 添加自定义事件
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
                // Started for a result so that returning from the add screen reloads the list.
                startActivityForResult(new Intent(FamilyMemberActivity.this, AddMemberActivity.class), REQUEST_ADD_MEMBER);
            }
        });
    }

    @Override
    public void itemClick(MemberModelData familyMemberModel) {
        Intent intent = new Intent(FamilyMemberActivity.this, EditMemberActivity.class);
        Bundle bundle = new Bundle();
        // The key "familyMember" must match the one EditMemberActivity reads with
        // getSerializableExtra.
        bundle.putSerializable("familyMember", familyMemberModel);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDIT_MEMBER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the list reloads even when the user backed out without
        // changes.
        switch (requestCode) {
            case REQUEST_EDIT_MEMBER:
            case REQUEST_ADD_MEMBER:
                // A new list and a new adapter replace the old ones instead of changing them in
                // place, again dropping the first row.
                memberList = dbHelper.queryMemberTable(null, null);
                memberList.remove(0);
                familyMemberAdapter = new FamilyMemberAdapter(memberList, FamilyMemberActivity.this);
                familyMemberAdapter.setFamilyMemberListener(this);
                memberListview.setAdapter(familyMemberAdapter);
                break;
            case REQUEST_MODIFY_INFO:
                // Only the header name can change after ModifyMeActivity, so it is read again from
                // shared preferences.
                meItemView.getTextView().setText(SharePrefUtil.readUserName());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // meItemView is the only view that uses this listener, so any click here opens the profile
        // editor.
        startActivityForResult(new Intent(this, ModifyMeActivity.class), REQUEST_MODIFY_INFO);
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
}
