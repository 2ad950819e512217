/*
 * Lists doctors fetched from the server and opens the detail screen for a tapped row. initView
 * registers the row listener and starts the request. requestSuccess keeps the parsed DoctorModel
 * in a field and binds the adapter only when its state matches have_data. onItemClick reads from
 * that same stored list, so row positions and list indices line up.
 */
package cn.pelrezo.zomcomreport.activity.doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.adapter.listview.DoctorListAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.doctor.DoctorModel;
import cn.pelrezo.zomcomreport.model.JsonModel.doctor.DoctorModelData;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

public class DoctorListActivity extends Activity implements AdapterView.OnItemClickListener,MyNetWorkRequest.MyNetWorkRewuestListener {
    private ListView doctorListview;
    /**
     * Last parsed response; set in requestSuccess and read by onItemClick for the tapped row's
     * data.
     */
    private DoctorModel doctorModel;
    private ACProgressFlower dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_list);
        initView();
        addEvents();
    }

    private void initView() {
        doctorListview= (ListView)findViewById(R.id.doctor_listview);
        doctorListview.setOnItemClickListener(this);
        dialog=new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.setCanceledOnTouchOutside(false);
        getRecomDoctor();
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
     * Shows the blocking spinner and sends the list request with this activity as listener, so the
     * reply lands in requestSuccess.
     */
    public void getRecomDoctor(){
        dialog.show();
        MyNetWorkRequest.sendMyRequest(DoctorListActivity.this, "http://api.report-service.example/Doctor/get_doctor_list?appid=YOUR_APP_ID", Request.Method.GET, null, null, dialog,0, DoctorListActivity.this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows exist only after the adapter was built from doctorModel.getData(), so position
        // indexes that same list.
        DoctorModelData doctorModelData=doctorModel.getData().get(position);
        // Packs the row's fields as extras under the keys that DoctorDetailActivity reads in
        // initView.
        Intent intent=new Intent(this,DoctorDetailActivity.class);
        intent.putExtra("doctorName", doctorModelData.getName());
        intent.putExtra("doctorJob", doctorModelData.getDoc_job());
        intent.putExtra("hosptalName", doctorModelData.getHospital_name());
        intent.putExtra("doctorId",doctorModelData.getDoc_id());
        intent.putExtra("doctorPhoto",doctorModelData.getDoc_head_img());
        intent.putExtra("doctorDepa",doctorModelData.getDoc_depa());
        startActivity(intent);
    }

    @Override
    public void requestSuccess(MyNetWorkRequest myNetWorkRequest, String jsonObjectStr) {
        dialog.cancel();
        // Replaces the stored model even when its state is not have_data; in that case the list
        // keeps its previous adapter or stays empty.
        doctorModel= JSON.parseObject(jsonObjectStr,DoctorModel.class);
        if(doctorModel.getState().equals(getString(R.string.have_data))){
            DoctorListAdapter adapter=new DoctorListAdapter(doctorModel.getData(),DoctorListActivity.this);
            doctorListview.setAdapter(adapter);
        }
    }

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
