/*
 * Lets the user write a consultation question, choose which locally stored member it is for,
 * attach up to nine report pictures, and post everything to the server in one request. initView
 * loads the members from the local database, picks the first as the default, and builds the grid
 * adapter over pictureList. pictureList is shared by the adapter, the delete callback, the picker
 * result and the submit call, so every change to it is followed by showPictures to keep the count
 * text and the grid in step. addPicture checks the limit and the camera permission before opening
 * the picker, and the picker's result adds paths to the list. submitClick builds the parameters
 * and shows the progress dialog; requestSuccess hides it and closes the screen with RESULT_OK when
 * the server state is 0.
 */
package cn.pelrezo.zomcomreport.activity.consult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.adapter.gridview.ReportImageAdapter;
import cn.pelrezo.zomcomreport.adapter.listview.ConsultMemberAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.view.custom.MeItemView;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.lling.photopicker.PhotoPickerActivity;
import com.lling.photopicker.utils.OtherUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 免费咨询: 提交问题和报告图片
 */
public class FreeConsultActivity extends Activity implements MyNetWorkRequest.MyNetWorkRewuestListener {

    /**
     * Request codes for the picker result and the camera permission, and the flag that
     * requestSuccess compares with getMySelfFlag to recognise a question submission.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1001;
    private static final int REQUEST_CAMERA = 1002;
    private static final int SUBMIT_QUESTION = 1003;
    //图片上限
    private static final int MAX_PICTURE = 9;

    //问题输入框
    private EditText questionEdit;
    //咨询成员
    private MeItemView memberItem;
    /**
     * Shows the count as "(n/9)" above the grid.
     */
    private TextView pictureCount;
    private GridView pictureGrid;
    private ReportImageAdapter pictureAdapter;
    //选中的图片路径
    private ArrayList<String> pictureList = new ArrayList<>();

    //本地的所有成员,第一条为登录者本人
    private List<MemberModelData> memberModelList;
    /**
     * The member the question is asked for; it stays null when the member table is empty, and then
     * no fid is sent.
     */
    private MemberModelData currentMember;

    /**
     * Progress spinner shown while the submit runs; it is handed to the request and cancelled in
     * requestSuccess.
     */
    private ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_consult);
        initView();
        addEvents();
    }

    private void initView() {
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        questionEdit = (EditText) findViewById(R.id.question_edit);
        memberItem = (MeItemView) findViewById(R.id.consult_member);
        pictureCount = (TextView) findViewById(R.id.picture_count);
        pictureGrid = (GridView) findViewById(R.id.consult_grid);

        // The member list comes from the local table; an empty result leaves currentMember null
        // and the member row text unchanged.
        DbHelper dbHelper = new DbHelper(this, 1);
        memberModelList = dbHelper.queryMemberTable(null, null);
        if (memberModelList.size() > 0) {
            currentMember = memberModelList.get(0);
            memberItem.getContentTextView().setText(currentMember.getName());
        }

        // Three square columns across the screen, for example a 1080 px wide screen at density 3
        // gives (1080 - 12) / 3 = 356 px per cell, because 4 dp becomes 12 px.
        int mColumnWidth = (OtherUtils.getWidthInPx(getApplicationContext()) - OtherUtils.dip2px(getApplicationContext(), 4)) / 3;
        pictureAdapter = new ReportImageAdapter(pictureList, this, mColumnWidth);
        // Removes the path at the tapped position from the shared list, then showPictures
        // refreshes both the count and the grid.
        pictureAdapter.setReportImageAdapterClickListener(new ReportImageAdapter.ReportImageAdapterClickListener() {
            @Override
            public void delete(int position) {
                pictureList.remove(position);
                showPictures();
            }
        });
        pictureGrid.setAdapter(pictureAdapter);
        // The first call shows "(0/9)" before any picture is chosen.
        showPictures();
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

    private void showPictures() {
        // For example, three chosen pictures give "(3/9)".
        pictureCount.setText("(" + pictureList.size() + "/" + MAX_PICTURE + ")");
        pictureAdapter.notifyDataSetChanged();
    }

    /**
     * 选择咨询成员
     */
    public void memberClick(View view) {
        // Builds a one-off dialog that lists every local member; tapping row i makes
        // memberModelList.get(i) the current member, updates the row text and closes the dialog.
        ListView memberListview = new ListView(this);
        memberListview.setAdapter(new ConsultMemberAdapter(memberModelList, this));
        final AlertDialog memberDialog = new AlertDialog.Builder(this).setTitle("请选择成员").create();
        memberDialog.setView(memberListview);
        memberDialog.show();
        memberListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentMember = memberModelList.get(position);
                memberItem.getContentTextView().setText(currentMember.getName());
                memberDialog.cancel();
            }
        });
    }

    /**
     * 添加报告图片
     */
    public void addPicture(View view) {
        // The limit is checked first, so with nine pictures the picker is never opened, even if
        // the permission is missing. The permission is requested only on Android 6.0 and later and
        // only when it is not yet granted, and the answer arrives in onRequestPermissionsResult.
        if (pictureList.size() >= MAX_PICTURE) {
            Toast.makeText(this, "图片上限为" + MAX_PICTURE + "张", Toast.LENGTH_SHORT).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            goToCaramePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is handled here. A grant opens the picker at once; a denial or
        // an empty result, such as a dismissed prompt, shows a hint to allow the permission in
        // settings.
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goToCaramePhoto();
            } else {
                Toast.makeText(this, "照相权限不允许,请前往设置允许照相权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void goToCaramePhoto() {
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", true);
        intent.putExtra("select_mode", 1);
        // Asks for no more than the free slots, for example 6 when 3 pictures are already chosen.
        intent.putExtra("max_num", MAX_PICTURE - pictureList.size());
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, meaning any result other than RESULT_OK, is ignored; otherwise the
        // returned paths are added after the existing ones.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK) {
            List<String> images = data.getStringArrayListExtra("picker_result");
            if (images != null) {
                pictureList.addAll(images);
                showPictures();
            }
        }
    }

    /**
     * 提交问题
     */
    public void submitClick(View view) {
        // The question is trimmed, so text of only spaces counts as empty and stops the submit
        // before any request is made.
        String question = questionEdit.getText().toString().trim();
        if (question.length() == 0) {
            Toast.makeText(this, "咨询问题不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        // mid is the logged-in user's id, read from shared preferences.
        params.put("mid", SharePrefUtil.readUserID());
        //为家庭成员咨询时带上成员id
        if (currentMember != null && !currentMember.getId().equals(SharePrefUtil.readUserID())) {
            params.put("fid", currentMember.getId());
        }
        params.put("content", question);
        // The dialog is shown before the request is sent, and the request also receives it.
        dialog.show();
        //图片列表不为null,总是以multipart上传,图片为image0…
        MyNetWorkRequest.sendMyRequest(this, "http://api.report.example/Consult/do_submit_question", Request.Method.POST, params, pictureList, dialog, SUBMIT_QUESTION, this);
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // The dialog is cancelled first, whatever the outcome. The state key's name comes from a
        // string resource, and a missing or non-numeric value makes parseInt throw.
        dialog.cancel();
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));
        // Only a SUBMIT_QUESTION response with state 0 closes the screen with RESULT_OK; any other
        // state leaves the screen open and shows no message.
        if (myNetWorkRequest.getMySelfFlag() == SUBMIT_QUESTION && state == 0) {
            Toast.makeText(this, "提交问题成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics and push SDK calls follow the activity's pause and resume, each made after
        // the super call.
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
