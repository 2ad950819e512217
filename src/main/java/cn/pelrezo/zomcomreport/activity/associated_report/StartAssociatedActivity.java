/*
 * Lets the user link a medical-exam report to a family member: they pick an exam institution in
 * MedicalInstitutionActivity, pick a date, and enter that institution's account and password, and
 * the form is POSTed with the member's id. The member comes from the "memberModel" intent extra
 * or, if there is none, from the local member table. In that case it can be changed on a wheel, or
 * a new member can be added through a dialog whose POST result is also stored locally. Both
 * requests share one progress spinner and return through requestSuccess, which tells them apart by
 * their flag. A successful link returns the member id with result code 1021 and closes the screen.
 */
package cn.pelrezo.zomcomreport.activity.associated_report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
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
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.view.button.BaseButton;
import cn.pelrezo.zomcomreport.view.custom.NavView;
import cn.pelrezo.zomcomreport.view.custom.OneWheelView;
import cn.pelrezo.zomcomreport.view.dialog.date_time.MyDatePickerDialog;
import cn.pelrezo.zomcomreport.view.layout.TouchRelativ;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关联检测报告
 */

public class StartAssociatedActivity extends Activity implements MyNetWorkRequest.MyNetWorkRewuestListener {

    /**
     * Request code for the institution picker; onActivityResult handles only results sent back for
     * this code.
     */
    private static final int HOSPITAL_REQUEST = 1003;
    private TextView hospitalName, medicalDate;
    private EditText medicalAccount, medicalPasswprd;
    private TextView addMemberBirthText, addMemberRelationTex;
    private EditText addMemberNameText, addMemberMobileText, addMemberCardText;
    /**
     * One spinner shared by both requests: it is shown before each send and cancelled at the top
     * of requestSuccess.
     */
    private ACProgressFlower dialog;
    private DbHelper dbHelper;
    /**
     * ADD_MEMBER and ASSOCIATE are passed to sendMyRequest and come back through getMySelfFlag so
     * requestSuccess can route each response.
     */
    private static final int ADD_MEMBER = 1004;
    private static final int ASSOCIATE = 1005;
    /**
     * provinceStr stays null unless the picker returns a province, and only then are tj_province
     * and tj_city sent; addMemberSex is reset to the man string every time the add dialog opens.
     */
    private String addMemberSex, cityStr, provinceStr;
    private TextView memberName;
    /**
     * Null whenever no add-member dialog is open; requestSuccess closes it only when it is
     * non-null.
     */
    private AlertDialog addDialog;
    /**
     * Zero-based index into memberModelDataList of the wheel's current choice, read when the wheel
     * is confirmed.
     */
    private int currentIndex;
    private List<MemberModelData> memberModelDataList;
    /**
     * Its id is sent as mid when linking and handed back to the caller on success.
     */
    private MemberModelData currentMember;
    /**
     * Both are set only by a picker result, so they are null until an institution has been chosen.
     */
    private String hospitalId, isChain;
    /**
     * Used by onTouchEvent to hide the soft keyboard.
     */
    private InputMethodManager manager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_associated);
        initView();
        addEvents();
    }

    private void initView() {
        // Touching outside cannot dismiss the spinner, so it stays up until requestSuccess cancels
        // it.
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        dbHelper = new DbHelper(this, 1);
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // When this extra is present, the member is fixed and memberNameClick does nothing.
        currentMember = (MemberModelData) getIntent().getSerializableExtra("memberModel");

        hospitalName = (TextView) findViewById(R.id.medical_hospital);
        medicalDate = (TextView) findViewById(R.id.medical_date);
        medicalAccount = (EditText) findViewById(R.id.hospital_account);
        medicalPasswprd = (EditText) findViewById(R.id.hospital_password);

        memberName = (TextView) findViewById(R.id.member_name);

        // The list is loaded even when a member was passed in, because the wheel and the add flow
        // use it.
        memberModelDataList = dbHelper.queryMemberTable(null, null);
        // With no member passed in, this needs at least one row in the local table, since it reads
        // item 0.
        if (currentMember == null) {
            currentMember = memberModelDataList.get(0);
        }
        memberName.setText(currentMember.getName());
    }

    private void addEvents() {
        NavView navView = (NavView) findViewById(R.id.nav_view);
        // The nav bar's right button runs the same validation path as associateClick.
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                finish();
            }

            @Override
            public void rightOnClick() {
                associateClick();
            }
        });
    }

    /**
     * @param requestCode 1003
     * @param resultCode  1004 1005
     * @param data        hospitalName  hospitalId
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with other result codes, leave the chosen
        // institution unchanged.
        if (requestCode == HOSPITAL_REQUEST) {
            switch (resultCode) {
                case MedicalInstitutionActivity.HOSPITAL_RESULT:
                    hospitalName.setText(data.getStringExtra("medicalHospitalName"));
                    hospitalId = data.getStringExtra("medicalHospitalId");
                    isChain = data.getStringExtra("isChain");
                    provinceStr = data.getStringExtra("province");
                    cityStr = data.getStringExtra("city");
                    break;
                // This result carries no province or city, so those of an earlier 1004 result
                // are cleared and not sent with the next association.
                case MedicalInstitutionActivity.INSTITUTION_RESULT:
                    hospitalName.setText(data.getStringExtra("medicalHospitalName"));
                    hospitalId = data.getStringExtra("medicalHospitalId");
                    isChain = data.getStringExtra("isChain");
                    provinceStr = null;
                    cityStr = null;
                    break;
            }

        }
    }

    /**
     * 关联报告
     */
    public void associateReport() {
        // The institution name sent is whatever text is shown, and the date is the string written
        // by showDateDialog.
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        params.put("token", SharePrefUtil.readToken());
        params.put("timestamp", SharePrefUtil.readTimesTamp());
        params.put("mid", currentMember.getId());
        params.put("tj_hospital_id", hospitalId);
        params.put("tj_hospital", hospitalName.getText().toString());
        params.put("if_chain", isChain);
        params.put("gl_zh", medicalAccount.getText().toString());
        params.put("gl_pwd", medicalPasswprd.getText().toString());
        params.put("tj_date", medicalDate.getText().toString());
        // provinceStr is non-null only after a HOSPITAL_RESULT, so an INSTITUTION_RESULT sends
        // neither key.
        if (provinceStr != null) {
            params.put("tj_province", provinceStr);
            params.put("tj_city", cityStr);
        }
        // The spinner is shown before sending, and the response handler hides it again.
        dialog.show();
        // The ASSOCIATE flag makes requestSuccess return the member id and finish.
        MyNetWorkRequest.sendMyRequest(StartAssociatedActivity.this, "https://api.report.example" +
                        "/Report/do_upload_relation_report",
                Request.Method.POST, params, null, dialog, ASSOCIATE, StartAssociatedActivity.this);
    }

    public void medicalHospitalClick(View view) {
        // The result comes back to onActivityResult under HOSPITAL_REQUEST.
        startActivityForResult(new Intent(StartAssociatedActivity.this, MedicalInstitutionActivity.class), HOSPITAL_REQUEST);
    }

    public void medicalDateClick(View view) {
        showDateDialog();
    }

    public void associateClick() {
        // Fields are checked in this order, and only the first empty one is reported; hospitalId
        // and isChain themselves are not checked.
        if (hospitalName.getText().length() == 0) {
            Toast.makeText(this, "体检机构不能为空", Toast.LENGTH_SHORT).show();
        } else if (medicalDate.getText().length() == 0) {
            Toast.makeText(this, "体检日期不能为空", Toast.LENGTH_SHORT).show();
        } else if (medicalAccount.getText().length() == 0) {
            Toast.makeText(this, "体检机构账号不能为空", Toast.LENGTH_SHORT).show();
        } else if (medicalPasswprd.getText().length() == 0) {
            Toast.makeText(this, "体检机构密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            associateReport();
        }
    }

    /**
     * A new dialog is built on every call, and the add-member fields are rebound to its views, so
     * addMember and requestSuccess read this dialog's inputs.
     */
    private void showAddMemberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        addDialog = builder.create();

        View outerView = LayoutInflater.from(this).inflate(R.layout.view_add_member, null);
        addDialog.setView(outerView);
        addDialog.show();

        addMemberNameText = (EditText) outerView.findViewById(R.id.member_name);
        addMemberBirthText = (TextView) outerView.findViewById(R.id.member_birthday);
        addMemberRelationTex = (TextView) outerView.findViewById(R.id.member_relation);
        addMemberMobileText = (EditText) outerView.findViewById(R.id.member_mobile);
        addMemberCardText = (EditText) outerView.findViewById(R.id.member_card);
        addMemberSex = getString(R.string.man);

        //选择日期
        TouchRelativ chooseBirthday = (TouchRelativ) outerView.findViewById(R.id.choose_birthday);
        // The chosen birthday is written into addMemberBirthText, which is later checked and sent
        // as is.
        chooseBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateModel.showDateDialog(StartAssociatedActivity.this, addMemberBirthText);
            }
        });
        //关系
        TouchRelativ relation = (TouchRelativ) outerView.findViewById(R.id.relation_relative);
        // The relation chosen is written into addMemberRelationTex.
        relation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyRelationTable.showRelationDialog(StartAssociatedActivity.this, addMemberRelationTex);
            }
        });
        final BaseButton womanButton = (BaseButton) outerView.findViewById(R.id.sex_woman_button);
        final BaseButton manButton = (BaseButton) outerView.findViewById(R.id.sex_man_button);
        BaseButton closeButton = (BaseButton) outerView.findViewById(R.id.close_button);
        BaseButton saveButton = (BaseButton) outerView.findViewById(R.id.save_button);
        // The two buttons act as one choice: the chosen one gets the save_button background, the
        // other gets the border, and addMemberSex follows.
        manButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manButton.setBackgroundResource(R.drawable.save_button);
                womanButton.setBackgroundResource(R.drawable.info_edit_bordder);
                addMemberSex = getString(R.string.man);
            }
        });
        womanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                womanButton.setBackgroundResource(R.drawable.save_button);
                manButton.setBackgroundResource(R.drawable.info_edit_bordder);
                addMemberSex = getString(R.string.woman);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the field to null also stops a later ADD_MEMBER success from cancelling
                // a dialog that is already closed.
                addDialog.cancel();
                addDialog = null;
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the five fields must be non-empty, checked top to bottom, before the
                // request is sent.
                if (addMemberNameText.getText().length() == 0) {
                    Toast.makeText(StartAssociatedActivity.this, "会员名称不能为空", Toast.LENGTH_SHORT).show();
                } else if (addMemberBirthText.getText().length() == 0) {
                    Toast.makeText(StartAssociatedActivity.this, "会员生日不能为空", Toast.LENGTH_SHORT).show();
                } else if (addMemberRelationTex.getText().length() == 0) {
                    Toast.makeText(StartAssociatedActivity.this, "会员关系不能为空", Toast.LENGTH_SHORT).show();
                } else if (addMemberMobileText.getText().length() == 0) {
                    Toast.makeText(StartAssociatedActivity.this, "会员手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (addMemberCardText.getText().length() == 0) {
                    Toast.makeText(StartAssociatedActivity.this, "会员证件号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    addMember();
                }
            }
        });
    }

    public void addMember() {
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        // mid here is the logged-in user's id from preferences, not the selected member's id.
        params.put("mid", SharePrefUtil.readUserID());
        params.put("name", addMemberNameText.getText().toString());
        params.put("sex", addMemberSex);
        params.put("birthday", addMemberBirthText.getText().toString());
        params.put("relationship", addMemberRelationTex.getText().toString());
        params.put("mobile", addMemberMobileText.getText().toString());
        params.put("id_card", addMemberCardText.getText().toString());

        // The ADD_MEMBER flag routes the reply to the branch that stores the new member locally.
        dialog.show();
        MyNetWorkRequest.sendMyRequest(this, "https://api.report.example" + "/Member/add_family_member"
                , Request.Method.POST, params, null, dialog, ADD_MEMBER, StartAssociatedActivity.this);
    }


    public void memberNameClick(View view) {
        // This tests the intent extra, not currentMember, so a member passed in by the caller can
        // never be changed here.
        if (getIntent().getSerializableExtra("memberModel") == null) {
            View outerView = LayoutInflater.from(this).inflate(R.layout.view_wheel, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("请选择成员").setView(outerView);
            // This local dialog hides the progress-spinner field inside this method.
            final AlertDialog dialog = builder.create();
            dialog.show();

            OneWheelView wv = (OneWheelView) outerView.findViewById(R.id.wheel);
            BaseButton addMemberButton = (BaseButton) outerView.findViewById(R.id.add_member);
            BaseButton sureButton = (BaseButton) outerView.findViewById(R.id.sure);
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the user confirms without scrolling, currentIndex is the 0 set when the
                    // wheel opened, which matches setSeletion(0).
                    currentMember = memberModelDataList.get(currentIndex);
                    memberName.setText(currentMember.getName());
                    dialog.cancel();
                }
            });

            // The wheel dialog closes before the add dialog opens; on success, requestSuccess
            // selects the new member directly.
            addMemberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    showAddMemberDialog();
                }
            });

            // Names go in list order, so each wheel position maps to the same list index.
            List<String> stringList = new ArrayList<>();
            for (int i = 0; i < memberModelDataList.size(); i++) {
                MemberModelData memberModelData = memberModelDataList.get(i);
                stringList.add(memberModelData.getName());
            }
            wv.setOffset(1);
            wv.setItems(stringList);
            wv.setSeletion(0);
            // Reset here because a value from an earlier wheel may still be held.
            currentIndex = 0;

            wv.setOnWheelViewListener(new OneWheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    // The wheel's index is one above the list index: selectedIndex 3 selects
                    // memberModelDataList.get(2).
                    currentIndex = selectedIndex - 1;
                }
            });
        }
    }


    private void showDateDialog() {
        Calendar cal = Calendar.getInstance();
        MyDatePickerDialog dialog = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear counts from 0, hence the +1, and there is no zero padding: month
                // index 2 and day 5 give "<year>-3-5".
                medicalDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        dialog.setTitle("请选择日期");
        dialog.show();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This runs only for touches no child view handled, and it hides the keyboard of whichever
        // view has focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null) {
                // A focused view not yet attached to a window has no token, so the hide call is
                // skipped.
                if (this.getCurrentFocus().getWindowToken() != null) {
                    manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // The spinner is hidden first, before parsing or routing.
        dialog.cancel();
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        // Both branches read from the response's inner object, whose key comes from the data
        // string resource.
        jsonObject = jsonObject.getJSONObject(getString(R.string.data));
        switch (myNetWorkRequest.getMySelfFlag()) {
            case ADD_MEMBER:
                MemberModelData newModel = new MemberModelData();
                newModel.setSex(addMemberSex);
                newModel.setName(addMemberNameText.getText().toString());
                newModel.setRelationship(addMemberRelationTex.getText().toString());
                // The server-assigned m_id becomes the new member's id, which is sent as mid when
                // this member is later linked.
                newModel.setId(jsonObject.getString("m_id"));
                newModel.setBirthday(addMemberBirthText.getText().toString());

                // The new member is inserted and then the list is reloaded from the table, so the
                // wheel shows it next time; the mobile and id card are not put on the model.
                dbHelper.insertMemberTable(newModel);
                memberModelDataList = dbHelper.queryMemberTable(null, null);
                currentMember = newModel;
                memberName.setText(newModel.getName());
                Toast.makeText(this, "添加成员成功", Toast.LENGTH_SHORT).show();

                // The add dialog may already have been closed by its close button, which nulls the
                // field.
                if (addDialog != null) {
                    addDialog.cancel();
                    addDialog = null;
                }
                break;
            case ASSOCIATE:
                Toast.makeText(this, "关联账号成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // The caller receives the linked member's id under "memberId" with result code
                // 1021.
                intent.putExtra("memberId", currentMember.getId());
                setResult(1021, intent);
                finish();
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics and push sessions are paused here and resumed in onResume, following the
        // activity lifecycle.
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
