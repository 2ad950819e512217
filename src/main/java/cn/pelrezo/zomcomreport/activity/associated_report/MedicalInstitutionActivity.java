/*
 * Lets the user pick either an ordinary hospital, grouped by province and city, or a chain
 * institution, then hands the choice back to the calling activity through setResult and closes. On
 * creation it builds a progress dialog and fetches the hospital data at once. The institution list
 * is fetched only the first time its panel is opened. Both network replies arrive in
 * requestSuccess and are told apart by the request flag. Hospital JSON becomes province, city and
 * hospital models, and tapping a province refills the expandable city list.
 */
package cn.pelrezo.zomcomreport.activity.associated_report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.adapter.expandable.CityHospitalAdapter;
import cn.pelrezo.zomcomreport.adapter.listview.InstitutionAdapter;
import cn.pelrezo.zomcomreport.adapter.listview.ProvinceAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.institution.CityHospitalModel;
import cn.pelrezo.zomcomreport.model.JsonModel.institution.HospitalModel;
import cn.pelrezo.zomcomreport.model.JsonModel.institution.InstitutionModel;
import cn.pelrezo.zomcomreport.model.JsonModel.institution.ProvinceHospitalModel;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MedicalInstitutionActivity extends Activity implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener, MyNetWorkRequest.MyNetWorkRewuestListener {
    /**
     * Request flags handed to sendMyRequest and read back through getMySelfFlag, so requestSuccess
     * can tell which reply it got.
     */
    public static final int INSTITUTION_RESPOND = 1002;
    public static final int HOSPITAL_RESPOND = 1003;

    /**
     * Result codes for setResult, so the caller knows whether a hospital (with province and city)
     * or an institution was chosen.
     */
    public static final int HOSPITAL_RESULT = 1004;
    public static final int INSTITUTION_RESULT = 1005;

    private LinearLayout hospital_liner;
    private ListView provinceListview;
    private ExpandableListView cityHospitalListview;

    private CityHospitalAdapter cityHospitalAdapter;

    private ListView institutionListview;

    /**
     * Stays null until the first hospital reply; hospitalOncick uses that null to decide whether
     * to fetch. Its order matches the province list positions.
     */
    private List<ProvinceHospitalModel> provinceList;

    /**
     * Stays null until the institution reply arrives; meidicalOnclick uses that null as its "not
     * loaded yet" check.
     */
    private List<InstitutionModel> institutionModelList;

    /**
     * Province whose cities are currently shown; onChildClick indexes into it, so it must always
     * match cityHospitalAdapter.
     */
    private ProvinceHospitalModel provinceHospitalModel;

    /**
     * Shown before each request and passed to sendMyRequest; requestSuccess cancels it.
     */
    private ACProgressFlower dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_institution);
        initView();
    }

    private void initView() {
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        // The dialog can't be dismissed by tapping outside it, so the user waits for the reply.
        dialog.setCanceledOnTouchOutside(false);
        provinceListview = (ListView) findViewById(R.id.province_listview);
        cityHospitalListview = (ExpandableListView) findViewById(R.id.city_hospital);
        cityHospitalListview.setOnChildClickListener(this);

        institutionListview = (ListView) findViewById(R.id.institution_listview);
        institutionListview.setOnItemClickListener(this);

        hospital_liner = (LinearLayout) findViewById(R.id.hospital_liner);
        // Hospital data loads eagerly; institution data waits for meidicalOnclick.
        getHospital();
    }

    /*
       获取医院信息
        */
    public void getHospital() {
        dialog.show();
        MyNetWorkRequest.sendMyRequest(this, "http://api.medreport.example/Doctor/get_not_chain_units?appid=YOUR_APP_ID", Request.Method.GET, null, null, dialog, HOSPITAL_RESPOND, this);
    }

    /*
        获取医联体信息
        */
    public void getMedicalInsitution() {
        dialog.show();
        MyNetWorkRequest.sendMyRequest(this, "http://api.medreport.example/Doctor/get_chain_units?appid=YOUR_APP_ID", Request.Method.GET, null, null, dialog, INSTITUTION_RESPOND, this);
    }



    /**
     * Replaces the expandable list's adapter with one built for the province at index. The index
     * must be valid in provinceList.
     */
    private void creatCityHospital(int index) {
        provinceHospitalModel = provinceList.get(index);
        cityHospitalAdapter = new CityHospitalAdapter(provinceHospitalModel, this);
        //展开一个城市时收起其他城市
        cityHospitalListview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every group but the one just opened; e.g. opening group 2 of 4
                // collapses 0, 1 and 3.
                for (int i = 0; i < cityHospitalAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        cityHospitalListview.collapseGroup(i);
                    }
                }
            }
        });
        //将适配数据与listview结合起来
        cityHospitalListview.setAdapter(cityHospitalAdapter);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The group and child positions index the current province's city list and then that
        // city's hospital list.
        HospitalModel hospitalModel = provinceHospitalModel.getCityHospitalModelList().get(groupPosition).
                getHospitalModelList().get(childPosition);
        Intent intent = new Intent();
        intent.putExtra("medicalHospitalId", hospitalModel.getId());
        intent.putExtra("medicalHospitalName", hospitalModel.getTitle());
        // "0" marks an ordinary hospital here; the institution path sends "1".
        intent.putExtra("isChain", "0");
        intent.putExtra("province", hospitalModel.getProvince());
        intent.putExtra("city", hospitalModel.getCity());
        setResult(HOSPITAL_RESULT, intent);
        finish();
        // True reports the click as handled.
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves both lists: a province tap only switches the city list, while a tap
        // on the institution list returns that choice.
        if (parent == provinceListview) {
            creatCityHospital(position);
        } else {
            InstitutionModel institutionModel = institutionModelList.get(position);
            Intent intent = new Intent();
            intent.putExtra("medicalHospitalId", institutionModel.getId());
            intent.putExtra("medicalHospitalName", institutionModel.getTitle());
            intent.putExtra("isChain", "1");
            setResult(INSTITUTION_RESULT, intent);
            finish();
        }
    }

    public void hospitalOncick(View view) {
        hospital_liner.setVisibility(View.VISIBLE);
        institutionListview.setVisibility(View.GONE);
        // Refetches only if no hospital reply has been parsed, e.g. after a failed first request.
        if (provinceList == null) {
            getHospital();
        }

    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        // The dialog is closed before parsing, whatever the state value turns out to be.
        dialog.cancel();
        JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
        int state = Integer.parseInt(jsonObject.getString(getString(R.string.state)));
        // Data is handled only when state is 0; any other value leaves the lists unchanged.
        if (state == 0) {
            switch (myNetWorkRequest.getMySelfFlag()) {
                case HOSPITAL_RESPOND:
                    provinceList = new ArrayList<ProvinceHospitalModel>();
                    List<String> provinceNames = new ArrayList<>();
                    // Under data, each key is a province whose value is an object of city keys,
                    // each mapped to an array of hospital objects.
                    jsonObject = jsonObject.getJSONObject(getString(R.string.data));
                    for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                        provinceNames.add(entry.getKey());
                    }
                    ProvinceAdapter provinceAdapter = new ProvinceAdapter(provinceNames, this);
                    provinceListview.setAdapter(provinceAdapter);
                    provinceListview.setOnItemClickListener(this);

                    // Walking the same provinceNames list keeps provinceList index i aligned with
                    // adapter position i. For example, {"A":{"X":[h1,h2]}} gives provinceNames
                    // ["A"] and one province holding one city with two hospitals.
                    for (String key : provinceNames) {
                        JSONObject cityHospitalObject = jsonObject.getJSONObject(key);
                        List<CityHospitalModel> cityHospitalModelList = new ArrayList<CityHospitalModel>();

                        // City keys serve only to look up their arrays; CityHospitalModel gets
                        // just the hospital list.
                        for (Map.Entry<String, Object> entry : cityHospitalObject.entrySet()) {
                            JSONArray hospitalArray = cityHospitalObject.getJSONArray(entry.getKey());
                            List<HospitalModel> hospitalModelList = new ArrayList<HospitalModel>();
                            for (int i = 0; i < hospitalArray.size(); i++) {
                                JSONObject object = hospitalArray.getJSONObject(i);
                                HospitalModel hospitalModel = new HospitalModel(object);
                                hospitalModelList.add(hospitalModel);
                            }

                            CityHospitalModel cityHospitalModel = new CityHospitalModel(hospitalModelList);
                            cityHospitalModelList.add(cityHospitalModel);
                        }
                        // This local shadows the field of the same name; the field is set only in
                        // creatCityHospital.
                        ProvinceHospitalModel provinceHospitalModel = new ProvinceHospitalModel(cityHospitalModelList);
                        provinceList.add(provinceHospitalModel);
                    }
                    // The first province's cities are shown by default.
                    creatCityHospital(0);
                    break;
                case INSTITUTION_RESPOND:
                    // Institution data is a flat array of objects, one model per element, in array
                    // order.
                    JSONArray jsonArray = jsonObject.getJSONArray(getString(R.string.data));
                    institutionModelList = new ArrayList<InstitutionModel>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        InstitutionModel institutionModel = new InstitutionModel(jsonArray.getJSONObject(i));
                        institutionModelList.add(institutionModel);
                    }
                    InstitutionAdapter institutionAdapter = new InstitutionAdapter(institutionModelList, this);
                    institutionListview.setAdapter(institutionAdapter);
                    break;
            }
        }
    }

    public void meidicalOnclick(View view) {
        hospital_liner.setVisibility(View.GONE);
        institutionListview.setVisibility(View.VISIBLE);
        // Fetches once; later switches reuse the loaded list.
        if (institutionModelList == null) {
            getMedicalInsitution();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics and push pause calls pair with the resume calls in onResume.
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
