/*
 * Shows the signed-in member's consultations in three tabs switched by topChooseView: picture-text
 * consults, telephone consults and uploaded reports, with noConsultLiner as the empty placeholder.
 * Picture-text data is requested as soon as the views exist, while reports are requested only the
 * first time the third tab is opened. Both requests go through MyNetWorkRequest with this activity
 * as listener, and requestSuccess routes each response by its request flag, building the adapters
 * and, for reports, grouping entries by upload date. Row clicks and the consult button open
 * detail, free-consult or doctor screens, and results from those screens trigger reloads or close
 * this screen.
 */
package cn.pelrezo.zomcomreport.activity.user_center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.activity.consult.ConsultDetailActivity;
import cn.pelrezo.zomcomreport.activity.consult.FreeConsultActivity;
import cn.pelrezo.zomcomreport.activity.doctor.DoctorListActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.ReportDetailActivity;
import cn.pelrezo.zomcomreport.adapter.listview.AllReportAdapter;
import cn.pelrezo.zomcomreport.adapter.listview.PictureTextAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.consult.PictureTextConsult;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MeberAllReport;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberAllReportData;
import cn.pelrezo.zomcomreport.model.adapter.AllReportAdapterModel;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.common_class.SortingModel;
import cn.pelrezo.zomcomreport.view.custom.NavView;
import cn.pelrezo.zomcomreport.view.custom.TopChooseView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询列表
 */
public class UserConsultActivity extends Activity implements
        AdapterView.OnItemClickListener,
        MyNetWorkRequest.MyNetWorkRewuestListener {
    /**
     * Request flags passed to sendMyRequest and read back in requestSuccess to tell the two
     * responses apart; GET_CONSULT_LIST is also the result code this screen returns when it closes
     * after a report detail.
     */
    private static final int GET_CONSULT_LIST = 1001;
    private static final int GET_MEMBER_REPORT = 1002;
    /**
     * Used both as the request code for ReportDetailActivity and as a result code from it that
     * means the report list should be reloaded.
     */
    private static final int REQUEST_REPORT_DETAIL = 1003;
    /**
     * Request code for FreeConsultActivity; as a result code from ReportDetailActivity it makes
     * this screen finish with GET_CONSULT_LIST.
     */
    private static final int REQUEST_FREED_CONSULT = 1004;
    //有咨询信息的三个列表
    private ListView picutreTextListview, readReportListview, telePhoneListview;
    //无咨询信息时显示的组件
    private LinearLayout noConsultLiner;
    //用于管理选项卡切换
    private TopChooseView topChooseView;
    //进度对话框
    private ACProgressFlower dialog;
    //电话咨询列表
    private List telephoneList;
    //按上传日期分组后的上传报告列表
    private List<AllReportAdapterModel> currentList;
    //图文咨询列表的适配器
    private PictureTextAdapter pictureTextAdapter;
    //上传报告列表的适配器
    private AllReportAdapter allReportAdapter;
    //图文咨询列表
    private List<PictureTextConsult> pictureTextModelList;
    //用于临时保存上传报告返回的数据，当前列表使用
    private MeberAllReport meberAllReport;
    //标记电话咨询数据是否加载
    private boolean telephoneFlag;
    //标记图文咨询是否加载
    private boolean pictureTextFlag;
    //标记上传报告是否加载
    private boolean readReportFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_consult);
        initView();
        addEvents();
    }

    /**
     * 设置布局组件，初始化组件
     */
    private void initView() {
        topChooseView = (TopChooseView) findViewById(R.id.top_choose);
        picutreTextListview = (ListView) findViewById(R.id.picture_text_listview);
        telePhoneListview = (ListView) findViewById(R.id.telephone_listview);
        noConsultLiner = (LinearLayout) findViewById(R.id.no_consult);
        readReportListview = (ListView) findViewById(R.id.read_report_listview);
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        // The dialog is shown before each request and cancelled in requestSuccess; touching
        // outside it does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        picutreTextListview.setOnItemClickListener(this);
        // Loads the first tab's data right away; this must come after the dialog is built because
        // getPictureTextConsult shows the dialog.
        getPictureTextConsult();
    }

    /**
     * 请求获取图文咨询信息
     */
    public void getPictureTextConsult() {
        dialog.show();
        // GET request with the stored user id as mid; the GET_CONSULT_LIST flag sends the response
        // to the first case of requestSuccess.
        MyNetWorkRequest.sendMyRequest(this,
                "http://api.vip120.com/Consult/get_questions_list?appid=dbg_ios_app&mid="
                        + SharePrefUtil.readUserID(),
                Request.Method.GET, null,
                null, dialog, GET_CONSULT_LIST, this);
    }

    /**
     * 给组件添加监听器
     */
    private void addEvents() {
        NavView navView = (NavView) findViewById(R.id.nav_view);
        navView.setOnClick(new NavView.NavOnClick() {
            @Override
            public void leftOnClick() {
                UserConsultActivity.this.finish();
            }

            @Override
            public void rightOnClick() {

            }
        });
        topChooseView.setTopChooseOnClick(new TopChooseView.TopChooseOnClick() {
            @Override
            public void firstOnClick() {
                telePhoneListview.setVisibility(View.GONE);
                readReportListview.setVisibility(View.GONE);
                // pictureTextModelList stays null until a response with state 0 arrives, so the
                // placeholder shows before that; a loaded but empty list is non-null and shows the
                // empty list view instead.
                if (pictureTextModelList != null) {
                    picutreTextListview.setVisibility(View.VISIBLE);
                    noConsultLiner.setVisibility(View.GONE);
                } else {
                    picutreTextListview.setVisibility(View.GONE);
                    noConsultLiner.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void secondOnClick() {
                // Same rule as the first tab, keyed on telephoneList being non-null.
                if (telephoneList != null) {
                    telePhoneListview.setVisibility(View.VISIBLE);
                    noConsultLiner.setVisibility(View.GONE);
                } else {
                    telePhoneListview.setVisibility(View.GONE);
                    noConsultLiner.setVisibility(View.VISIBLE);
                }
                telephoneFlag = true;
                picutreTextListview.setVisibility(View.GONE);
                readReportListview.setVisibility(View.GONE);
            }

            @Override
            public void thirldOnClick() {
                // The report list is shown at once, even while its data is still loading, and the
                // placeholder is never used for this tab.
                readReportListview.setVisibility(View.VISIBLE);
                picutreTextListview.setVisibility(View.GONE);
                telePhoneListview.setVisibility(View.GONE);
                noConsultLiner.setVisibility(View.GONE);
                // The flag is set before the request so repeated clicks send it only once; after
                // that, reloads come only from onActivityResult.
                if (!readReportFlag) {
                    readReportFlag = true;
                    getMemberReport();
                }
            }
        });

    }

    /**
     * 请求获取上传报告返回
     */
    private void getMemberReport() {
        dialog.show();
        // The GET_MEMBER_REPORT flag routes the response to the report case of requestSuccess.
        MyNetWorkRequest.sendMyRequest(this,
                "http://api.vip120.com/Report/get_my_reports?appid=dbg_ios_app&mid="
                        + SharePrefUtil.readUserID(),
                Request.Method.GET, null,
                null, dialog, GET_MEMBER_REPORT, this);
    }

    /**
     * 整理当前的上传报告列表
     *
     * @param meberAllReport 上传报告返回的数据
     * @return 整理之后的列表
     */
    private List<AllReportAdapterModel> chooseCurrentList(MeberAllReport meberAllReport) {
        // Sorts the entries in place, newest upload_date first, so entries sharing a date sit next
        // to each other and the loop can group them by comparing each entry with the one before
        // it.
        SortingModel.descending(meberAllReport.getData(), "upload_date");
        AllReportAdapterModel adapterModel = null;
        List<AllReportAdapterModel> list =
                new ArrayList<AllReportAdapterModel>();
        // Each group is created from its first entry, and that entry is also added as an item.
        // Example: dates D2, D2, D1 after sorting give two groups, [D2, D2] and [D1]. Empty data
        // gives an empty list.
        for (int i = 0; i < meberAllReport.getData().size(); i++) {
            MemberAllReportData model = meberAllReport.getData().get(i);
            if (i == 0) {
                adapterModel = new AllReportAdapterModel(model);
                adapterModel.addItem(model);
                list.add(adapterModel);
            } else {
                MemberAllReportData lastModel = meberAllReport.getData().get(i - 1);
                if (!model.getUpload_date().equals(lastModel.getUpload_date())) {
                    adapterModel = new AllReportAdapterModel(model);
                    adapterModel.addItem(model);
                    list.add(adapterModel);
                } else {
                    // adapterModel is never null here, since index 0 always creates a group before
                    // this branch can run.
                    adapterModel.addItem(model);
                }
            }
        }
        return list;
    }

    /**
     * 列表的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the picture-text list is registered in initView; the report list gets this listener
        // in requestSuccess once its adapter is set, so any other parent is treated as the report
        // list.
        if (parent == picutreTextListview) {
            PictureTextConsult pictureTextConsult =
                    pictureTextModelList.get(position);
            Intent intent = new Intent(this, ConsultDetailActivity.class);
            intent.putExtra("qid", pictureTextConsult.getId());
            intent.putExtra("comend_id", pictureTextConsult.getComment_id());
            intent.putExtra("answerCount", pictureTextConsult.getAnswer_count());
            startActivity(intent);
        } else {
            // Relies on allReportAdapter.getItem returning the MemberAllReportData for the clicked
            // row; the detail screen is started for a result so onActivityResult can react.
            MemberAllReportData data = (MemberAllReportData) allReportAdapter.getItem(position);
            Intent intent = new Intent(this, ReportDetailActivity.class);
            intent.putExtra("memberId", data.getMember_id());
            intent.putExtra("reportId", data.getId());
            startActivityForResult(intent, REQUEST_REPORT_DETAIL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes reuse the request constants: REQUEST_REPORT_DETAIL from the detail screen
        // reloads reports, REQUEST_FREED_CONSULT closes this screen with GET_CONSULT_LIST, and any
        // return from FreeConsultActivity reloads the picture-text list whatever its result code.
        if (requestCode == REQUEST_REPORT_DETAIL) {
            if (resultCode == REQUEST_REPORT_DETAIL) {
                //获取上传报告列表
                getMemberReport();
            } else if (resultCode == REQUEST_FREED_CONSULT) {
                setResult(GET_CONSULT_LIST);
                finish();
            }
        } else if (requestCode == REQUEST_FREED_CONSULT) {
            //获取图文咨询列表
            getPictureTextConsult();
        }
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // Both responses carry a numeric field named by R.string.state; each case below reads data
        // only when state is 0.
        dialog.cancel();
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));
        switch (myNetWorkRequest.getMySelfFlag()) {
            case GET_CONSULT_LIST:
                if (state == 0) {
                    jsonObject = JSON.parseObject(jsonObjectStr);
                    pictureTextModelList =
                            new ArrayList<PictureTextConsult>();
                    JSONArray jsonArray = jsonObject.getJSONArray(getString(R.string.data));
                    // Counts consults whose answer_status is "0" or "4" and stores the count as a
                    // string; statuses 0, 1 and 4 write "2". The list is rebuilt from scratch on
                    // each successful load.
                    int unreadConsult = 0;
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        PictureTextConsult pictureTextModel =
                                new PictureTextConsult(obj);
                        if (pictureTextModel.getAnswer_status().equals("0")
                                || pictureTextModel.getAnswer_status().equals("4")) {
                            unreadConsult++;
                        }
                        pictureTextModelList.add(pictureTextModel);
                    }
                    SharePrefUtil.writeUnReadConsult(String.valueOf(unreadConsult));
                    pictureTextAdapter =
                            new PictureTextAdapter(pictureTextModelList, this, 0);
                    picutreTextListview.setAdapter(pictureTextAdapter);
                }
                // Runs whatever the state: a non-zero state on the first load leaves the list null
                // and shows the placeholder, while on a reload the previous list stays shown.
                if (pictureTextModelList != null) {
                    picutreTextListview.setVisibility(View.VISIBLE);
                    noConsultLiner.setVisibility(View.GONE);
                } else {
                    picutreTextListview.setVisibility(View.GONE);
                    noConsultLiner.setVisibility(View.VISIBLE);
                }
                break;
            case GET_MEMBER_REPORT:
                if (state == 0) {
                    // Each entry goes through changeDateToStr before chooseCurrentList sorts and
                    // groups them by upload_date, and the grouped list gets a new adapter on every
                    // successful load.
                    meberAllReport = JSON.parseObject(jsonObjectStr, MeberAllReport.class);
                    if (meberAllReport != null) {
                        for (MemberAllReportData model :
                                meberAllReport.getData()) {
                            model.changeDateToStr();
                        }
                        currentList = chooseCurrentList(meberAllReport);
                        allReportAdapter =
                                new AllReportAdapter(currentList, this);
                        readReportListview.setAdapter(allReportAdapter);
                        // The click listener is attached only here, so report rows do not respond
                        // to clicks until the first successful report load.
                        readReportListview.setOnItemClickListener(this);
                    }
                }
                break;
        }
    }

    /**
     * 获取当前页面，启动下个页面的图文或电话咨询
     *
     * @param view 响应button事件的参数
     */
    public void nowConsult(View view) {
        // Acts on whichever tab is selected: the first opens FreeConsultActivity for a result,
        // which later reloads the picture-text list; the second opens DoctorListActivity; any
        // other tab does nothing.
        switch (topChooseView.getButtonIndex()) {
            case FIRST:
                Intent freeIntent = new Intent(this, FreeConsultActivity.class);
                startActivityForResult(freeIntent, REQUEST_FREED_CONSULT);
                break;
            case SECOND:
                startActivity(new Intent(this, DoctorListActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Pause and resume are forwarded to MobclickAgent and JPushInterface, keeping each call paired
     * with the matching call in the other method.
     */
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
