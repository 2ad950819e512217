/*
 * Shows a read-only summary of an examination report before upload: header text taken from intent
 * extras and a three-column grid of the images in "reportList". Tapping an image opens
 * ReportDetailDialog at that position. The submit button posts the same fields and image list
 * through MyNetWorkRequest; on success a confirmation dialog appears and its back button ends the
 * screen with result code 1021. Nothing is edited here: every value comes from the launching
 * intent.
 */
package cn.pelrezo.zomcomreport.activity.upload_report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.adapter.gridview.MedicalReportAdapter;
import cn.pelrezo.zomcomreport.adapter.viewpager.ReportDetailAdapter;
import cn.pelrezo.zomcomreport.model.common_class.DateModel;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.view.button.BaseButton;
import cn.pelrezo.zomcomreport.view.custom.NavView;
import cn.pelrezo.zomcomreport.view.dialog.alter.ReportDetailDialog;

import com.android.volley.Request;
import com.lling.photopicker.utils.OtherUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicalRecordsActivity extends Activity implements AdapterView.OnItemClickListener, MyNetWorkRequest.MyNetWorkRewuestListener {

    private GridView reportGrid;
    private ACProgressFlower dialog;
    private InputMethodManager manager;
    private List<String> reportList;

    private ReportDetailAdapter reportDetailAdapter;
    private ReportDetailDialog reportDetailDialog;

    private static final int NETWORK_MSG_WHAT = 0X234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_medical_records);

        initView();

        addEvents();
    }

    private void initView() {
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        // Tapping outside cannot dismiss the spinner while the upload runs.
        dialog.setCanceledOnTouchOutside(false);
        int screenWidth = OtherUtils.getWidthInPx(this.getApplicationContext());
        // Each grid column gets a third of the screen width after 4dp are taken off. Example: a
        // 1080px screen where 4dp is 12px gives (1080 - 12) / 3 = 356px per column.
        final int mColumnWidth = (screenWidth - OtherUtils.dip2px(this.getApplicationContext(), 4)) / 3;
        reportList = this.getIntent().getStringArrayListExtra("reportList");
        manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        reportGrid = (GridView) this.findViewById(R.id.report_grid);
        reportGrid.setOnItemClickListener(this);
        MedicalReportAdapter adapter = new MedicalReportAdapter(reportList, this, mColumnWidth);
        reportGrid.setAdapter(adapter);
        TextView nameRecords = (TextView) this.findViewById(R.id.name_records);
        TextView name = (TextView) this.findViewById(R.id.medical_name);
        TextView time = (TextView) this.findViewById(R.id.medical_time);
        TextView sex = (TextView) this.findViewById(R.id.medical_sex);
        TextView age = (TextView) this.findViewById(R.id.medical_age);
        // Extra keys must match those the launching screen puts; a missing string extra appears as
        // "null" in the concatenated text.
        nameRecords.setText(this.getIntent().getStringExtra("medicalHospitalName") + "的体检报告");
        name.setText("姓名: " + this.getIntent().getStringExtra("reortUserName"));
        // The age is derived from the birth-date string by DateModel.getAge.
        age.setText("年龄: " + DateModel.getAge(this.getIntent().getStringExtra("reportUserBirth")));
        String sexStr = this.getIntent().getStringExtra("reportUserSex");
        // The sex value is compared against the same man/woman resource strings InfoEditActivity
        // stores; any other value is shown as unknown.
        if (sexStr.equals(this.getString(R.string.man)))
            sex.setText("性别: 男");
        else if (sexStr.equals(this.getString(R.string.woman)))
            sex.setText("性别: 女");
        else
            sex.setText("性别: 未知");
        time.setText("体检时间: " + this.getIntent().getStringExtra("reortTime"));
    }

    private void addEvents() {
        NavView navView = (NavView) this.findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                MedicalRecordsActivity.this.finish();
            }

            @Override
            public void rightOnClick() {
            }
        });
    }

    /**
     * 提交
     */
    public void submitReport(View view) {
        submitAction(true);
    }

    public void submitAction(boolean isDialog) {
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        // The member id, hospital and date all come from intent extras, so the upload matches the
        // summary on screen.
        params.put("mid", this.getIntent().getStringExtra("reortUserID"));
        params.put("upload_from", this.getResources().getString(R.string.android));
        params.put("tj_hospital", this.getIntent().getStringExtra("medicalHospitalName"));
        params.put("tj_date", this.getIntent().getStringExtra("reortTime"));
        // Flag 0 is passed because this screen sends one kind of request and requestSuccess does
        // not read the flag.
        MyNetWorkRequest.sendMyRequest(this, "https://api.healthreport.example/Report/do_upload_report", Request.Method.POST, params, reportList, dialog, 0, this);
    }

    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogContent = LayoutInflater.from(this).inflate(R.layout.view_submit_success, null);
        builder.setView(dialogContent);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        BaseButton backButton = (BaseButton) dialogContent.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                // 1021 is the result InfoEditActivity's onActivityResult forwards when its request
                // code is REQUEST_REPORT_READ.
                MedicalRecordsActivity.this.setResult(1021);
                MedicalRecordsActivity.this.finish();
            }
        });
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();
        // The reply body is not parsed; any successful response leads to the confirmation dialog.
        showSuccessDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The detail dialog is built on the first tap and reused, opening at the tapped grid
        // position each time.
        if (reportDetailDialog == null)
            reportDetailDialog = new ReportDetailDialog(this, reportList,null);
        reportDetailDialog.myShow(position);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics and push libraries are paused and resumed in step with the activity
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
}
