/*
 * Shows the logged-in user's name, phone and locally saved photo, or a login prompt, and sends
 * each row tap to login, settings, a callback or a user screen. When the shown user changes, or
 * the stored unread count is missing, it sends two requests: the consultation list and the family
 * members. Both share one progress dialog, which closes once the answers reach the number sent.
 * Answers are stored in shared preferences and in the local member table. refreshUser runs from
 * onResume and from onHiddenChanged, so switching tabs or returning from another screen re-reads
 * the current user.
 */
package cn.pelrezo.zomcomreport.view.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.activity.family_member.FamilyMemberActivity;
import cn.pelrezo.zomcomreport.activity.login.LoginActivity;
import cn.pelrezo.zomcomreport.activity.user_center.AccountBlindActivity;
import cn.pelrezo.zomcomreport.activity.user_center.SettingActivity;
import cn.pelrezo.zomcomreport.activity.user_center.UserConsultActivity;
import cn.pelrezo.zomcomreport.model.JsonModel.consult.PictureTextConsult;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModel;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;
import cn.pelrezo.zomcomreport.model.common_class.BitmpUtil;
import cn.pelrezo.zomcomreport.model.common_class.LocalPathStr;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.RequestResultModel;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.view.custom.MeItemView;
import cn.pelrezo.zomcomreport.view.layout.TouchLiner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 我的
 */
public class MeFragment extends Fragment implements View.OnClickListener, MyNetWorkRequest.MyNetWorkRewuestListener {

    /**
     * Lets the host switch to the report view; without a listener set, tapping the read-report row
     * does nothing.
     */
    public interface MeFragReadReportListener {
        void goToReadReport();
    }

    /**
     * Request flags: requestSuccess reads them back through getMySelfFlag to tell the two answers
     * apart.
     */
    private static final int GET_UNREAD_CONSULT = 1001;
    private static final int GET_MEMBER = 1002;

    /**
     * One dialog is shared by every request, and MyNetWorkRequest also receives it.
     */
    private MeFragReadReportListener meFragReadReportListener;
    private ACProgressFlower dialog;
    private DbHelper dbHelper;

    private CircleImageView userPhoto;
    private TextView userName, userMobile;
    //我的咨询,内容文字显示有新回复的咨询数
    private MeItemView consultItem;

    //视图是否已创建
    private boolean loadFinish;
    //已加载咨询和成员的会员
    private String loadedUserId;
    //成员表为空时先加载成员,再进入家庭成员
    private boolean openFamilyMember;
    /**
     * allCount counts requests sent since the last reset and networkCount counts answers; each
     * caller zeroes both before sending a new batch.
     */
    private int networkCount, allCount;

    public void setMeFragReadReportListener(MeFragReadReportListener meFragReadReportListener) {
        this.meFragReadReportListener = meFragReadReportListener;
    }

    /**
     * Null until onCreateView has found the consult row.
     */
    public TextView getConsultCount() {
        return consultItem == null ? null : consultItem.getContentTextView();
    }

    /**
     * True from the end of onCreateView until onDestroyView.
     */
    public boolean isLoadFinish() {
        return loadFinish;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_me, container, false);
        initView(mView);
        addEvents(mView);
        // Set only after views and listeners exist, so onHiddenChanged never calls refreshUser
        // against null views.
        loadFinish = true;
        return mView;
    }

    private void initView(View view) {
        dialog = new ACProgressFlower.Builder(getContext())
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        // Outside touches don't close the dialog, so the user waits for the requests to answer.
        dialog.setCanceledOnTouchOutside(false);
        dbHelper = new DbHelper(getContext(), 1);
        userPhoto = (CircleImageView) view.findViewById(R.id.user_photho);
        userName = (TextView) view.findViewById(R.id.user_name);
        userMobile = (TextView) view.findViewById(R.id.me_user_mobile);
        consultItem = (MeItemView) view.findViewById(R.id.me_consult);
    }

    private void addEvents(View view) {
        TouchLiner userLiner = (TouchLiner) view.findViewById(R.id.me_user_liner);
        userLiner.setOnClickListener(this);
        consultItem.setOnClickListener(this);
        view.findViewById(R.id.me_read_report).setOnClickListener(this);
        view.findViewById(R.id.me_family_member).setOnClickListener(this);
        view.findViewById(R.id.me_account_blind).setOnClickListener(this);
        view.findViewById(R.id.me_setting).setOnClickListener(this);
    }

    /**
     * 显示登录会员或登录提示,会员变化时加载咨询和成员
     */
    private void refreshUser() {
        String userId = SharePrefUtil.readUserID();
        // A null stored id means nobody is logged in.
        if (userId == null) {
            // Clearing it makes the next login count as a new user, so its data is loaded again.
            loadedUserId = null;
            userName.setText("点击登录");
            userMobile.setText("登录后查看报告和咨询");
            userPhoto.setImageResource(R.drawable.me_photo);
        } else {
            userName.setText(SharePrefUtil.readUserName());
            userMobile.setText(SharePrefUtil.readUserTelephone());
            Bitmap bitmap = BitmpUtil.getDiskBitmap(LocalPathStr.getSDPath(getContext(), LocalPathStr.USER_PHOTO_PATH));
            if (bitmap != null) {
                userPhoto.setImageBitmap(bitmap);
            } else {
                userPhoto.setImageResource(R.drawable.me_photo);
            }
            // a new login clears the stored count, so it is loaded again
            if (!userId.equals(loadedUserId) || SharePrefUtil.readUnReadConsult() == null) {
                // Both counters restart here. With two requests sent, the first answer leaves 1 <
                // 2 and the second reaches 2 >= 2, which closes the dialog.
                loadedUserId = userId;
                networkCount = 0;
                allCount = 0;
                dialog.show();
                getUnreadConsult();
                getMemberList();
            }
        }
        // Runs in both branches, so the row matches whatever count is stored now.
        showConsultCount();
    }

    private void showConsultCount() {
        // For example, "3" shows "(3)" with changeSkip(true), "0" shows "(0)" with
        // changeSkip(false), and null shows nothing.
        String count = SharePrefUtil.readUnReadConsult();
        if (count == null) {
            consultItem.getContentTextView().setText("");
            consultItem.changeSkip(false);
        } else {
            consultItem.getContentTextView().setText("(" + count + ")");
            consultItem.changeSkip(!count.equals("0"));
        }
    }

    public void getUnreadConsult() {
        // Counted before sending, so dialogCance waits for this answer too.
        allCount++;
        MyNetWorkRequest.sendMyRequest(getContext(), "http://api.report.example/Consult/get_questions_list?appid=YOUR_APP_ID&mid=" + SharePrefUtil.readUserID(), Request.Method.GET, null, null, dialog, GET_UNREAD_CONSULT, this);
    }

    public void getMemberList() {
        // mid is the stored user id, so this is only called while someone is logged in.
        allCount++;
        MyNetWorkRequest.sendMyRequest(getContext(), "http://api.report.example/Member/get_family_member?appid=YOUR_APP_ID&mid=" + SharePrefUtil.readUserID(), Request.Method.GET, null, null, dialog, GET_MEMBER, this);
    }

    // Hides the progress dialog once every pending request has answered
    private void dialogCance() {
        ++networkCount;
        // Cancels the dialog only when every request in the current batch has answered.
        if (networkCount >= allCount) dialog.cancel();
    }

    @Override
    public void onClick(View v) {
        // The report and settings rows work without login; every other row opens login first when
        // no user is stored.
        switch (v.getId()) {
            case R.id.me_read_report:
                if (meFragReadReportListener != null)
                    meFragReadReportListener.goToReadReport();
                break;
            case R.id.me_setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            default:
                if (SharePrefUtil.readUserID() == null)
                    startActivity(new Intent(getContext(), LoginActivity.class));
                else
                    userCenterClick(v.getId());
                break;
        }
    }

    // Rows that need a logged-in user
    private void userCenterClick(int id) {
        switch (id) {
            case R.id.me_consult:
                // Started for a result so that onActivityResult can reload the unread count.
                startActivityForResult(new Intent(getContext(), UserConsultActivity.class), RequestResultModel.REQUEST_ME_FRAGMENT);
                break;
            case R.id.me_family_member:
                // FamilyMemberActivity drops row 0 (the user) of the member table
                if (dbHelper.queryMemberTable(null, null).size() == 0) {
                    openFamilyMember = true;
                    networkCount = 0;
                    allCount = 0;
                    dialog.show();
                    getMemberList();
                } else {
                    startActivity(new Intent(getContext(), FamilyMemberActivity.class));
                }
                break;
            case R.id.me_account_blind:
                String telephone = SharePrefUtil.readUserTelephone();
                // Only a stored number of exactly 11 characters opens the account screen.
                if (telephone.length() == 11) {
                    Intent intent = new Intent(getContext(), AccountBlindActivity.class);
                    intent.putExtra("telephone", telephone);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "未绑定手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UserConsultActivity returns 1001 when its consultations changed
        if (requestCode == RequestResultModel.REQUEST_ME_FRAGMENT && resultCode == RequestResultModel.REQUEST_ME_FRAGMENT
                && SharePrefUtil.readUserID() != null) {
            // Only the consultation list is reloaded, so allCount ends at 1 and one answer closes
            // the dialog.
            networkCount = 0;
            allCount = 0;
            dialog.show();
            getUnreadConsult();
        }
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // Counted before the isAdded check, so the dialog still closes when the answer arrives
        // after the fragment has been detached.
        dialogCance();
        if (!isAdded()) {
            // getString and startActivity below need an attached fragment.
            return;
        }
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));
        switch (myNetWorkRequest.getMySelfFlag()) {
            case GET_UNREAD_CONSULT:
                // Any state other than 0 leaves the count at 0. For example, statuses "0", "2",
                // "4" give 2, stored as "2".
                int unreadConsult = 0;
                if (state == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray(getString(R.string.data));
                    for (int i = 0; i < jsonArray.size(); i++) {
                        PictureTextConsult pictureTextModel = new PictureTextConsult(jsonArray.getJSONObject(i));
                        if ("0".equals(pictureTextModel.getAnswer_status())
                                || "4".equals(pictureTextModel.getAnswer_status())) {
                            unreadConsult++;
                        }
                    }
                }
                //其他state表示没有咨询
                SharePrefUtil.writeUnReadConsult(String.valueOf(unreadConsult));
                showConsultCount();
                break;
            case GET_MEMBER:
                // The table is rebuilt from scratch, with the user's own row inserted first from
                // shared preferences and the server's members after it. When state is not 0, only
                // the user's row remains.
                dbHelper.deleteMember(null, null);
                MemberModelData myModel = new MemberModelData();
                myModel.setSex(SharePrefUtil.readUserSex());
                myModel.setName(SharePrefUtil.readUserName());
                myModel.setRelationship(SharePrefUtil.readUserRelation());
                myModel.setId(SharePrefUtil.readUserID());
                myModel.setBirthday(SharePrefUtil.readUserBirthday());
                myModel.setMobile(SharePrefUtil.readUserTelephone());
                myModel.setId_card("");
                dbHelper.insertMemberTable(myModel);
                if (state == 0) {
                    MemberModel memberModel = JSON.parseObject(jsonObjectStr, MemberModel.class);
                    for (MemberModelData model : memberModel.getData()) {
                        // Dates are turned into strings before the row is stored.
                        model.changeDateToStr();
                        dbHelper.insertMemberTable(model);
                    }
                }
                // Set only by the family-member row, so an ordinary refresh never opens the
                // screen.
                if (openFamilyMember) {
                    openFamilyMember = false;
                    startActivity(new Intent(getContext(), FamilyMemberActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes when the host shows the fragment again, but only while its view exists.
        if (!hidden && loadFinish) {
            refreshUser();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from login, settings or the user center: show the current user
        if (!isHidden()) {
            refreshUser();
        }
        // Paired with onPageEnd in onPause, so each visible period is counted as one page view.
        MobclickAgent.onPageStart("me");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("me");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops onHiddenChanged from refreshing while there is no view.
        loadFinish = false;
    }
}
